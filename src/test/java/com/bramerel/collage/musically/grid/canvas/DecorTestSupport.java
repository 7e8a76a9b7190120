/*
 * Builds an editor scene for decoration tests and checks that the saved file matches the screen.
 * launch writes a uniform dark blue photo and opens FrameActivity on it. drag, click and save
 * drive the activity and advance the main looper after each step, and assertSavedAsShown compares
 * screen pixels with file pixels. The photo colour (20, 40, 90) is also how assertSavedAsShown
 * finds the photo, so both must change together.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import frames.wildfile.photo.stickers.R;

/**
 * The editor on a dark 400x300 photo without a frame, touches, and the saved file compared with
 * the screen, for the sticker and text tests.
 */
public class DecorTestSupport {

    public static ActivityController<FrameActivity> launch() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(20, 40, 90));
        File file = new File(Environment.getExternalStorageDirectory(), "decor.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 800);
        ActivityController<FrameActivity> controller =
                Robolectric.buildActivity(FrameActivity.class, intent).setup();
        idle();
        // Frame 0: the saved file is the photo as the screen shows it.
        ((ViewGroup) controller.get().findViewById(R.id.pip_recyler)).getChildAt(0).performClick();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs main-looper tasks due within the next 50 ms of the simulated clock and moves the
        // clock forward, so delayed posts fire too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void click(FrameActivity activity, int id) {
        // Passes the view straight to the activity's click handler rather than performing a click
        // on the view.
        activity.myClickHandler(activity.findViewById(id));
        idle();
    }

    public static ViewGroup container(FrameActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.sticker_view_container);
    }

    /**
     * One finger from (x, y) by (dx, dy), given to the sticker container as the window would.
     */
    public static void drag(FrameActivity activity, float x, float y, float dx, float dy) {
        View target = container(activity);
        long t = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            // The fraction of the way along is 0, 0.5, 1 and 1, so the first move goes halfway,
            // the second reaches the end, and the up lands there.
            float f = i == 0 ? 0 : i == 1 ? 0.5f : 1;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], x + dx * f, y + dy * f, 0);
            // Dispatching through the container lets it route the touch to the child under the
            // finger; recycling returns each event to the MotionEvent pool.
            target.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * The decoration's content bounds as the screen shows them.
     */
    public static RectF screenBounds(DecorateView view) {
        RectF bounds = new RectF();
        view.getContentBounds(bounds);
        // Content bounds are in the decoration's own unmapped space, and the canvas matrix maps
        // them to where they appear on screen.
        view.getData().getCanvasMatrix().mapRect(bounds);
        return bounds;
    }

    /**
     * Saves through the editor's save button and decodes the file the save screen is given.
     */
    public static Bitmap save(FrameActivity activity) throws Exception {
        activity.myClickHandler(activity.findViewById(R.id.button_save_pip_image));
        Intent started = null;
        // Polls up to 500 times, about five seconds, advancing both real time and the looper clock
        // until the save screen starts. If none starts, started stays null and getStringExtra
        // fails the test.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return BitmapFactory.decodeFile(started.getStringExtra("imagePath"));
    }

    static boolean near(int a, int b, int tolerance) {
        return Math.abs(Color.red(a) - Color.red(b)) < tolerance
                && Math.abs(Color.green(a) - Color.green(b)) < tolerance
                && Math.abs(Color.blue(a) - Color.blue(b)) < tolerance;
    }

    /**
     * Samples the inner part of rect on a screenshot and in the saved photo (the photo's on-screen
     * box, found by its colour, maps onto the whole file): nine in ten samples must agree, and
     * at least one of them must show the colour.
     */
    public static void assertSavedAsShown(FrameActivity activity, Bitmap saved, RectF rect, int colour) {
        View root = activity.findViewById(R.id.layout_pip_main);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Scans every pixel for the photo colour, with a tolerance of 8 to allow for JPEG shifting
        // it slightly. Only left, top and right are kept, because the scale comes from the width
        // alone.
        int left = screen.getWidth(), top = screen.getHeight(), right = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (near(screen.getPixel(x, y), Color.rgb(20, 40, 90), 8)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                }
            }
        }
        // Example: a photo shown 400 px wide from x = 40 and saved 800 wide gives scale 2, so
        // screen x 240 reads file x 400.
        float scale = saved.getWidth() / (right + 1f - left);
        int agree = 0, shown = 0, samples = 0;
        // Samples run from 10 % to 90 % of rect in steps of 5 %, about 16 per axis, keeping off
        // its edges.
        for (float y = rect.top + rect.height() / 10; y < rect.bottom - rect.height() / 10; y += rect.height() / 20) {
            for (float x = rect.left + rect.width() / 10; x < rect.right - rect.width() / 10; x += rect.width() / 20) {
                int onScreen = screen.getPixel((int) x, (int) y);
                int inFile = saved.getPixel((int) ((x - left) * scale), (int) ((y - top) * scale));
                samples++;
                agree += near(onScreen, colour, 40) == near(inFile, colour, 40) ? 1 : 0;
                shown += near(onScreen, colour, 40) ? 1 : 0;
            }
        }
        // Nine in ten means that with 256 samples, at least 231 must agree. The shown > 0 check
        // stops a pass where the colour appears in neither image.
        assertTrue(agree + "/" + samples, agree * 10 >= samples * 9);
        assertTrue(shown > 0);
    }
}
