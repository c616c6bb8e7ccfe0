/*
 * A ScrollView that paints two patterned backgrounds behind its children and shifts them by a
 * fraction of the scroll position. After each layout, layoutBackgrounds sizes both drawables to
 * the container width and records where the child with id content starts. onScrollChanged records
 * the scroll offset. dispatchDraw combines these values to draw the dark pattern directly above
 * the light one, then draws the children. The fraction comes from the parallaxFactor XML
 * attribute.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.outerwall.sampleit.R;

public class ParallaxScrollView extends ScrollView
{
    /**
     * Both are loaded in loadAttributes; dispatchDraw paints only when both are non-null.
     */
    private Drawable lightDrawable, darkDrawable;

    /**
     * Stays 0 unless the parallaxFactor attribute is present, and at 0 the backgrounds do not
     * shift with scrolling.
     */
    private float parallaxFactor;

    /**
     * Latest vertical scroll offset, written by onScrollChanged and read in dispatchDraw.
     */
    private int scrollY;

    /**
     * Top of the content child, set in layoutBackgrounds; the light pattern begins here and the
     * dark one ends here.
     */
    private int contentTop;

    /**
     * Height given to the dark pattern, used to lift it so its bottom edge meets contentTop.
     */
    private int darkBackgroundHeight;

    public ParallaxScrollView(Context context)
    {
        super(context);
        loadAttributes(null);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public ParallaxScrollView(Context context,
                              AttributeSet attrs,
                              int defStyle)
    {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParallaxScrollView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr,
                              int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    private int layoutBackground(Drawable background,
                                 int       left,
                                 int       top,
                                 int       containerWidth,
                                 int       minimumHeight)
    {
        // Keeps the drawable's aspect ratio at the container width and rounds to the nearest
        // pixel: a 200x100 drawable at width 1080 gives 0.5 * 1080 + 0.5 = 540.5, truncated to
        // 540.
        int height = (int) (((float) background.getIntrinsicHeight() / background.getIntrinsicWidth() * containerWidth) + 0.5f);
        // The minimum lets a band stretch past its natural height; a negative minimum changes
        // nothing.
        height = Math.max(height, minimumHeight);
        background.setBounds(left, top, left + containerWidth, top + height);
        
        return height;
    }

    private void loadAttributes(AttributeSet attrs)
    {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, com.nortanix.sampleit.R.styleable.ParallaxScrollView);
        for (int i = 0, count = ta.getIndexCount(); i < count; i++)
        {
            int attr = ta.getIndex(i);
            switch (attr)
            {
            case com.nortanix.sampleit.R.styleable.ParallaxScrollView_parallaxFactor: // parallax factor
                // The -0.2 default is used only when the attribute is present but has no float
                // value.
                parallaxFactor = ta.getFloat(attr, -0.2f);
                break;
            }
        }
        ta.recycle();
        Resources res = getResources();
        darkDrawable = res.getDrawable(R.drawable.pattern_background_dark);
        lightDrawable = res.getDrawable(R.drawable.pattern_background_light);
    }

    protected void layoutBackgrounds(int left, int top, int right, int bottom)
    {
        View content = findViewById(R.id.content);
        contentTop = content.getTop();
        // Never narrower than the screen, so the pattern spans the whole display width.
        int containerWidth = Math.max(right - left, getResources().getDisplayMetrics().widthPixels);
        if (lightDrawable != null)
        {
            layoutBackground(lightDrawable, left, top, containerWidth, 0);
        }
        if (darkDrawable != null)
        {
            View logo = findViewById(R.id.sample_bieber_logo);
            // The dark band must at least cover the gap from the logo's bottom to the content's
            // top; both views must exist in this hierarchy.
            int minimumHeight = contentTop - logo.getBottom();
            darkBackgroundHeight = layoutBackground(darkDrawable, left, top, containerWidth, minimumHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (lightDrawable != null && darkDrawable != null)
        {
            // With a factor of -0.2 and scrollY of 500, both backgrounds shift by -100 pixels.
            float offset = scrollY * parallaxFactor;
            canvas.translate(0, offset);
            int translation = darkBackgroundHeight;
            canvas.translate(0, contentTop);
            lightDrawable.draw(canvas);
            // Moving up by the dark band's height puts its bottom edge on contentTop, directly
            // above the light pattern.
            canvas.translate(0, -translation);
            darkDrawable.draw(canvas);
            // Undoes every translation above (offset + contentTop - height + height - contentTop -
            // offset = 0), so the children are drawn at their normal positions.
            canvas.translate(0, translation - contentTop - offset);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the children are laid out, so the content and logo views report their final
        // positions.
        layoutBackgrounds(left, top, right, bottom);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = t;
    }
}
