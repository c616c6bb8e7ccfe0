/*
 * Draws a dashed horizontal line across its bounds, centered vertically. The path is rebuilt only
 * when the bounds width changes. draw shifts the canvas down to the bounds' center line and back,
 * so the path itself always lies at y 0.
 */
package com.nortanix.sampleit.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DotLineDrawable extends Drawable {

    private int centerY;

    private Paint paint;
    private Path path;

    private int lastWidth;
    private int strokeWidth;

    public DotLineDrawable(int color, int width) {
        // Default dash pattern: 2 pixels drawn, then 2 pixels skipped.
        this(color, width, new float[]{2f, 2f});
    }

    public DotLineDrawable(int color, int width, DashPathEffect pathEffect) {
        this.strokeWidth = width;

        paint = new Paint();
        paint.setPathEffect(pathEffect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    public DotLineDrawable(int color, int width, float[] intervals) {
        this(color, width, new DashPathEffect(intervals, 0f));
    }

    /**
     * Protected so a subclass can supply a different shape; the default path runs from (0,0) to
     * (width,0) in local coordinates.
     */
    protected void updatePath(int width) {
        path = new Path();
        path.lineTo(width, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path starts at x 0, so the line begins at the canvas's x origin rather than at
        // bounds.left.
        canvas.translate(0, centerY);
        canvas.drawPath(path, paint);
        // Undoing the translate by hand returns the caller's canvas to its prior state without
        // save/restore.
        canvas.translate(0, -centerY);
    }

    @Override
    public int getIntrinsicHeight() {
        // The stroke width serves as the line's natural height.
        return strokeWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        centerY = bounds.centerY();

        // Skips rebuilding the path when only the height or the position changed.
        if (lastWidth != bounds.width()) {
            lastWidth = bounds.width();
            updatePath(lastWidth);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
