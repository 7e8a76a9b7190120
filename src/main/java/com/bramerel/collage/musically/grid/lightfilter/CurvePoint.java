/*
 * Mutable pair parsed from an "x:y" token of a preset file and handed to the curve lookup builder.
 */
package com.bramerel.collage.musically.grid.lightfilter;

/**
 * A control point of a tone curve: input level x (0..255) maps to output level y.
 */
public class CurvePoint {
    public int x;
    public float y;

    public CurvePoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
