/*
 * Holds the fixed, ordered list of frames the editor offers; an index into it picks a frame, and
 * entry 0 carries only a thumbnail.
 */
package com.bramerel.collage.musically.grid.data;

import com.bramerel.collage.musically.grid.framelibrary.FrameItem;

import frames.wildfile.photo.stickers.R;

/**
 * The frames offered by the editor. Item 0 is "no frame": only its thumbnail is used.
 */
public class FrameData {
    /**
     * Frame 2's window starts 40 overlay pixels from the left and 30 from the top.
     */
    public static FrameItem[] frames = {
            new FrameItem(0, 0, R.drawable.frame_none_thumb, 0, 0),
            new FrameItem(R.drawable.frame_1_overlay, R.drawable.frame_1_mask, R.drawable.frame_1_thumb, 30, 30),
            new FrameItem(R.drawable.frame_2_overlay, R.drawable.frame_2_mask, R.drawable.frame_2_thumb, 40, 30),
            new FrameItem(R.drawable.frame_3_overlay, R.drawable.frame_3_mask, R.drawable.frame_3_thumb, 60, 60)
    };
}
