/*
 * A static map from font file name to Typeface is shared by all views, so each asset file is read
 * only once per process. Views whose attributes name no font keep their typeface.
 */
package com.nortanix.sampleit.util;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.outerwall.sampleit.R;

import java.util.HashMap;

/**
 * Loads each font from assets/fonts/ once and applies the one a view names in its fontName
 * attribute.
 */
public final class FontCache {

    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    private FontCache() {
    }

    public static void applyAttributes(TextView view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontView);
        String fontName = a.getString(R.styleable.FontView_fontName);
        // Recycled right after reading, since only the string is needed.
        a.recycle();
        if (fontName != null) {
            Typeface typeface = fonts.get(fontName);
            if (typeface == null) {
                // Looked up under assets/fonts/; for example, a fontName of X.ttf loads
                // fonts/X.ttf.
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + fontName);
                fonts.put(fontName, typeface);
            }
            view.setTypeface(typeface);
        }
    }
}
