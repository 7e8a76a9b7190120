/*
 * Plain value holder describing one frame by resource ids and a window offset; nothing here loads
 * the resources.
 */
package com.bramerel.collage.musically.grid.framelibrary;

/**
 * One entry of the frame list: the overlay drawn above the photo, the mask whose size is the
 * overlay's window, the thumbnail shown in the list, and the window's top-left inside the overlay
 * in overlay pixels.
 */
public class FrameItem {
    public int frameResId, maskResId, imageResId;
    public float offsetX, offsetY;

    /**
     * Frame 0 passes zero ids and offsets, and a zero resource id names no drawable.
     */
    public FrameItem(int frameResId, int maskResId, int imageResId, float offsetX, float offsetY) {
        this.frameResId = frameResId;
        this.maskResId = maskResId;
        this.imageResId = imageResId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
