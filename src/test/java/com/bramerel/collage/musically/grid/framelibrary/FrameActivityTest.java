/*
 * Robolectric tests that drive FrameActivity through its public fields and views. Each test opens
 * a two-coloured JPEG capped at 600 pixels. It then feeds in clicks, seek-bar stops, synthetic
 * multi-touch events and activity results, and checks matrices, bitmaps, toasts and started
 * intents. The shared helpers render pipView into a screen-sized bitmap, map fractions of the
 * frame window to screen pixels through stickerMatrix, and build MotionEvents with per-pointer
 * coordinates. Saving runs on real threads, so the tests that save poll with waitFor before they
 * assert.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bramerel.collage.musically.grid.a.StoragePaths;
import com.bramerel.collage.musically.grid.c.CropFragment;
import com.bramerel.collage.musically.grid.collage.SaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import frames.wildfile.photo.stickers.R;

import static com.bramerel.collage.musically.grid.framelibrary.Photos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
    /**
     * The tests expect PURPLE just outside the window of frame 1 and ORANGE just outside the
     * window of frame 2; frame 0 shows neither.
     */
    static final int PURPLE = 0xFF8E24AA, ORANGE = 0xFFFB8C00;

    /**
     * MAX_SIZE 600 caps the longer side, so the 800x600 photoA loads as 600x450. setup() runs the
     * lifecycle through resume, so views are laid out before any test reads them.
     */
    static FrameActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 600);
        return Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
    }

    static File photoA() throws Exception {
        return jpeg("a.jpg", 800, 600, RED, GREEN);
    }

    /**
     * Only pipView is drawn, into a bitmap of the activity's screenWidth by screenHeight. Pixel
     * lookups therefore use the same coordinates that stickerMatrix maps into.
     */
    static Bitmap screen(FrameActivity a) {
        Bitmap b = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
        a.pipView.draw(new Canvas(b));
        return b;
    }

    /** Screen pixel at a fraction of the mask (the frame's window). */
    static int at(Bitmap s, FrameActivity a, float fx, float fy) {
        // Fractions are scaled by frameBitmap's size, so fx 0.5 is the window's centre and fx
        // -0.05 lies just left of it, on the frame. stickerMatrix then carries the point to screen
        // pixels.
        float[] p = {fx * a.frameBitmap.getWidth(), fy * a.frameBitmap.getHeight()};
        a.stickerMatrix.mapPoints(p);
        return s.getPixel((int) p[0], (int) p[1]);
    }

    /**
     * True for either half of photoA, whichever part of it is showing.
     */
    static boolean photo(int c) {
        return near(c, RED) || near(c, GREEN);
    }

    /**
     * performClick runs the listener at once. Idling the main looper then runs whatever the
     * listener posted, such as fragment transactions or dialogs.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setProgress alone does not reach code that waits for the end of a drag. The listener's
     * onStopTrackingTouch is therefore called directly, as if a finger had lifted.
     */
    static void stop(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static float value(Matrix m, int i) {
        float[] v = new float[9];
        m.getValues(v);
        return v[i];
    }

    /**
     * The length of the first column is the scale whatever the rotation. For scale s turned by θ,
     * MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so hypot gives s. A flip gives a negative entry,
     * but the length stays positive.
     */
    static float scale(Matrix m) {
        return (float) Math.hypot(value(m, Matrix.MSCALE_X), value(m, Matrix.MSKEW_Y));
    }

    /** Sends one event with the pointers (x, y pairs) to the view. */
    static void touch(View v, int action, float... xy) {
        // Pointer i takes xy[2i] and xy[2i+1] and id i, so the first pair is always pointer 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // The sleep makes each event's time later than the last, so code that measures time
        // between events sees them apart. downTime is set 20 ms before the event time.
        SystemClock.sleep(20);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t - 20, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT, so these actions mark
     * pointer 1, the second finger, going down or up.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on a horizontal line through (cx, cy), moved from distance d0 to d1. */
    static void pinch(View v, float cx, float cy, float d0, float d1) {
        touch(v, MotionEvent.ACTION_DOWN, cx - d0 / 2, cy);
        touch(v, SECOND_DOWN, cx - d0 / 2, cy, cx + d0 / 2, cy);
        // The moves take ten equal steps with the centre fixed; from 180 to 300 the gaps are 192,
        // 204, up to 300. d is kept from the loop so both ups happen where the last move left the
        // fingers.
        float d = d0;
        for (int i = 1; i <= 10; i++) {
            d = d0 + (d1 - d0) * i / 10;
            touch(v, MotionEvent.ACTION_MOVE, cx - d / 2, cy, cx + d / 2, cy);
        }
        touch(v, SECOND_UP, cx - d / 2, cy, cx + d / 2, cy);
        touch(v, MotionEvent.ACTION_UP, cx - d / 2, cy);
    }

    @Test
    public void opensPhotoInFrameOneAndFrameListChangesFrames() throws Exception {
        FrameActivity a = open(photoA());
        assertEquals(1, a.currentFrame);
        // 800x600 scaled to fit 600 gives 600x450.
        assertEquals(600, a.originalBitmap.getWidth());
        assertEquals(450, a.originalBitmap.getHeight());
        Bitmap s = screen(a);
        assertTrue(near(at(s, a, 0.02f, 0.5f), RED)); // the photo covers its window, centred
        assertTrue(near(at(s, a, 0.98f, 0.5f), GREEN));
        assertTrue(near(at(s, a, -0.05f, 0.5f), PURPLE));
        // the five tools are on screen from the start, and a tap there reaches each of them
        View root = a.getWindow().getDecorView();
        for (int id : new int[]{R.id.button_pip_sticker, R.id.button_pip_text, R.id.button_pip_adj,
                R.id.button_pip_replace, R.id.button_pip_crop}) {
            // hit is a one-element array so that the lambda can record which view received the
            // click.
            View tool = a.findViewById(id), hit[] = {null};
            tool.setOnClickListener(v -> hit[0] = v);
            int[] xy = new int[2];
            tool.getLocationInWindow(xy);
            // Touches go to the decor view at the tool's centre in window coordinates. If another
            // view overlapped the tool and took the tap, hit would not be the tool.
            touch(root, MotionEvent.ACTION_DOWN, xy[0] + tool.getWidth() / 2f, xy[1] + tool.getHeight() / 2f);
            touch(root, MotionEvent.ACTION_UP, xy[0] + tool.getWidth() / 2f, xy[1] + tool.getHeight() / 2f);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(tool, hit[0]);
        }

        ViewGroup list = a.findViewById(R.id.pip_recyler);
        // Children of the frame list match frame indices. Child 2 selects frame 2, whose overlay
        // is 400 wide and whose window is 320x240.
        list.getChildAt(2).performClick();
        assertEquals(2, a.currentFrame);
        assertEquals(400, a.overlayBitmap.getWidth());
        assertEquals(320, a.frameBitmap.getWidth());
        assertEquals(240, a.frameBitmap.getHeight());
        assertTrue(near(at(screen(a), a, -0.05f, 0.5f), ORANGE));

        list.getChildAt(0).performClick();
        assertEquals(0, a.currentFrame);
        s = screen(a);
        // (150, 225) lies in the red left half of the 600x450 photo. Under frame 0 the photo is
        // placed by baseMatrix alone.
        float[] p = {150, 225};
        a.baseMatrix.mapPoints(p);
        assertTrue(near(s.getPixel((int) p[0], (int) p[1]), RED));
        // Sampling every fourth pixel in both directions checks that no colour from frame 1 or
        // frame 2 is left on screen.
        for (int x = 0; x < s.getWidth(); x += 4) {
            for (int y = 0; y < s.getHeight(); y += 4) {
                assertFalse(near(s.getPixel(x, y), PURPLE) || near(s.getPixel(x, y), ORANGE));
            }
        }
    }

    @Test
    public void undecodablePathShowsErrorAndFinishes() throws Exception {
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.jpg");
        Files.write(bad.toPath(), "not an image".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", bad.getPath()).putExtra("MAX_SIZE", 600);
        // Only create() runs; the load error is already shown and the activity is finishing by
        // then.
        FrameActivity a = Robolectric.buildActivity(FrameActivity.class, intent).create().get();
        assertEquals(a.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dragMovesPinchZoomsAndTurnSnapsToRightAngle() throws Exception {
        FrameActivity a = open(photoA());
        View v = a.pipView;
        // The centre is cloned so that every later gesture uses the centre as it was before the
        // drag.
        float[] c = a.pipView.getCenterPoints().clone();
        float x0 = value(a.baseMatrix, Matrix.MTRANS_X), y0 = value(a.baseMatrix, Matrix.MTRANS_Y);
        touch(v, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(v, MotionEvent.ACTION_MOVE, c[0] + 20, c[1] + 10);
        touch(v, MotionEvent.ACTION_UP, c[0] + 20, c[1] + 10);
        // A one-finger drag of (20, 10) adds exactly that to the translation.
        assertEquals(x0 + 20, value(a.baseMatrix, Matrix.MTRANS_X), 0.01);
        assertEquals(y0 + 10, value(a.baseMatrix, Matrix.MTRANS_Y), 0.01);

        float s0 = scale(a.baseMatrix);
        pinch(v, c[0], c[1], 180, 300);
        // 300/180 is about 1.67, so the zoom must reach at least 1.3 times.
        assertTrue(scale(a.baseMatrix) > s0 * 1.3f);
        // Each pinch-in multiplies the scale by about 175/300, or 0.58. Ten of them would go far
        // below 0.05 without the minimum.
        for (int i = 0; i < 10; i++) {
            pinch(v, c[0], c[1], 300, 175);
        }
        // pinching in never takes the photo under the 0.05 minimum
        assertEquals(0.05f, scale(a.baseMatrix), 0.001f);

        // a clockwise turn of 88 degrees lands on exactly 90 with the guides shown
        touch(v, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(v, SECOND_DOWN, c[0], c[1], c[0] + 100, c[1]);
        // The second finger circles the first at radius 100 in 8-degree steps up to 88. Because
        // screen y grows downward, this is a clockwise turn, and getRotation reads it as -90.
        for (int deg = 8; deg <= 88; deg += 8) {
            double r = Math.toRadians(deg);
            touch(v, MotionEvent.ACTION_MOVE, c[0], c[1], c[0] + 100 * (float) Math.cos(r), c[1] + 100 * (float) Math.sin(r));
        }
        assertEquals(-90f, a.pipView.getRotation(a.baseMatrix), 0);
        assertTrue(a.pipView.guideVisible);
        // Lifting both fingers must hide the guides again.
        touch(v, SECOND_UP, c[0], c[1], c[0], c[1] + 100);
        touch(v, MotionEvent.ACTION_UP, c[0], c[1]);
        assertFalse(a.pipView.guideVisible);
    }

    @Test
    public void transformButtonsRotateFlipAndReset() throws Exception {
        FrameActivity a = open(photoA());
        click(a, R.id.nocrop_center); // the layout settles once the footer's height is known
        float[] start = new float[9];
        // start is read after the first nocrop_center press. The final press must restore this
        // exact matrix after the rotations and flips.
        a.baseMatrix.getValues(start);
        click(a, R.id.button_straighten_rotate_right);
        assertEquals(-90f, a.pipView.getRotation(a.baseMatrix), 0);
        click(a, R.id.button_straighten_rotate_left);
        assertEquals(0f, a.pipView.getRotation(a.baseMatrix), 0);
        click(a, R.id.button_straighten_flip_horizontal);
        // A horizontal flip negates the x scale only.
        assertTrue(value(a.baseMatrix, Matrix.MSCALE_X) < 0 && value(a.baseMatrix, Matrix.MSCALE_Y) > 0);
        click(a, R.id.button_straighten_flip_vertical);
        assertTrue(value(a.baseMatrix, Matrix.MSCALE_Y) < 0);
        click(a, R.id.nocrop_center);
        float[] now = new float[9];
        a.baseMatrix.getValues(now);
        assertArrayEquals(start, now, 0.001f);
    }

    @Test
    public void cropWithRatioAndOkCropsAndCancelLeavesPhoto() throws Exception {
        FrameActivity a = open(photoA());
        click(a, R.id.button_pip_crop);
        CropFragment crop = (CropFragment) a.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        assertTrue(crop.isVisible());
        crop.getView().findViewById(R.id.button2).performClick();
        // After button2 and OK, the 600x450 photo becomes 450 on each side, allowing one pixel of
        // rounding in width.
        crop.getView().findViewById(R.id.button_ok).performClick();
        assertFalse(crop.isVisible());
        assertEquals(450, a.originalBitmap.getHeight());
        assertEquals(450, a.originalBitmap.getWidth(), 1);

        click(a, R.id.button_pip_crop);
        crop = (CropFragment) a.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        crop.getView().findViewById(R.id.button7).performClick();
        // Cancel, after button7 was pressed, leaves the photo at its cropped height of 450.
        crop.getView().findViewById(R.id.button_cancel_action).performClick();
        assertFalse(crop.isVisible());
        assertEquals(450, a.originalBitmap.getHeight());
    }

    @Test
    public void blurBarBlursPhotoAndZeroRestoresIt() throws Exception {
        FrameActivity a = open(photoA());
        stop(a, R.id.pip_blur_seek_bar, 40);
        // Progress 40 becomes blur radius 10, a quarter of it, and the label shows the radius.
        assertEquals(10, a.pipView.blurRadius);
        assertEquals("10", ((TextView) a.findViewById(R.id.pip_blur_text_view)).getText().toString());
        // beside the red/green edge the blurred photo takes in green
        assertTrue(Color.green(a.editBitmap.getPixel(296, 225)) > Color.green(a.originalBitmap.getPixel(296, 225)) + 30);
        stop(a, R.id.pip_blur_seek_bar, 0);
        // Progress 0 must give back the exact original pixel, not just a close one.
        assertEquals(a.originalBitmap.getPixel(296, 225), a.editBitmap.getPixel(296, 225));

        // a square crop moved to the right edge (x 150..600) keeps the blur and shows that part
        stop(a, R.id.pip_blur_seek_bar, 40);
        click(a, R.id.button_pip_crop);
        CropFragment crop = (CropFragment) a.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        crop.getView().findViewById(R.id.button2).performClick();
        // The crop view is the container's first child. Dragging from its centre to five widths
        // right pushes the square as far right as it can go.
        View v = ((ViewGroup) crop.getView().findViewById(R.id.crop_view_container)).getChildAt(0);
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_MOVE, v.getWidth() * 5f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() * 5f, v.getHeight() / 2f);
        crop.getView().findViewById(R.id.button_ok).performClick();
        // The window's centre falls at photo x 375, inside the green half.
        assertTrue(near(at(screen(a), a, 0.5f, 0.5f), GREEN));
        // In the cropped photo, x 146 is x 296 of the full one, next to the red/green edge. A kept
        // blur therefore makes editBitmap differ from originalBitmap there.
        assertNotEquals(a.originalBitmap.getPixel(146, 225), a.editBitmap.getPixel(146, 225));
    }

    @Test
    public void opacityBarsThenSaveButtonWritesPngAndSaveScreenShares() throws Exception {
        FrameActivity a = open(photoA());
        // The foreground and background bars set the alpha of pipView's bitmapPaint and framePaint
        // to their progress values.
        stop(a, R.id.skb_pip_foreground, 128);
        stop(a, R.id.skb_pip_background, 100);
        assertEquals(128, a.pipView.bitmapPaint.getAlpha());
        assertEquals(100, a.pipView.framePaint.getAlpha());

        click(a, R.id.button_save_pip_image);
        // The save runs off the main thread, so the test polls until SaveActivity is started for a
        // result.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SaveActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent intent = started.intent;
        String path = intent.getStringExtra("imagePath");
        assertTrue(path.startsWith(StoragePaths.getStoragePath(a)) && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        int window = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // With the photo layer at alpha 128, the window's centre in the PNG is partly transparent.
        // The range 60..160 allows for blending.
        assertTrue(Color.alpha(window) > 60 && Color.alpha(window) < 160);
        assertEquals(a.getString(R.string.directory), intent.getStringExtra("folder"));
        assertEquals(a.getString(R.string.hashtag_twitter) + " ", intent.getStringExtra("twitter_message"));
        assertTrue(intent.getBooleanExtra("should_show_ads", false) && intent.getBooleanExtra("show_inter_ad", false));

        // The same intent then opens SaveActivity, which must show the saved file, the folder name
        // and its ad view.
        SaveActivity s = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        assertNotNull(((ImageView) s.findViewById(R.id.save_image_view)).getDrawable());
        assertTrue(((TextView) s.findViewById(R.id.save_folder_text)).getText().toString().contains(a.getString(R.string.directory)));
        assertEquals(View.VISIBLE, s.findViewById(R.id.save_ad_view).getVisibility());
        click(s, R.id.save_share_button);
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND with the file Uri and
        // the hashtag text.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(a.getString(R.string.hashtag_twitter) + " ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Item 0 of the replace dialog must start a pick with request code 443, and item 1 with 221.
     * The result is fed back as RESULT_OK carrying the photo's file Uri.
     */
    static void replace(FrameActivity a, int item, File photo) {
        click(a, R.id.button_pip_replace);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(item == 0 ? 443 : 221, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void replaceDialogLoadsBlurredBackgroundAndReplacesPhoto() throws Exception {
        FrameActivity a = open(photoA());
        stop(a, R.id.skb_pip_background, 0);
        assertEquals(0, Color.alpha(at(screen(a), a, 0.5f, 0.5f))); // no background before a pick
        stop(a, R.id.skb_pip_background, 255);
        File blue = jpeg("b.jpg", 600, 800, BLUE, BLUE);
        // Item 1 loads the pick as a background. sourceBitmap becomes a separate square bitmap
        // while the window still shows photoA.
        replace(a, 1, blue);
        assertNotSame(a.originalBitmap, a.sourceBitmap);
        assertEquals(a.sourceBitmap.getWidth(), a.sourceBitmap.getHeight());
        assertTrue(photo(at(screen(a), a, 0.5f, 0.5f)));

        replace(a, 0, blue);
        // Item 0 replaces the photo itself: 600x800 fitted to 600 becomes 450x600.
        assertEquals(450, a.originalBitmap.getWidth());
        assertEquals(600, a.originalBitmap.getHeight());
        // the new photo turns about its own centre, so it stays centred on the window
        click(a, R.id.button_straighten_rotate_right);
        Bitmap s = screen(a);
        // The two points lie above and below the window's centre, both inside the rotated blue
        // photo.
        assertTrue(near(at(s, a, 0.5f, 0.2f), BLUE) && near(at(s, a, 0.5f, 0.8f), BLUE));
        // with the photo layer transparent, the window shows the blurred background
        stop(a, R.id.skb_pip_background, 0);
        assertTrue(near(at(screen(a), a, 0.5f, 0.5f), BLUE));
    }

    static AlertDialog backToDialog(FrameActivity a) {
        // Idling lets the back handling post and show its dialog before the latest dialog is read.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitDialogCancelStaysNoFinishesSaveWritesJpeg() throws Exception {
        FrameActivity a = open(photoA());
        File dir = new File(StoragePaths.getStoragePath(a));
        a.onBackPressed(); // frame panel -> tools
        // Negative dismisses the dialog and keeps the editor open.
        press(backToDialog(a), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        // Neutral leaves without saving, so the storage folder stays absent or empty.
        press(backToDialog(a), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        assertFalse(dir.exists() && dir.list().length > 0);

        FrameActivity b = open(photoA());
        b.onBackPressed();
        press(backToDialog(b), DialogInterface.BUTTON_POSITIVE);
        // The JPEG is written off the main thread, so the test polls until the activity finishes.
        waitFor(b::isFinishing);
        assertTrue(b.isFinishing());
        assertEquals(String.format(b.getString(R.string.save_image_lib_image_saved_message), b.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // A third of the way across the saved image is inside the window, and (5, 5) lies on frame
        // 1's purple border.
        assertTrue(photo(saved.getPixel(saved.getWidth() / 3, saved.getHeight() / 2)));
        assertTrue(near(saved.getPixel(5, 5), PURPLE));

        // a file where the folder should be: the save fails, says so and the editor stays
        files[0].delete();
        dir.delete();
        // An empty file now holds the folder's path, so creating the folder and writing into it
        // both fail.
        Files.write(dir.toPath(), new byte[0]);
        FrameActivity c = open(photoA());
        c.onBackPressed();
        press(backToDialog(c), DialogInterface.BUTTON_POSITIVE);
        String error = c.getString(R.string.save_image_lib_saving_error_message);
        // The error toast comes from the background save, so the test polls for its text.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }

    @Test
    public void backClosesCropEffectsAndPanelsBeforeAsking() throws Exception {
        FrameActivity a = open(photoA());
        click(a, R.id.button_pip_crop);
        CropFragment crop = (CropFragment) a.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        // Each back press closes one layer in turn: the crop fragment, then the effect fragment,
        // then the layout panel, which moves the flipper from child 1 back to child 4. No dialog
        // appears until all of them are closed.
        a.onBackPressed();
        assertFalse(crop.isVisible());
        click(a, R.id.button_pip_adj);
        assertTrue(a.effectFragment.isVisible());
        a.onBackPressed();
        assertFalse(a.effectFragment.isVisible());
        click(a, R.id.button_pip_layout);
        ViewFlipper flipper = a.findViewById(R.id.pip_view_flipper);
        assertEquals(1, flipper.getDisplayedChild());
        a.onBackPressed();
        assertEquals(4, flipper.getDisplayedChild());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(backToDialog(a).isShowing());
    }

    /**
     * An InterstitialAd subclass that always reports itself loaded and shows nothing. It counts
     * how often isLoaded is asked and how often show is called.
     */
    static class LoadedAd extends com.google.android.gms.ads.InterstitialAd {
        int asked, shown;

        LoadedAd(Context c) {
            super(c);
        }

        @Override
        public boolean isLoaded() {
            asked++;
            return true;
        }

        @Override
        public void show() {
            shown++;
        }
    }

    static LoadedAd returnFromSaveScreen(FrameActivity a) throws Exception {
        // interstitialAd is private, so reflection puts a LoadedAd in its place before the
        // returns.
        java.lang.reflect.Field f = FrameActivity.class.getDeclaredField("interstitialAd");
        f.setAccessible(true);
        LoadedAd ad = new LoadedAd(a);
        f.set(a, ad);
        ViewGroup list = a.findViewById(R.id.pip_recyler);
        // Request code 357 with RESULT_CANCELED is handled as a return from the save screen. The
        // two frame picks in between count as editor actions.
        a.onActivityResult(357, Activity.RESULT_CANCELED, null);
        list.getChildAt(2).performClick();
        list.getChildAt(3).performClick();
        a.onActivityResult(357, Activity.RESULT_CANCELED, null);
        return ad;
    }

    @Test
    public void interstitialAskedOnReturnFromSaveScreenUnlessAdFree() throws Exception {
        FrameActivity a = open(photoA());
        assertEquals(View.VISIBLE, a.adView.getVisibility());
        LoadedAd ad = returnFromSaveScreen(a);
        // shown once three editor actions were counted
        assertEquals(2, ad.asked);
        assertEquals(1, ad.shown);

        // commit writes ad_free synchronously, so the next activity sees it when created and hides
        // its adView.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("ad_free", true).commit();
        FrameActivity b = open(photoA());
        assertEquals(View.GONE, b.adView.getVisibility());
        ad = returnFromSaveScreen(b);
        // When ad-free, isLoaded is never even asked.
        assertEquals(0, ad.asked);
    }

    @Test
    public void cropBitmapCopiesWindowAndStoragePathAddsDirectory() {
        Bitmap src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        src.eraseColor(RED);
        src.setPixel(50, 10, BLUE);
        // The window starts at x 50 and is 360 wide, but the source is only 400 wide. Output x 0
        // is source x 50 (the blue pixel), x 349 is source x 399, and x 355 would be source x 405,
        // past the edge, so it stays transparent.
        Bitmap out = FrameActivity.cropBitmap(src, 50, 0, 360, 300, false);
        assertEquals(BLUE, out.getPixel(0, 10));
        assertEquals(RED, out.getPixel(349, 10));
        assertEquals(0, Color.alpha(out.getPixel(355, 10)));

        Context c = RuntimeEnvironment.getApplication();
        // The expected path simply joins the external storage directory and the directory string,
        // with no separator added.
        assertEquals(Environment.getExternalStorageDirectory() + c.getString(R.string.directory), StoragePaths.getStoragePath(c));
    }
}
