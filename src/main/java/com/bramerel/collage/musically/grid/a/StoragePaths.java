/*
 * Builds a path string by appending the app's directory string resource to the external storage
 * root's path.
 */
package com.bramerel.collage.musically.grid.a;

import android.content.Context;
import android.os.Environment;

import frames.wildfile.photo.stickers.R;

public class StoragePaths {
	public static String getStoragePath(Context mContext) {
		return Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.directory);
	}
}
