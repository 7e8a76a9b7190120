/*
 * Helpers shared by the tests. They write two-coloured JPEGs under external storage, compare
 * colours with a tolerance, and wait for work on real threads by idling the main looper.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test photos under external storage, colour checks, and waiting for background work. */
public class Photos {
    public static final int RED = 0xFFDD1111, GREEN = 0xFF11BB11, BLUE = 0xFF1133DD;

    /** A JPEG whose left half is left and right half right. */
    public static File jpeg(String name, int w, int h, int left, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(left);
        Paint p = new Paint();
        p.setColor(right);
        c.drawRect(w / 2f, 0, w, h, p);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Quality 95 JPEG shifts colours slightly, which is why near allows a margin.
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return f;
    }

    public static boolean near(int c, int expected) {
        // Each channel must be within 47 of the expected value and alpha must be above 200, so a
        // transparent or half-transparent pixel never matches.
        return Math.abs(Color.red(c) - Color.red(expected)) < 48 && Math.abs(Color.green(c) - Color.green(expected)) < 48
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 48 && Color.alpha(c) > 200;
    }

    /** Idles the main looper until done holds (background tasks run on real threads). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about five seconds, and returns without
        // failing if done never holds; the caller's assert reports that. The final idle runs
        // results posted after done became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
