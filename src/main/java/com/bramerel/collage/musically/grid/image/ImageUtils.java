/*
 * Bitmap decoding with a size cap, plus an interstitial gate driven by a shared action counter.
 * decodeFile reads only the bounds first, picks a power-of-two sample, then scales the decode
 * exactly to the cap. showInterstitial reads the count that ScreenUtils keeps under ACTION_COUNT
 * in the default preferences, and resets it when it shows the ad.
 */
package com.bramerel.collage.musically.grid.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bramerel.collage.musically.grid.collage.ScreenUtils;

public class ImageUtils {
    /** Editor actions (ScreenUtils.registerAction) between two interstitials. */
    public static final int ACTIONS_PER_INTERSTITIAL = 3;

    /**
     * Decodes with the largest power-of-two sample that keeps the longer side at or above
     * maxSize, then scales down so the longer side is at most maxSize (maxSize 0 or less: no
     * limit). Null when the path is null, missing or not an image.
     */
    public static Bitmap decodeFile(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or non-image file leaves the bounds unset, so it returns null before any
        // pixels are decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // For 4000 x 3000 and maxSize 600, halves of 2000 and 1000 still reach 600 but 500 does
        // not, so sample is 4 and the decode is about 1000 x 750.
        while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize > 0 && longer > maxSize) {
            // Continuing the example, scale 0.6 gives 600 x 450; Math.max(1, ...) keeps a very
            // thin side from rounding to 0.
            float scale = (float) maxSize / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Shows the interstitial when it has loaded and at least ACTIONS_PER_INTERSTITIAL editor
     * actions were counted since the last one; showing it starts the count again.
     */
    public static void showInterstitial(com.google.android.gms.ads.InterstitialAd ad, Activity activity, String tag) {
        int count = PreferenceManager.getDefaultSharedPreferences(activity).getInt(ScreenUtils.ACTION_COUNT, 0);
        if (ad != null && ad.isLoaded() && count >= ACTIONS_PER_INTERSTITIAL) {
            // Reset before showing, so a later call cannot show again until the count builds back
            // up.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(ScreenUtils.ACTION_COUNT, 0).apply();
            Log.d(tag, "interstitial shown after " + count + " actions");
            ad.show();
        }
    }
}
