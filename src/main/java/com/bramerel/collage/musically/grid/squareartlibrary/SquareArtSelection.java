/*
 * Value object for the effect choices; the copy constructor is deep, so edits to a copy's tilt
 * settings never reach the original.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

/**
 * The choices of the effect screen: a preset index (-1 = none) and the tilt settings.
 */
public class SquareArtSelection {
    public int filterIndex = -1;
    public TiltSettings tiltSettings = new TiltSettings();

    public SquareArtSelection() {
    }

    public SquareArtSelection(SquareArtSelection other) {
        filterIndex = other.filterIndex;
        tiltSettings = new TiltSettings(other.tiltSettings);
    }
}
