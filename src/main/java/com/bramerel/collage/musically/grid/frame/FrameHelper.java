/*
 * Static hooks that connect the frame screen to the host app: finding the frame button in an
 * activity's layout and naming the frame activity class, while the sticker and default-point
 * lookups return null.
 */
package com.bramerel.collage.musically.grid.frame;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.Sticker;

import frames.wildfile.photo.stickers.R;

public class FrameHelper {
	public static View findFrameButton(Activity activity) {
		return activity.findViewById(R.id.btn_frame);
	}

	public static Sticker[] loadStickers(Context context) {
		return null;
	}

	public static int[][] defaultPoints() {
		return null;
	}

	public static Class frameActivityClass() {
		return FrameActivity.class;
	}

}
