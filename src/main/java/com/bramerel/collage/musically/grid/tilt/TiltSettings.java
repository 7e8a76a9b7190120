/*
 * A plain mutable holder of the tilt mode and focus, which TiltController shares by reference. The
 * copy constructor gives an independent snapshot, because every field is a primitive or an enum
 * constant.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * Tilt-shift choice: the mode and the sharp focus, centre and size as fractions of the image.
 */
public class TiltSettings {

    public enum TiltMode {
        /**
         * getIndex returns these fixed numbers, which match the declaration order.
         */
        NONE(0), RADIAL(1), LINEAR(2);

        private final int index;

        TiltMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public TiltMode tiltMode = TiltMode.NONE;
    /** Focus centre, fractions of the image width and height. */
    public float focusX = 0.5f, focusY = 0.5f;
    /** Radius (radial) or half height of the band (linear), a fraction of the shorter side. */
    public float focusSize = 0.3f;

    public TiltSettings() {
    }

    public TiltSettings(TiltSettings other) {
        tiltMode = other.tiltMode;
        focusX = other.focusX;
        focusY = other.focusY;
        focusSize = other.focusSize;
    }
}
