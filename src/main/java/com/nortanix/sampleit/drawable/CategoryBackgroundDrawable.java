/*
 * Fills its bounds horizontally by repeating one tile drawable scaled to the bounds' height.
 * setBounds must run before draw, because it computes the tile width and total width that the
 * drawing loop relies on.
 */
package com.nortanix.sampleit.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CategoryBackgroundDrawable extends Drawable {

    private final Drawable tile;

    /**
     * Width in pixels of one scaled tile; it stays 0 until setBounds runs.
     */
    private int tileWidth;

    private int totalWidth;

    public CategoryBackgroundDrawable(Drawable tile) {
        this.tile = tile;
    }

    @Override
    public void draw(Canvas canvas) {
        int counter = 0;
        // restore() undoes all the translate calls, so the caller's canvas ends unchanged. A tile
        // without width (zero height, or no intrinsic size) is drawn once.
        canvas.save();
        // Tiles start at the canvas origin, not at the bounds' left edge. For example, totalWidth
        // 200 and tileWidth 60 draw four tiles at x 0, 60, 120 and 180, and the last one reaches
        // past 200.
        do {
            tile.draw(canvas);
            canvas.translate(tileWidth, 0);
            counter += tileWidth;
        } while (tileWidth > 0 && counter < totalWidth);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        totalWidth = right - left;
        int height = bottom - top;
        // Keeps the tile's aspect ratio and rounds to the nearest pixel: a 20x30 tile in bounds 40
        // high gets width 40 / 20 * 30 = 60.
        tileWidth = (int) ((float) height / tile.getIntrinsicHeight() *
                tile.getIntrinsicWidth() + 0.5f);
        tile.setBounds(0, 0, tileWidth, height);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
