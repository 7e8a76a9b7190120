/*
 * Follows the finger from ACTION_DOWN and the first extra finger after it, and records both
 * positions when the second goes down. On each move it stores the angle between the start line and
 * the current line and tells the listener. Pointer ids, not indices, are kept so the pair is
 * followed while other fingers go down or up. The listener is called only while both tracked
 * fingers are present, and the angle keeps its last value between gestures.
 */
package com.bramerel.collage.musically.grid.collage;

import android.view.MotionEvent;

/**
 * Measures the turn of a two-finger gesture: getAngle() is the angle in degrees, in -180..180,
 * from the line through the first two pointers now to that line when the second pointer went
 * down. A clockwise turn on screen gives a negative angle.
 */
public class RotationGestureDetector {
    /**
     * Pointer ids are never negative, so -1 marks an empty slot.
     */
    private static final int INVALID_POINTER_ID = -1;

    private float startX1, startY1, startX2, startY2;
    private int pointerId1 = INVALID_POINTER_ID, pointerId2 = INVALID_POINTER_ID;
    private float angle;
    private OnRotationListener listener;

    public interface OnRotationListener {
        void onRotation(RotationGestureDetector rotationDetector);
    }

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(0);
                pointerId2 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger is ignored. After a lift leaves a slot empty, the next finger
                // down becomes the second and gets fresh start positions.
                if (pointerId1 != INVALID_POINTER_ID && pointerId2 == INVALID_POINTER_ID) {
                    pointerId2 = event.getPointerId(event.getActionIndex());
                    int index1 = event.findPointerIndex(pointerId1);
                    int index2 = event.findPointerIndex(pointerId2);
                    startX1 = event.getX(index1);
                    startY1 = event.getY(index1);
                    startX2 = event.getX(index2);
                    startY2 = event.getY(index2);
                    // The angle is reset to zero so a value from an earlier pair is not read
                    // before the first move.
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId1 != INVALID_POINTER_ID && pointerId2 != INVALID_POINTER_ID) {
                    int index1 = event.findPointerIndex(pointerId1);
                    int index2 = event.findPointerIndex(pointerId2);
                    // findPointerIndex gives -1 for a finger no longer in the event; such moves
                    // report nothing.
                    if (index1 >= 0 && index2 >= 0) {
                        angle = angleBetween(startX1, startY1, startX2, startY2,
                                event.getX(index1), event.getY(index1), event.getX(index2), event.getY(index2));
                        if (listener != null) {
                            listener.onRotation(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upId = event.getPointerId(event.getActionIndex());
                if (upId == pointerId1) {
                    // The second finger carries on as the first.
                    pointerId1 = pointerId2;
                    // The promoted finger has no partner now, so moves stop reporting until
                    // another finger goes down.
                    pointerId2 = INVALID_POINTER_ID;
                } else if (upId == pointerId2) {
                    pointerId2 = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerId1 = INVALID_POINTER_ID;
                pointerId2 = INVALID_POINTER_ID;
                break;
        }
        // Always returns true, so a caller that passes this result on keeps getting the gesture's
        // events.
        return true;
    }

    private static float angleBetween(float ax1, float ay1, float ax2, float ay2,
                                      float bx1, float by1, float bx2, float by2) {
        // Both lines point from the second finger to the first, so the difference between the two
        // angles is the turn of the line.
        double start = Math.toDegrees(Math.atan2(ay1 - ay2, ax1 - ax2));
        double now = Math.toDegrees(Math.atan2(by1 - by2, bx1 - bx2));
        // Java's % keeps the dividend's sign, so the value lies in -360..360 and is folded into
        // -180..180 below. Example: start 170 and now -170 give 340, which folds to -20.
        double result = (start - now) % 360;
        if (result < -180) {
            result += 360;
        } else if (result > 180) {
            result -= 360;
        }
        return (float) result;
    }
}
