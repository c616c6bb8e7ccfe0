/*
 * An EditText that passes its XML attributes to FontCache.applyAttributes to set its font once the
 * superclass is built. The code-only constructor goes through the two-argument one with null
 * attributes, which applyFont ignores, so only inflated fields get the custom font.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.nortanix.sampleit.util.FontCache;

public class FontEditText extends EditText
{
    public FontEditText(Context context)
    {
        this(context, null);
    }

    public FontEditText(Context context,
                        AttributeSet attrs)
    {
        super(context, attrs);
        
        applyFont(attrs);
    }

    public FontEditText(Context context,
                            AttributeSet attrs,
                            int defStyle)
    {
        super(context, attrs, defStyle);
        
        applyFont(attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontEditText(Context context,
                              AttributeSet attrs,
                              int defStyleAttr,
                              int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        applyFont(attrs);
    }
    
    private void applyFont(AttributeSet attrs)
    {
        // Null attributes, or the layout editor preview (isInEditMode), leave the default font in
        // place.
        if (attrs != null && !isInEditMode())
        {
            FontCache.applyAttributes(this, attrs);
        }
    }
}
