/*
 * Carries one media store image or folder between screens as a Parcelable and decodes its bitmap
 * on demand. Bitmaps come from ImageUtils.decodeFile on the stored path and are rotated by the
 * stored orientation. The context given to the constructors is dropped, which is why the parcel
 * creator can pass null.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.image.ImageUtils;

/**
 * An image (or a folder, with its cover image id) of the media store. The bitmaps are decoded from
 * the file at the path and turned by the orientation.
 */
public class MediaItem implements Parcelable {
    /** Longer side of a grid thumbnail, the media store's mini thumbnail size. */
    private static final int THUMBNAIL_SIZE = 512;

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            // Reads fields in exactly the order writeToParcel writes them; reordering either side
            // alone mixes up the values.
            return new MediaItem(null, in.readString(), in.readInt(), in.readInt() != 0,
                    in.readLong(), in.readInt(), in.readString());
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    private final String name;
    private final int count;
    private final boolean isFolder;
    private final long id;
    private final int orientation;
    private final String path;

    /**
     * Builds an item without a path, whose bitmap getters then return null because decodeFile
     * returns null for a null path.
     */
    public MediaItem(Context context, String name, int count, boolean isFolder, long id, int orientation) {
        this(context, name, count, isFolder, id, orientation, null);
    }

    /** The context is not kept: the item travels in a Bundle. */
    public MediaItem(Context context, String name, int count, boolean isFolder, long id, int orientation,
                     String path) {
        this.name = name;
        this.count = count;
        this.isFolder = isFolder;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The file the bitmaps come from; null for an item without one. */
    public Object getSource() {
        return path;
    }

    /** The grid thumbnail. */
    public Bitmap getBitmap() {
        return getBitmap(THUMBNAIL_SIZE);
    }

    /** The image with its longer side at most size, upright; null when undecodable. */
    public Bitmap getBitmap(int size) {
        Bitmap bitmap = ImageUtils.decodeFile(path, size);
        // An undecodable file gives null, and an orientation of 0 skips the extra rotated copy.
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // A 90 degree turn swaps the sides: a 512 x 384 decode comes back 384 x 512.
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        // Booleans travel as 1 or 0 ints; the creator reads any non-zero value as true.
        dest.writeInt(isFolder ? 1 : 0);
        dest.writeLong(id);
        dest.writeInt(orientation);
        dest.writeString(path);
    }
}
