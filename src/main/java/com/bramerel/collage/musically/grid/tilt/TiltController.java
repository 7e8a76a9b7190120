/*
 * Turns touch gestures into the fields of a TiltSettings held by reference and draws from those
 * fields. onTouchEvent edits focusX, focusY and focusSize in place, draw builds a mask from them,
 * and compose runs draw on a new bitmap to make the saved result. Anyone else holding the same
 * settings object sees each change at once. The touch state in lastX, lastY and lastSpacing lasts
 * from one event to the next, so a gesture's events must arrive in order.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

/**
 * Holds the tilt settings, moves the focus with a drag and sizes it with a pinch, and draws the
 * image sharp inside the focus over its blurred overlay, for the view and the final result alike.
 */
public class TiltController {
    /** Width of the soft edge past the focus, as a fraction of the focus size. */
    static final float EDGE = 0.6f;
    static final float MIN_SIZE = 0.05f;

    public TiltSettings settings;

    private float lastX, lastY, lastSpacing;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();

    public TiltController(TiltSettings settings) {
        this.settings = settings;
        // DST_IN keeps the destination only where the mask is opaque, scaled by the mask's alpha;
        // this is how draw trims the sharp image down to the focus.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setTiltMode(TiltSettings.TiltMode mode) {
        settings.tiltMode = mode;
    }

    /**
     * One finger moves the focus centre, two fingers scale its size. width and height are those
     * of the drawn image.
     */
    public boolean onTouchEvent(MotionEvent event, float width, float height) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is still part of this event, so the other of the first two
                // fingers becomes the drag reference and the next one-finger move does not jump.
                // Zeroing the spacing makes the next pinch start fresh.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                lastSpacing = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    if (lastSpacing > 0) {
                        // The size scales by the spacing ratio: 0.3 with fingers going from 100 to
                        // 200 px apart gives 0.6, clamped to 0.05..1. The lastSpacing check skips
                        // a move that has no reference.
                        settings.focusSize = clamp(settings.focusSize * spacing / lastSpacing, MIN_SIZE, 1);
                    }
                    lastSpacing = spacing;
                } else {
                    // Pixel movement becomes a fraction of the drawn size; for example, 50 px on a
                    // 500 px wide image moves focusX by 0.1.
                    settings.focusX = clamp(settings.focusX + (event.getX() - lastX) / width, 0, 1);
                    settings.focusY = clamp(settings.focusY + (event.getY() - lastY) / height, 0, 1);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        return true;
    }

    /**
     * Draws image into dst, with overlay showing outside the focus unless the mode is NONE.
     */
    public void draw(Canvas canvas, Bitmap image, Bitmap overlay, RectF dst) {
        if (settings.tiltMode == TiltSettings.TiltMode.NONE) {
            canvas.drawBitmap(image, null, dst, bitmapPaint);
            return;
        }
        canvas.drawBitmap(overlay, null, dst, bitmapPaint);
        // The offscreen layer isolates the image so that DST_IN trims only the image; without the
        // layer the mask would also erase the overlay beneath. Restoring the layer composites the
        // trimmed image over the overlay.
        int save = canvas.saveLayer(dst, null);
        canvas.drawBitmap(image, null, dst, bitmapPaint);
        maskPaint.setShader(createMask(dst));
        canvas.drawRect(dst, maskPaint);
        canvas.restoreToCount(save);
    }

    /**
     * A new bitmap of image's size composed as draw does.
     */
    public Bitmap compose(Bitmap image, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(result), image, overlay, new RectF(0, 0, image.getWidth(), image.getHeight()));
        return result;
    }

    /** Opaque inside the focus, fading to clear over the soft edge. */
    Shader createMask(RectF dst) {
        float cx = dst.left + settings.focusX * dst.width();
        float cy = dst.top + settings.focusY * dst.height();
        // Example: a 1000x800 dst with focusSize 0.3 gives inner 240 and outer 384. Whenever inner
        // is above zero, inner/outer is 1/1.6 = 0.625.
        float inner = settings.focusSize * Math.min(dst.width(), dst.height());
        float outer = inner * (1 + EDGE);
        if (settings.tiltMode == TiltSettings.TiltMode.RADIAL) {
            return new RadialGradient(cx, cy, outer, new int[] {Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[] {0, inner / outer, 1}, Shader.TileMode.CLAMP);
        }
        // The linear stop is constant as well: (384 - 240) / 768 = 0.1875. The band is clear at cy
        // ± 384 and opaque across cy ± 240, and CLAMP keeps it clear beyond that; the gradient is
        // vertical, so the band spans the full width.
        float edge = (outer - inner) / (2 * outer);
        return new LinearGradient(0, cy - outer, 0, cy + outer,
                new int[] {Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[] {0, edge, 1 - edge, 1}, Shader.TileMode.CLAMP);
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
