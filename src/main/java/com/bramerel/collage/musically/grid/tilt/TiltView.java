/*
 * Sizes itself to the image's aspect ratio and hands both drawing and touch to one TiltController.
 * The controller is built on the given settings, or on fresh defaults when none are passed.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image fitted into at most maxWidth x maxHeight (and the space the parent gives), sharp
 * inside the focus and the overlay outside; touches go to tiltController.
 */
public class TiltView extends View {
    public TiltController tiltController;

    Bitmap image, overlay;
    int maxWidth, maxHeight;
    private final RectF bounds = new RectF();

    public TiltView(Context context, Bitmap image, Bitmap overlay, int maxWidth, int maxHeight, TiltSettings settings) {
        super(context);
        this.image = image;
        this.overlay = overlay;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        tiltController = new TiltController(settings != null ? settings : new TiltSettings());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = available(widthMeasureSpec, maxWidth);
        float height = available(heightMeasureSpec, maxHeight);
        // The smaller ratio fits both sides and may enlarge as well as shrink; for example, a
        // 2000x1000 image with 1080 by 1600 available scales by 0.54 to 1080x540. An exact spec
        // serves only as a cap.
        float scale = Math.min(width / image.getWidth(), height / image.getHeight());
        setMeasuredDimension(Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale));
    }

    private static int available(int measureSpec, int max) {
        // An unspecified parent sets no size, so only the given maximum applies.
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? max
                : Math.min(max, MeasureSpec.getSize(measureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        tiltController.draw(canvas, image, overlay, bounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tiltController.onTouchEvent(event, getWidth(), getHeight());
        // The view redraws after every event because the controller may have changed the settings
        // that the mask is built from.
        invalidate();
        return true;
    }
}
