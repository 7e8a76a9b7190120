/*
 * Exercises the sticker gallery in FrameActivity through the DecorTestSupport helpers. The gallery
 * is opened from the sticker button, a group is chosen in the drawer, grid items are tapped, and
 * the "n/12" header is read. Confirming with ok places one StickerView per chosen sticker in the
 * photo container. The tests cover placement, dragging and saving; the limit of 12, which counts
 * stickers already placed; and deselection, including the menu button that clears new picks.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static com.bramerel.collage.musically.grid.canvas.DecorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import frames.wildfile.photo.stickers.R;

@RunWith(RobolectricTestRunner.class)
public class StickerControllerTest {
    FrameActivity activity;
    StickerGalleryFragment gallery;

    void open() {
        click(activity, R.id.button_pip_sticker);
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerController.FRAGMENT_TAG);
        assertTrue(gallery.isVisible());
    }

    /** Picks drawer row group + 1, the header being row 0. */
    void group(int group) {
        gallery.drawerList.performItemClick(null, group + 1, 0);
        idle();
    }

    View pick(int position) {
        View item = gallery.gridView.getChildAt(position);
        // The item's position is passed as its id too.
        gallery.gridView.performItemClick(item, position, position);
        return item;
    }

    String header() {
        return gallery.header.getText().toString();
    }

    void ok() {
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
    }

    @Test
    public void pickedStickersGoOnThePhotoMoveAndAreSaved() throws Exception {
        activity = launch().get();
        open();
        // The drawer's first row is a header, so its count less one is the number of groups.
        assertEquals(11, gallery.drawerList.getAdapter().getCount() - 1);
        int fresh = 0;
        for (Sticker sticker : gallery.navItems) {
            fresh += sticker.isNew ? 1 : 0;
        }
        assertEquals(3, fresh);

        group(5);
        assertEquals(StickerIdGroups.groups[5].length, gallery.gridView.getChildCount());
        pick(0);
        pick(1);
        assertTrue(header().startsWith("2/12"));
        ok();
        assertFalse(gallery.isVisible());
        ViewGroup container = container(activity);
        assertEquals(2, container.getChildCount());
        StickerView sticker = (StickerView) container.getChildAt(1);
        RectF before = screenBounds(sticker);
        // A new sticker is centred horizontally in the container, within 1 px.
        assertEquals(container.getWidth() / 2f, before.centerX(), 1);

        drag(activity, before.centerX(), before.centerY(), 60, -40);
        RectF after = screenBounds(sticker);
        // The drag must move the sticker by exactly the finger's offset, within half a pixel, and
        // leave it selected.
        assertEquals(before.left + 60, after.left, 0.5);
        assertEquals(before.top - 40, after.top, 0.5);
        assertTrue(sticker.isSelected());

        Bitmap saved = save(activity);
        // The saved image is checked at the sticker's on-screen bounds, using the colour at (32,
        // 32) of the sticker bitmap.
        assertSavedAsShown(activity, saved, after, sticker.stickerBitmap.getPixel(32, 32));
    }

    @Test
    public void preselectedStickersCountTowardTheLimit() throws Exception {
        activity = launch().get();
        open();
        group(0);
        pick(0);
        pick(1);
        pick(2);
        ok();
        open();
        // Reopening counts the three stickers already on the photo.
        assertTrue(header().startsWith("3/12"));
        int[] groups = { 3, 9, 1, 2 };
        for (int group : groups) {
            group(group);
            // charAt(1) is '2' only once the header reads "12/12"; "3/12" to "9/12" have '/',
            // "10/12" has '0' and "11/12" has '1'. So picking across the groups stops exactly at
            // the limit.
            for (int i = 0; i < gallery.gridView.getChildCount() && header().charAt(1) != '2'; i++) {
                pick(i);
            }
        }
        assertTrue(header(), header().startsWith("12/12"));

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View extra = pick(gallery.gridView.getChildCount() - 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Past the limit the tap opens a dialog, leaves the item unmarked and keeps the count at
        // 12.
        assertEquals(View.INVISIBLE, extra.findViewById(R.id.image_view_item_selected).getVisibility());
        assertTrue(header().startsWith("12/12"));
        dialog.dismiss();

        // A picked one may still be dropped at the limit.
        pick(0);
        assertTrue(header().startsWith("11/12"));
        ok();
        // Twelve picks, three of them placed earlier, less the one dropped, leave 11 stickers.
        assertEquals(11, container(activity).getChildCount());
    }

    @Test
    public void deselectedStickerIsNotAdded() throws Exception {
        activity = launch().get();
        open();
        group(3);
        View first = pick(0);
        pick(1);
        pick(0);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.image_view_item_selected).getVisibility());
        assertTrue(header().startsWith("1/12"));
        ok();
        ViewGroup container = container(activity);
        assertEquals(1, container.getChildCount());
        // The second, a square (the first is a circle), is the one put on the photo.
        assertEquals(255, Color.alpha(((StickerView) container.getChildAt(0)).stickerBitmap.getPixel(0, 0)));

        // the menu button opens the drawer, and with the drawer open clears the new picks
        open();
        group(3);
        pick(0);
        View menu = gallery.getView().findViewById(R.id.imb_fragment_sticker_menu);
        menu.performClick();
        assertTrue(gallery.drawerLayout.isDrawerOpen(Gravity.LEFT));
        // This second click, made with the drawer open, drops the new pick, so the header returns
        // to the one sticker already placed and ok adds nothing.
        menu.performClick();
        idle();
        assertTrue(header().startsWith("1/12"));
        assertEquals(View.INVISIBLE, gallery.gridView.getChildAt(0).findViewById(R.id.image_view_item_selected).getVisibility());
        ok();
        assertEquals(1, container.getChildCount());
    }
}
