/*
 * Subclasses supply their content's bounds and drawing in their own coordinates. This class draws
 * that content through the canvas matrix held in BaseData, outlines the mapped bounds when the
 * view is selected, and turns touches into changes of that same matrix. A gesture is claimed only
 * at ACTION_DOWN on the content, and all later events of that gesture come here. The touch-up
 * listener gets the data when the last finger lifts or the gesture is cancelled. Moves are applied
 * with post operations, so each step moves the content in container coordinates, whatever scale or
 * turn came before.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import frames.wildfile.photo.stickers.R;

/**
 * A decoration filling the sticker container and drawn through its data's canvas matrix. One
 * finger drags it, two pinch and turn it. It is selected (a plain border shows) while it is the
 * last one touched; touches outside its content pass to the views below.
 */
public abstract class DecorateView extends View {

    public interface OnTouchUpListener {
        void onTouchUp(BaseData data);
    }

    /**
     * Holds at most one listener; setOnDecorateViewTouchUp replaces any earlier one.
     */
    OnTouchUpListener touchUpListener;
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These objects are reused by every draw and hit test so onDraw does not allocate; bounds is
     * overwritten by each getContentBounds call.
     */
    RectF bounds = new RectF();
    Path borderPath = new Path();
    /**
     * Holds four corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. They are
     * mapped together so the border turns with the content.
     */
    float[] points = new float[8];

    /**
     * Ids of the fingers the gesture follows (-1 none) and their last positions.
     */
    int[] pointerIds = { -1, -1 };
    float[] lastX = new float[2], lastY = new float[2];

