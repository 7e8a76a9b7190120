/*
 * Single helper that copies a rectangle of a bitmap into a new bitmap of the same config.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SquareArtUtils {

    /**
     * Copies the width x height region at left, top into a new bitmap; filter smooths the copy.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int left, int top, int width, int height, boolean filter) {
        // getConfig can return null, and ARGB_8888 is used then.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        // Source and target rects have equal size, so left 100, top 50, width 200 maps source x
        // 100..300 to 0..200 one to one.
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, width, height), paint);
        return result;
    }
}
