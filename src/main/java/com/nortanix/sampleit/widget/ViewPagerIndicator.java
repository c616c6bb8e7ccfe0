/*
 * Draws a row of page markers for a ViewPager, one inactive drawable per page with an active
 * drawable slid over them as the pager scrolls. Drawables and spacing come from XML attributes;
 * onPageScrolled and onPageSelected update the current page and fraction and redraw, while
 * setPageCount changes the row length and requests a new layout. The measured size follows only
 * from the page count and drawable sizes.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.outerwall.sampleit.R;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    private int pageCount;
    private int currentPage;
    private float pageOffset;

    /**
     * Distance between markers, drawable width plus overlap; stays 0 when either drawable is
     * missing, so the view measures zero wide.
     */
    private int pageStep;
    private int height;

    private int overlap;
    private final boolean reversed;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        reversed = false;
        loadAttributes(attrs);
        if (isInEditMode()) {
            setPageCount(2);
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.nortanix.sampleit.R.styleable.ViewPagerIndicator);
        activeDrawable = a.getDrawable(com.nortanix.sampleit.R.styleable.ViewPagerIndicator_activeDrawable);
        inactiveDrawable = a.getDrawable(com.nortanix.sampleit.R.styleable.ViewPagerIndicator_inactiveDrawable);
        overlap = (int) a.getDimension(com.nortanix.sampleit.R.styleable.ViewPagerIndicator_overlap, 0);
        final int minHeight = (int) a.getDimension(com.nortanix.sampleit.R.styleable.ViewPagerIndicator_android_minHeight, 0);
        a.recycle();
        if (activeDrawable != null && inactiveDrawable != null) {
            // Both drawables get the larger size, 2 pixels taller; a non-positive intrinsic width
            // falls back to the height, giving square markers.
            int width = Math.max(activeDrawable.getIntrinsicWidth(), inactiveDrawable.getIntrinsicWidth());
            height = Math.max(minHeight, Math.max(activeDrawable.getIntrinsicHeight(),
                    inactiveDrawable.getIntrinsicHeight())) + 2;
            if (width <= 0) {
                width = height;
            }
            pageStep += (width + overlap);
            activeDrawable.setBounds(0, 0, width, height);
            inactiveDrawable.setBounds(0, 0, width, height);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        currentPage = position;
        // Fraction toward the next page, which slides the active marker between two positions.
        pageOffset = offset;
        invalidate();
    }

    @Override
    public void onPageSelected(final int position) {
        currentPage = position;
        invalidate();
        // The announcement text is added in onInitializeAccessibilityEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    protected int getSuggestedMinimumHeight() {
        return height;
    }

    protected int getSuggestedMinimumWidth() {
        // Overlap is subtracted once for the last marker: 3 pages, width 10, overlap 4 give step
        // 14 and width 38; zero pages give 0.
        final int width = pageCount * pageStep - overlap;
        return width <= 0 ? 0 : width;
    }

    protected void onDraw(final Canvas canvas) {
        // Fewer than two pages draws nothing.
        if (pageCount >= 2 && activeDrawable != null && inactiveDrawable != null) {
            for (int i = 0; i < pageCount; ++i) {
                inactiveDrawable.draw(canvas);
                // Each step moves the canvas, leaving it pageCount times pageStep right of the
                // start.
                canvas.translate(pageStep, 0);
            }
            if (pageCount > 0) {
                // Undoes that shift: page 1, offset 0.5, 3 pages, step 14 puts the canvas at 42,
                // so x is -21 and the active marker lands at 21, between markers at 14 and 28.
                final float x = (currentPage + pageOffset - pageCount) * pageStep;
                canvas.translate(x, 0);
                activeDrawable.draw(canvas);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            // The page number is one-based for the spoken text.
            event.getText().add(getResources().getString(R.string.a11y_screen_x_of_y, currentPage + 1, pageCount));
        }
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = getSuggestedMinimumWidth();
        final int height = getSuggestedMinimumHeight();
        // The parent's measure specs are ignored.
        setMeasuredDimension(width, height);
    }

    public void setPageCount(final int count) {
        if (count < 0) {
            throw new IllegalArgumentException();
        }
        // A count equal to the current one skips the relayout.
        if (count != this.pageCount) {
            this.pageCount = count;
            requestLayout();
        }
    }
}
