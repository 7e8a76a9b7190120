/*
 * Holds where a sticker's bitmap is drawn: its top-left corner in unmapped canvas coordinates,
 * next to the shared BaseData state.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import com.bramerel.collage.musically.grid.canvas.BaseData;

/**
 * Place of a sticker: its bitmap's top-left before the canvas matrix.
 */
public class StickerData extends BaseData {
    public float xPos, yPos;

    public StickerData(float xPos, float yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
    }
}
