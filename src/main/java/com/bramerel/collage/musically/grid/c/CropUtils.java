/*
 * Decodes an image file at a power-of-two sample so its longer side fits MAX_CROP_SIZE. The sample
 * and the full-file height go back through one-element arrays, so callers can map positions in the
 * smaller bitmap back to the file. Relative paths are resolved against a folder the caller
 * supplies, such as the cache folder from getDirectory.
 */
package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Loading for CropView when it is given no bitmap.
 */
public class CropUtils {
    /** Longer side of a bitmap loaded for cropping. */
    static final int MAX_CROP_SIZE = 1024;

    /**
     * Decodes path (relative paths are resolved in dir) with a power-of-two sample that keeps
     * the longer side at most MAX_CROP_SIZE. scale[0] gets the sample, so a position in the
     * bitmap times scale[0] is a position in the file; sourceHeight[0] gets the file's height.
     * Null when there is no decodable file.
     */
    public static Bitmap loadBitmap(String path, String dir, int[] scale, int[] sourceHeight) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(dir, path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header. A missing or undecodable file leaves the sizes not
        // positive, so null comes back before any pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Example: a 3000x2000 file gives 3000/1=3000, then /2=1500, then /4=750, so the sample is
        // 4 and the decoded bitmap is about 750x500.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_CROP_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The arrays are written only when a bitmap is about to be decoded, so on a null result
        // they keep whatever the caller put in them.
        scale[0] = sample;
        // outHeight still holds the full-file height from the bounds pass here; the second decode
        // below rewrites it with the sampled height, so this read must come first.
        sourceHeight[0] = options.outHeight;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** The folder for crop files: the app's cache folder. */
    public static String getDirectory(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