    public DecorateView(Context context) {
        super(context);
        // Filling the container makes the view share the container's coordinates, so touch
        // positions and matrix values need no offset.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.decor_border));
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.decor_border_width));
    }

    public abstract BaseData getData();

    /**
     * Bounds of the content before the canvas matrix.
     */
    protected abstract void getContentBounds(RectF bounds);

    /**
     * Draws the content before the canvas matrix.
     */
    protected abstract void drawContent(Canvas canvas);

    public void setMatrix(Matrix matrix) {
        getData().getCanvasMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnTouchUpListener listener) {
        touchUpListener = listener;
    }

    /**
     * Centre of the photo area, in the coordinates of the container, which lies over it.
     */
    public static PointF getCenter(View container) {
        int width = container.getWidth(), height = container.getHeight();
        // Before the first layout the container reports zero size, and the display size is used
        // instead. A text added that early then lands mid-screen rather than at (0,0).
        if (width == 0 || height == 0) {
            width = container.getResources().getDisplayMetrics().widthPixels;
            height = container.getResources().getDisplayMetrics().heightPixels;
        }
        // Example: a 1080x1920 container gives (540, 960).
        return new PointF(width / 2f, height / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = getData().getCanvasMatrix();
        // save/restore keeps the matrix off the border drawn below; without it the border would be
        // transformed a second time.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (isSelected()) {
            getContentBounds(bounds);
            points[0] = bounds.left;
            points[1] = bounds.top;
            points[2] = bounds.right;
            points[3] = bounds.top;
            points[4] = bounds.right;
            points[5] = bounds.bottom;
            points[6] = bounds.left;
            points[7] = bounds.bottom;
            // The corners are mapped here instead of being drawn under the matrix. The outline
            // still turns with the content, but the stroke keeps its pixel width at any scale.
            matrix.mapPoints(points);
            borderPath.reset();
            borderPath.moveTo(points[0], points[1]);
            for (int i = 2; i < 8; i += 2) {
                borderPath.lineTo(points[i], points[i + 1]);
            }
            borderPath.close();
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    /**
     * True when (x, y) of the container falls on the content.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse; then nothing counts as inside and the touch
        // falls through.
        if (!getData().getCanvasMatrix().invert(inverse)) {
            return false;
        }
        float[] point = { x, y };
        // The touch is taken back into content coordinates, so a plain rectangle test works for
        // any rotation or scale.
        inverse.mapPoints(point);
        getContentBounds(bounds);
        return bounds.contains(point[0], point[1]);
    }

    /**
     * Selects this view and deselects the other decorations of the container.
     */
    void select() {
        // A view that is not attached to a parent only selects itself.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Children of other kinds keep their selected state.
                if (child != this && child instanceof DecorateView) {
                    child.setSelected(false);
                }
            }
        }
        setSelected(true);
    }

    /**
     * Follows the first two fingers still down, leaving out the one at skipIndex.
     */
    void startGesture(MotionEvent event, int skipIndex) {
        // Both slots are cleared first. With fewer than two remaining fingers the unused slot
        // stays -1, and move falls back to a one-finger drag.
        pointerIds[0] = pointerIds[1] = -1;
        int k = 0;
        for (int i = 0; i < event.getPointerCount() && k < 2; i++) {
            // In ACTION_POINTER_UP the lifting finger is still in the event, so it is left out by
            // its index. Example: with indices 0, 1 and 2 and index 0 lifting, indices 1 and 2 are
            // followed.
            if (i != skipIndex) {
                pointerIds[k] = event.getPointerId(i);
                lastX[k] = event.getX(i);
                lastY[k] = event.getY(i);
                k++;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning false lets the touch reach the views below; this view then gets no more
            // events from the gesture.
            if (!contains(event.getX(), event.getY())) {
                return false;
            }
            select();
            // Every pointer down and up restarts tracking and resets the last positions. The next
            // move then measures from the current fingers, so the content does not jump.
            startGesture(event, -1);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            startGesture(event, -1);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            startGesture(event, event.getActionIndex());
        } else if (action == MotionEvent.ACTION_MOVE) {
            move(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cancel also counts as a touch-up, so the listener runs for it too.
            pointerIds[0] = pointerIds[1] = -1;
            if (touchUpListener != null) {
                touchUpListener.onTouchUp(getData());
            }
        }
        // Redraws after every claimed event so the position and border follow the change.
        invalidate();
        return true;
    }

    void move(MotionEvent event) {
        // Pointer ids are kept instead of indices because indices shift as other fingers go down
        // or up.
        int first = event.findPointerIndex(pointerIds[0]);
        if (first < 0) {
            return;
        }
        Matrix matrix = getData().getCanvasMatrix();
        float x = event.getX(first), y = event.getY(first);
        int second = pointerIds[1] < 0 ? -1 : event.findPointerIndex(pointerIds[1]);
        if (second < 0) {
            // With one finger the content moves by exactly the finger's step since the last event.
            matrix.postTranslate(x - lastX[0], y - lastY[0]);
        } else {
            float x2 = event.getX(second), y2 = event.getY(second);
            float lastDistance = (float) Math.hypot(lastX[1] - lastX[0], lastY[1] - lastY[0]);
            float distance = (float) Math.hypot(x2 - x, y2 - y);
            // atan2 grows toward +y, which points down on screen, so a positive turn is clockwise,
            // matching postRotate.
            float turn = (float) Math.toDegrees(Math.atan2(y2 - y, x2 - x)
                    - Math.atan2(lastY[1] - lastY[0], lastX[1] - lastX[0]));
            float midX = (x + x2) / 2, midY = (y + y2) / 2;
            // Translating first carries the old midpoint onto the new one, so the scale and turn
            // that follow pivot on where the fingers are now.
            matrix.postTranslate(midX - (lastX[0] + lastX[1]) / 2, midY - (lastY[0] + lastY[1]) / 2);
            // A zero distance would divide by zero or collapse the matrix to a point with no
            // inverse. Example: fingers 100 apart moving to 150 apart scale by 1.5 about the new
            // midpoint.
            if (lastDistance > 0 && distance > 0) {
                matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
            }
            matrix.postRotate(turn, midX, midY);
            // The second finger's last position is updated only on this branch; on a one-finger
            // step it keeps its old value until the next startGesture.
            lastX[1] = x2;
            lastY[1] = y2;
        }
        lastX[0] = x;
        lastY[0] = y;
    }
}
