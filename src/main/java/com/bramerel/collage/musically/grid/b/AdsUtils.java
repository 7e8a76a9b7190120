/*
 * Reads the AD_FREE boolean from the default shared preferences; when the key is absent the answer
 * is false, so ads stay on by default.
 */
package com.bramerel.collage.musically.grid.b;

import android.content.Context;
import android.preference.PreferenceManager;

public class AdsUtils {
	public static final String AD_FREE = "ad_free";

	/**
	 * Nothing in this app buys or sets ad-free, so this answers false unless the preference was
	 * written by something outside this code.
	 */
	public static boolean isAdFree(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AD_FREE, false);
	}
}
