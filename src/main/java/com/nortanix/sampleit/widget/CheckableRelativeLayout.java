/*
 * A RelativeLayout that keeps a checked flag and shows it as the android state_checked drawable
 * state, so state-list backgrounds can react to checking. setChecked stores the flag and refreshes
 * the drawable state, which calls back into onCreateDrawableState to merge the extra state in;
 * toggle and isChecked use the same flag.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable{
    /**
     * Starts false and changes only through setChecked, which keeps the drawable state in step
     * with it.
     */
    private boolean checked;
    
    private static final int[] checkedStateSet = {
        android.R.attr.state_checked
    };

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, 
                                    AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, 
                                    AttributeSet attrs, 
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckableRelativeLayout(Context context, 
                                    AttributeSet attrs, 
                                    int defStyleAttr, 
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Asks for one spare slot so that mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Skips the refresh when the value is unchanged.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
