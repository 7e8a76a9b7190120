/*
 * Drives the effect screen end to end inside a FrameActivity launched on a JPEG written to
 * external storage. The test opens the screen from the adjust button, picks presets by their
 * button text, and tries apply, back, cancel and the tilt screen. Results are read from the
 * preview ImageView and from the activity's private editBitmap field. Every click is followed by
 * idling the main looper so posted work finishes before the asserts run.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import frames.wildfile.photo.stickers.R;

@RunWith(RobolectricTestRunner.class)
public class EffectFragmentTest {
    FrameActivity activity;
    EffectFragment fragment;

    @Test
    public void effectScreenFiltersTiltsAppliesAndCancels() throws Exception {
        // A 10 px checkerboard of orange and teal.
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 120, 50));
        Paint teal = new Paint();
        teal.setColor(Color.rgb(40, 160, 190));
        for (int y = 0; y < 160; y += 10) {
            // Each 10 px row band starts its teal squares at x 0 or 10 in turn, which makes the
            // checkerboard whose edges edges() later measures.
            for (int x = (y / 10 % 2) * 10; x < 200; x += 20) {
                new Canvas(photo).drawRect(x, y, x + 10, y + 10, teal);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "effect.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 returns colours near, not equal to, the ones drawn, so later
            // checks use bounds rather than exact values.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 800);
        activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        fragment = (EffectFragment) activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        // The fragment is already added under its tag at launch but is not visible until open().
        assertFalse(fragment.isVisible());

        // bw turns the preview grey; apply gives the editor a grey photo.
        open();
        preset("bw").performClick();
        assertTrue(grey(preview()));
        click(R.id.effect_button_apply);
        assertFalse(fragment.isVisible());
        Bitmap edited = editBitmap();
        assertEquals(200, edited.getWidth());
        assertTrue(grey(edited));

        // Reopening shows bw; a warm preset warms the preview; back leaves the photo.
        open();
        assertTrue(grey(preview()));
        preset("autumn").performClick();
        int warm = preview().getPixel(12, 2);
        // The bounds sit just past the photo's orange (red 230, blue 50), so they pass only if
        // autumn pushes red up and blue down.
        assertTrue(Color.red(warm) > 235 && Color.blue(warm) < 45);
        activity.onBackPressed();
        assertFalse(fragment.isVisible());
        // assertSame: back must leave the very same bitmap object in place, not a copy with equal
        // pixels.
        assertSame(edited, editBitmap());

        // Back closes the tilt screen first; radial tilt keeps the centre sharp, blurs corners.
        open();
        click(R.id.effect_button_tilt);
        assertNotNull(tilt());
        activity.onBackPressed();
        assertNull(tilt());
        assertTrue(fragment.isVisible());
        click(R.id.effect_button_tilt);
        tilt().getView().findViewById(R.id.tilt_button_radial).performClick();
        tilt().getView().findViewById(R.id.tilt_ok).performClick();
        assertNull(tilt());
        click(R.id.effect_button_apply);
        Bitmap tilted = editBitmap();
        assertTrue(grey(tilted));
        // On the 200 × 160 photo the square at (90, 70) covers the centre and (0, 0) a corner.
        // Radial tilt must keep over three times the corner's edge energy in the middle. It must
        // also keep at least 0.8 of the unblurred grey photo's edge energy there.
        assertTrue(edges(tilted, 90, 70) > 3 * edges(tilted, 0, 0));
        assertTrue(edges(tilted, 90, 70) > 0.8 * edges(edited, 90, 70));

        // Cancel leaves the photo too.
        open();
        preset("pink").performClick();
        click(R.id.effect_button_cancel);
        assertFalse(fragment.isVisible());
        assertSame(tilted, editBitmap());
    }

    void open() {
        activity.myClickHandler(activity.findViewById(R.id.button_pip_adj));
        // Idling lets any work posted by the click finish before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isVisible());
    }

    void click(int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Button preset(String name) {
        ViewGroup row = (ViewGroup) fragment.getView().findViewById(R.id.effect_filter_row);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(name)) {
                return (Button) row.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    TiltFragment tilt() {
        return (TiltFragment) activity.getSupportFragmentManager().findFragmentByTag("TILT_FRAGMENT");
    }

    Bitmap preview() {
        ImageView view = (ImageView) fragment.getView().findViewById(R.id.effect_preview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    Bitmap editBitmap() throws Exception {
        // editBitmap is private, so it is read by reflection; renaming that field breaks every
        // step that reads the edited photo.
        Field field = FrameActivity.class.getDeclaredField("editBitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(activity);
    }

    static boolean grey(Bitmap b) {
        // Only every 7th pixel in each direction is sampled, so greyness is checked on a grid of
        // samples, not on every pixel.
        for (int y = 0; y < b.getHeight(); y += 7) {
            for (int x = 0; x < b.getWidth(); x += 7) {
                int c = b.getPixel(x, y);
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Sum of squared neighbour differences in the 20 x 20 square at x, y. */
    static int edges(Bitmap b, int x0, int y0) {
        int sum = 0;
        for (int y = y0; y < y0 + 20; y++) {
            for (int x = x0; x < x0 + 20; x++) {
                // Only red is compared, which serves because the images passed in are grey; x
                // reaches x0 + 20, so the bitmap must be at least x0 + 21 pixels wide.
                int d = Color.red(b.getPixel(x, y)) - Color.red(b.getPixel(x + 1, y));
                sum += d * d;
            }
        }
        return sum;
    }
}
