// Stands in for the blur library's entry point (obfuscated a.a.a.a.a): a box blur in plain Java.
package a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class a_2 {
    /**
     * Returns a new bitmap of options.a x options.b: the source scaled to that size, then blurred
     * with radius options.c (two box passes each way; 0 leaves the scaled copy as it is).
     */
    public static Bitmap a(Context context, Bitmap source, b options) {
        int w = options.a, h = options.b, r = options.c;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (r > 0) {
            int[] pixels = new int[w * h];
            int[] temp = new int[w * h];
            out.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, temp, w, h, r, 1, w);
                boxBlur(temp, pixels, h, w, r, w, 1);
            }
            out.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return out;
    }

    /**
     * Averages each pixel with the r pixels on either side along lines of length len (step apart),
     * edges repeated; lines are count in number, lineStep apart.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int count, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (int) (sa / div) << 24 | (int) (sr / div) << 16
                        | (int) (sg / div) << 8 | (int) (sb / div);
                int in = src[base + clamp(i + r + 1, len) * step];
                int outP = src[base + clamp(i - r, len) * step];
                sa += (in >>> 24) - (outP >>> 24);
                sr += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                sb += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
