/*
 * CompoundButton whose constructors pass their XML attributes to FontCache.applyAttributes and
 * which calls an extra click listener before the regular click handling.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.nortanix.sampleit.util.FontCache;

public class TabButton extends CompoundButton {

    public TabButton(Context context) {
        super(context);
        applyFont(null);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont(attrs);
    }

    /**
     * Set by setOnClickListener2, apart from the listener setOnClickListener stores, so both run
     * on a click.
     */
    private View.OnClickListener clickListener;

    private void applyFont(AttributeSet attrs) {
        // Skipped when built in code without attributes and in the layout editor preview.
        if (attrs != null && !isInEditMode()) {
            FontCache.applyAttributes(this, attrs);
        }
    }

    @Override
    public boolean performClick() {
        // Runs before super.performClick; the return value comes from super alone.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.performClick();
    }

    public void setOnClickListener2(View.OnClickListener listener) {
        clickListener = listener;
    }
}
