/*
 * A TextView that passes its XML attributes to FontCache.applyAttributes to set its font once the
 * superclass is built. Each constructor calls applyFont after super. The code-only constructor
 * passes null, so a view created in code keeps the default font.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortanix.sampleit.util.FontCache;

public class FontTextView extends TextView
{

    public FontTextView(Context context)
    {
        super(context);
        
        applyFont(null);
    }

    public FontTextView(Context context,
                        AttributeSet attrs)
    {
        super(context, attrs);
        
        applyFont(attrs);
    }
    
    public FontTextView(Context context,
                            AttributeSet attrs,
                            int defStyle)
    {
        super(context, attrs, defStyle);
        
        applyFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontTextView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr,
                              int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs)
    {
        // Skips the font when there are no attributes, and in the layout editor preview, where
        // isInEditMode is true.
        if (attrs != null && !isInEditMode())
        {
            FontCache.applyAttributes(this, attrs);
        }
    }

    
}
