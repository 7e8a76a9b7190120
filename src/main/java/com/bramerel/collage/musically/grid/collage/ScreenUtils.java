/*
 * Derives pixel sizes from the longer side of the display, so the results do not change with
 * orientation, and keeps a running action counter in the default shared preferences. The size
 * helpers differ in whether the screen side acts as a floor or a ceiling against the given base.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * Sizes derived from the longer side of the screen, and the count of editor actions that
 * ImageUtils.showInterstitial reads.
 */
public class ScreenUtils {
    public static final String ACTION_COUNT = "editor_action_count";

    static int screenSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080x1920 display gives 1920 in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Decode limit: the larger of base and the screen's longer side, divided by divisor.
     */
    public static int getMaxSize(Context context, int divisor, float base) {
        // Example: base 1500 on a 1920 screen with divisor 2 gives 960.
        return Math.round(Math.max(base, screenSide(context)) / divisor);
    }

    /**
     * Thumbnail size: the smaller of base and the screen's longer side, divided by divisor.
     */
    public static int computeSize(Context context, int divisor, float base) {
        // Example: base 1500 with divisor 1 gives 1500 on a 1920 screen and 1280 on a 1280 screen.
        return Math.round(Math.min(base, screenSide(context)) / divisor);
    }

    /**
     * Longer side of a saved image: base, or the screen's longer side when that is larger.
     */
    public static int getOutputSize(Context context, int base) {
        return Math.max(base, screenSide(context));
    }

    public static void registerAction(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing count starts at 0, so the first call stores 1. apply writes to disk in the
        // background, but later reads in this process see the new value at once.
        preferences.edit().putInt(ACTION_COUNT, preferences.getInt(ACTION_COUNT, 0) + 1).apply();
    }
}
