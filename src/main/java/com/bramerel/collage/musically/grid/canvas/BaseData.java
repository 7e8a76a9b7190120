/*
 * Holds the two matrices that a decoration's view, its gestures and its saved state all share.
 * canvasMatrix is changed in place by drawing and touch code. savedMatrix is a separate snapshot
 * that is taken only by setTransformMatrix.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * Place of one decoration: the canvas matrix it is drawn through, and the same place relative to
 * the photo (the saved matrix), which FrameActivity.applyMatrix turns back into a canvas matrix
 * after the photo moves.
 */
public class BaseData {

    /**
     * Starts as the identity, so a new decoration draws at its content coordinates unmoved.
     * getCanvasMatrix hands out this instance itself, so callers edit it directly.
     */
    CanvasMatrix canvasMatrix = new CanvasMatrix();
    /**
     * Null until setTransformMatrix runs.
     */
    CanvasMatrix savedMatrix;

    public CanvasMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public CanvasMatrix getSavedMatrix() {
        return savedMatrix;
    }

    /**
     * Stores the canvas matrix relative to the photo transform given, so that the saved matrix
     * followed by that transform gives the canvas matrix again. A transform that cannot be
     * inverted leaves the saved matrix as it was.
     */
    public void setTransformMatrix(Matrix transform) {
        Matrix inverse = new Matrix();
        if (transform.invert(inverse)) {
            // The snapshot is a new object, so later drags on canvasMatrix do not change it.
            // Example: canvas translate(50,0) with transform scale 2 maps x=10 to 60, then to 30;
            // the transform takes 30 back to 60.
            savedMatrix = new CanvasMatrix(canvasMatrix);
            savedMatrix.postConcat(inverse);
        }
    }
}
