/*
 * Fills its area with a solid color and draws an icon centered on top of it. setBounds lays out
 * the icon, first scaling it to fit with fitDrawable when shrinkIcon is set. setAlpha folds the
 * alpha into the background color's top byte and also passes it to the icon.
 */
package com.nortanix.sampleit.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IconBackgroundDrawable extends Drawable {

    private int backgroundColor;

    private Drawable icon;

    /**
     * When true, the icon is scaled to fit the bounds with its aspect ratio kept; otherwise it
     * keeps its intrinsic size.
     */
    private final boolean shrinkIcon;

    private int alpha;

    public IconBackgroundDrawable(int backgroundColor, Drawable icon) {
        this(backgroundColor, icon, false);
    }

    public IconBackgroundDrawable(int backgroundColor, Drawable icon, boolean shrink) {
        this.backgroundColor = backgroundColor;
        this.icon = icon;
        this.shrinkIcon = shrink;
    }

    private void layoutIcon(int left, int top, int right, int bottom) {
        int drawableWidth = icon.getIntrinsicWidth();
        int drawableHeight = icon.getIntrinsicHeight();

        if (shrinkIcon) {
            fitDrawable(icon, right - left, bottom - top);
            Rect bounds = icon.getBounds();
            // fitDrawable sets bounds that start at (0,0), so right and bottom are the fitted
            // width and height.
            drawableWidth = bounds.right;
            drawableHeight = bounds.bottom;
        }

        // Half the spare space on each side centers the icon; e.g. bounds 100 wide and an icon 40
        // wide give x = 30. When the icon is larger than the bounds, the margin clamps to 0 and
        // the icon is stretched over the full bounds.
        int x = Math.max(0, (right - left - drawableWidth)) >> 1;
        int y = Math.max(0, (bottom - top - drawableHeight)) >> 1;

        icon.setBounds(left + x, top + y, right - x, bottom - y);
    }

    private void fitDrawable(Drawable drawable, int width, int height) {
        // Taking at least 1 avoids dividing by a zero height. A 200x100 icon in 50x50 gives aspect
        // 2 and height 25, which fits, so 50x25. A 100x200 icon needs height 100 > 50, so it
        // becomes 25x50.
        float aspect = drawable.getIntrinsicWidth() / Math.max(1f, drawable.getIntrinsicHeight());
        int resultHeight = (int) (width / aspect);
        int resultWidth = width;
        if (resultHeight > height) {
            resultWidth = (int) (height * aspect);
            resultHeight = height;
        }
        drawable.setBounds(0, 0, resultWidth, resultHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // drawColor fills the canvas's whole clip area, not only this drawable's bounds.
        canvas.drawColor(backgroundColor);
        icon.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Keeps the RGB bits and replaces the alpha byte; alpha 0x80 turns 0xFF336699 into
        // 0x80336699.
        backgroundColor = backgroundColor & 0xFFFFFF | (alpha << 24);
        icon.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        layoutIcon(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
