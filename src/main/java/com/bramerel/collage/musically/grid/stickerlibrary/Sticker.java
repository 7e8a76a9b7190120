/*
 * Plain holder for a sticker group entry; the constructor leaves isNew false, so the badge is set
 * separately.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One drawer entry: a sticker group's name, icon and id; isNew shows the new badge.
 */
public class Sticker {
    public String name;
    public int iconRes;
    public int id;
    public boolean isNew;

    public Sticker(String name, int iconRes, int id) {
        this.name = name;
        this.iconRes = iconRes;
        this.id = id;
    }
}
