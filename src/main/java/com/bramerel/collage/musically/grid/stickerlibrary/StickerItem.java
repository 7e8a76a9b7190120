/*
 * Pairs one sticker drawable id with a pick count and a loaded flag, which start at 0 and false.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the grid: its drawable, how often it is picked (0 or 1) and whether it needs no
 * decoding.
 */
public class StickerItem {
    public int resId;
    public int selectedCount;
    public boolean loaded;

    public StickerItem(int resId) {
        this.resId = resId;
    }
}
