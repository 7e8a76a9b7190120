/*
 * Lists the built-in sticker drawables as rows of resource ids, so a group index picks one row and
 * an item index picks one sticker inside it; each row has two or three entries.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import frames.wildfile.photo.stickers.R;

/**
 * Sticker drawables of the built-in groups, one row per drawer entry in the same order.
 */
public class StickerIdGroups {
    /**
     * This array is public, static and mutable, and its row order is the group order, so inserting
     * or moving a row shifts every later group index.
     */
    public static int[][] groups = {
            { R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3 },
            { R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2 },
            { R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2 },
            { R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3 },
            { R.drawable.sticker_monster_1, R.drawable.sticker_monster_2 },
            { R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2 },
            { R.drawable.sticker_hat_1, R.drawable.sticker_hat_2 },
            { R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2 },
            { R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2 },
            { R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3 },
            { R.drawable.sticker_others_1, R.drawable.sticker_others_2 },
    };
}
