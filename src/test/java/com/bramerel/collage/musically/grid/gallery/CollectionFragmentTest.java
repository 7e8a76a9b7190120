/*
 * Robolectric tests of the saved-collection grid opened from MainActivity. Each test writes JPEGs
 * under external storage and registers a MediaStore provider. It then opens the grid and lets the
 * thumbnail loads finish before checking order, colours, dialogs, intents and the media store.
 * Loads go through AsyncTask's serial executor, so finishLoads queues a marker behind them and
 * then idles the main looper to deliver their results. The last test holds the loads itself so it
 * can run them out of order.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.stub.MediaStoreProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.b.BitmapLoadTask;
import com.bramerel.collage.musically.grid.collage.CollageNavigator;
import com.bramerel.collage.musically.grid.frame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import frames.wildfile.photo.stickers.R;

import static com.bramerel.collage.musically.grid.framelibrary.Photos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    private MainActivity activity;

    @Before
    public void registerMediaStore() {
        // The provider is registered under the "media" authority, so MediaStore queries and
        // deletes from both the activity and the test reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Saved collages red, green, blue (oldest first) and a newer photo elsewhere. */
    private File[] saveCollages() throws Exception {
        File[] files = new File[3];
        int[] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            // Each collage is a single colour. Modified times grow by a minute per file, so c2 is
            // the newest collage.
            files[i] = jpeg("WildlifePhotoFrames/c" + i + ".jpg", 300, 200, colours[i], colours[i]);
            files[i].setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        // This photo is newer than every collage but lies in another folder. The grid must leave
        // it out even though it would sort first.
        jpeg("DCIM/other.jpg", 300, 200, RED, RED).setLastModified(1_700_000_000_000L);
        return files;
    }

    /** Runs the queued loads on the background thread, then their results on the main thread. */
    private static void finishLoads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order. When this marker runs, every load
        // queued before it has finished. The 20-second limit bounds the wait.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the saved collages from the launcher and returns the grid once its thumbnails are in. */
    private ViewGroup openCollection() throws InterruptedException {
        // visible() attaches the window, so isShown and getGlobalVisibleRect give real answers.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.findViewById(R.id.main_collection_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finishLoads();
        return (ViewGroup) activity.findViewById(R.id.rcv_collection);
    }

    private static int centre(ImageView view) {
        // This throws ClassCastException if the view still holds a drawable that is not a
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static View cell(ViewGroup grid, int position, int id) {
        return grid.getChildAt(position).findViewById(id);
    }

    private List<String> storedPaths() {
        // There is no selection, so every image row counts, the three collages and the DCIM photo
        // alike.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        List<String> paths = new ArrayList<>();
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    @Test
    public void gridShowsSavedCollagesNewestFirstOpensSharesAndCloses() throws Exception {
        File[] files = saveCollages();
        ViewGroup grid = openCollection();

        assertEquals(3, grid.getChildCount());
        int[] newestFirst = {BLUE, GREEN, RED};
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) cell(grid, i, R.id.item_collection_thumbnail);
            // TaskDrawable is what a cell holds while its load is pending, so none may remain.
            assertFalse(thumbnail.getDrawable() instanceof BitmapLoadTask.TaskDrawable);
            assertTrue("thumbnail " + i, near(centre(thumbnail), newestFirst[i]));
            assertTrue(thumbnail.getGlobalVisibleRect(new android.graphics.Rect()));
        }

        // a tap opens the pager on that image
        cell(grid, 1, R.id.item_collection_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FullscreenFragment fullscreen = CollageNavigator.findFullscreenFragment(activity);
        assertTrue(fullscreen.isVisible());
        ViewPager pager = (ViewPager) fullscreen.getView().findViewById(R.id.vpg_fullscreen_img);
        assertEquals(1, pager.getCurrentItem());
        // Pager pages load in the background as well, so they are finished before the page is
        // read.
        finishLoads();
        ImageView page = (ImageView) pager.findViewById(R.id.imv_fullscreen_content);
        assertTrue(page.isShown());
        assertTrue(near(centre(page), GREEN));

        // back closes the pager only
        activity.onBackPressed();
        assertNull(CollageNavigator.findFullscreenFragment(activity));
        assertTrue(grid.isShown());

        // share sends the file's Uri
        cell(grid, 0, R.id.imb_collection_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Position 0 is the newest collage, files[2].
        assertEquals(Uri.fromFile(files[2]), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenCancelKeepsAndConfirmRemoves() throws Exception {
        File[] files = saveCollages();
        ViewGroup grid = openCollection();

        cell(grid, 0, R.id.imb_collection_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After cancel, the three cells, the file and all four media rows (three collages plus the
        // DCIM photo) remain.
        assertEquals(3, grid.getChildCount());
        assertTrue(files[2].exists());
        assertEquals(4, storedPaths().size());

        cell(grid, 1, R.id.imb_collection_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finishLoads();
        assertEquals(2, grid.getChildCount());
        assertFalse(files[1].exists());
        assertFalse(storedPaths().contains(files[1].getPath()));
        assertEquals(3, storedPaths().size());
        assertTrue(near(centre((ImageView) cell(grid, 0, R.id.item_collection_thumbnail)), BLUE));
        assertTrue(near(centre((ImageView) cell(grid, 1, R.id.item_collection_thumbnail)), RED));
    }

    @Test
    public void emptyStoreShowsEmptyGrid() throws Exception {
        // Only a photo outside the collage folder exists, so the query finds no collages.
        jpeg("DCIM/other.jpg", 300, 200, RED, RED);
        ViewGroup grid = openCollection();
        assertEquals(0, grid.getChildCount());
        assertTrue(grid.isShown());
    }

    @Test
    public void reusedViewNeverTakesItsEarlierLoad() throws Exception {
        File[] files = saveCollages();
        List<Runnable> queued = new ArrayList<>();
        // Loads are collected instead of run, so the test decides the order in which they
        // complete.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Context context = RuntimeEnvironment.getApplication();
        CollectionAdapter adapter = new CollectionAdapter(context, new ArrayList<MediaItem>());
        ImageView view = new ImageView(context);
        adapter.loadThumbnail(1, view, new MediaItem(context, "", 0, false, 1, 0, files[0].getPath()));
        // the view is reused for position 2 before the first load ran; that load finishes last
        adapter.loadThumbnail(2, view, new MediaItem(context, "", 0, false, 2, 0, files[2].getPath()));
        // queued index 1 is the position-2 load (blue) and index 0 the earlier position-1 load
        // (red). Running the earlier load last checks that its result is dropped.
        queued.get(1).run();
        queued.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(near(centre(view), BLUE));
    }
}
