/*
 * Opens a FullscreenFragment at a start position in a list of saved items and finds it again by
 * one fixed tag, so other code can tell whether the viewer is open.
 */
package com.bramerel.collage.musically.grid.collage;

import android.support.v4.app.FragmentActivity;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.MediaItem;

import java.util.ArrayList;

/**
 * Opens the fullscreen viewer of the saved collages and finds it again.
 */
public class CollageNavigator {
    private static final String FULLSCREEN_TAG = "fullscreen";

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<MediaItem> items, int position) {
        // Each call adds a new fragment. commit runs later, so findFullscreenFragment may not see
        // the viewer until the transaction has run.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, FullscreenFragment.newInstance(items, position), FULLSCREEN_TAG).commit();
    }

    public static FullscreenFragment findFullscreenFragment(FragmentActivity activity) {
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }
}
