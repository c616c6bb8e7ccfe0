/*
 * Paints a two-tone background: the top and bottom halves of the bounds in two colors, with two
 * colored triangles rotated about the center. setBounds copies the bounds and builds the triangle
 * path, so it must run before draw. setOffset shifts the whole picture on the canvas.
 */
package com.nortanix.sampleit.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SpinnerBackgroundDrawable extends Drawable {

    private int alpha = 0x01;

    private Paint paint;
    private Rect bounds;

    private int topColor = 0xffff479a;
    private int secondTriangleColor = 0xfffc62a8;
    private int bottomColor = 0xffff8bbe;
    private int firstTriangleColor = 0xffffa1cb;
    private Path trianglePath;

    private int offsetY = 0;
    private int offsetX = 0;

    public SpinnerBackgroundDrawable() {
        super();

        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new Rect();
    }

    private Path createTrianglePath(Rect bounds) {
        Path path = new Path();
        // Both outer vertices lie maxDim from the center, which is beyond every corner of the
        // bounds.
        int maxDim = Math.max(bounds.width(), bounds.height());
        double rads = Math.toRadians(60);
        int x0 = maxDim;
        int y0 = 0;
        path.lineTo(x0, y0);
        // An equilateral triangle: (0,0), (maxDim,0) and that point turned 60 degrees; maxDim 100
        // gives a third vertex of (50, 86.6).
        path.lineTo((float) (x0 * Math.cos(rads)), (float) (y0 + x0 * Math.sin(rads)));
        path.close();
        return path;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(offsetX, offsetY);

        paint.setColor(topColor);
        // After the translate, subtracting the offset puts this rectangle's top-left back on the
        // bounds' corner. bounds.bottom >> 1 is half of the bottom coordinate, which is the
        // vertical middle only when top is 0.
        canvas.drawRect(bounds.left-offsetX, bounds.top-offsetY, bounds.right, bounds.bottom >> 1, paint);
        paint.setColor(bottomColor);
        // Likewise, this rectangle's bottom-right corner lands on the bounds' corner.
        canvas.drawRect(bounds.left, bounds.bottom >> 1, bounds.right - offsetX, bounds.bottom - offsetY, paint);

        // Rotations below pivot about the bounds' center.
        canvas.translate(bounds.centerX(), bounds.centerY());
        canvas.rotate(60f);
        paint.setColor(firstTriangleColor);
        canvas.drawPath(trianglePath, paint);
        // 60 + 180 points the second triangle opposite the first; the later 120 completes a full
        // 360-degree turn, so the rotation cancels before the translates are undone.
        canvas.rotate(180f);
        paint.setColor(secondTriangleColor);
        canvas.drawPath(trianglePath, paint);
        canvas.rotate(120f);
        // Reversing both translations leaves the canvas as the caller passed it.
        canvas.translate(-offsetX, -offsetY);
        canvas.translate(-bounds.centerX(), -bounds.centerY());
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
        trianglePath = createTrianglePath(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
