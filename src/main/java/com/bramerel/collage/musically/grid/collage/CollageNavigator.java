package com.bramerel.collage.musically.grid.collage;

import android.support.v4.a.l;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.MediaItem;

import java.util.ArrayList;

/**
 * Opens the fullscreen viewer of the saved collages and finds it again.
 */
public class CollageNavigator {
    private static final String FULLSCREEN_TAG = "fullscreen";

    public static void showFullscreen(l activity, int containerId, ArrayList<MediaItem> items, int position) {
        activity.e().a().a(containerId, FullscreenFragment.newInstance(items, position), FULLSCREEN_TAG).c();
    }

    public static FullscreenFragment findFullscreenFragment(l activity) {
        return (FullscreenFragment) activity.e().a(FULLSCREEN_TAG);
    }
}
