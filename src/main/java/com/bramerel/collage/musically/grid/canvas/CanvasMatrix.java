/*
 * A plain Matrix subtype that marks which matrices hold decoration placement; the copy constructor
 * takes src's values as they are at that moment.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * The matrix a decoration is drawn through, in the coordinates of the sticker container.
 */
public class CanvasMatrix extends Matrix {

    public CanvasMatrix() {
        super();
    }

    public CanvasMatrix(Matrix src) {
        super(src);
    }
}
