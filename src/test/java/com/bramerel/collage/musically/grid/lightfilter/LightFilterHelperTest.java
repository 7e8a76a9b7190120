/*
 * Checks LightFilterHelper's pixel work on tiny hand-built bitmaps whose expected values can be
 * worked out by hand. It covers spline curve tables, per-channel and master curves, lightness and
 * contrast, the hue gate, blend modes, the vignette, the plasma overlay, and the presets read from
 * app resources. Each case starts from a fresh FilterPreset, so only the fields it sets differ
 * from the defaults. applyFilter writes its result back into the bitmap it is given.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

    static Bitmap bitmap(int width, int... colors) {
        // createBitmap from a colour array gives an immutable bitmap, so the mutable copy is what
        // lets the helper write pixels in place; height is colors.length / width, so the array
        // must hold whole rows.
        return Bitmap.createBitmap(colors, width, colors.length / width, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    static int grey(int v) {
        return Color.rgb(v, v, v);
    }

    @Test
    public void curveLutFollowsNaturalSpline() {
        CurvePoint[] points = {new CurvePoint(0, 0), new CurvePoint(128, 64), new CurvePoint(255, 255)};
        double[] d = LightFilterHelper.splineDerivatives(points);
        // These are the second derivatives of a natural cubic spline: zero at both end knots, and
        // at the middle knot 3 × (191/127 − 64/128) / 255, the change of slope over the two gaps
        // 128 + 127, about 0.0118.
        assertEquals(0, d[0], 1e-12);
        assertEquals((191.0 / 127 - 64.0 / 128) / (255.0 / 3), d[1], 1e-9);
        assertEquals(0, d[2], 1e-12);
        int[] lut = new int[256];
        LightFilterHelper.buildCurveLut(points, lut);
        assertEquals(0, lut[0]);
        // At x 64, halfway along the first gap, the straight line gives 32 and the spline's bend
        // takes off 0.375 × 0.0118 × 128² / 6 ≈ 12.1, leaving about 19.9, which must round to 20;
        // the same sum on the second gap gives about 148.4 at 192.
        assertEquals(20, lut[64]);
        assertEquals(64, lut[128]);
        assertEquals(148, lut[192]);
        assertEquals(255, lut[255]);

        // Two points: a straight line, flat beyond the ends.
        LightFilterHelper.buildCurveLut(new CurvePoint[] {new CurvePoint(50, 20), new CurvePoint(200, 230)}, lut);
        assertEquals(20, lut[0]);
        assertEquals(125, lut[125]);
        assertEquals(230, lut[255]);
    }

    @Test
    public void curvesThenCurveAThenToneAdjustments() {
        FilterPreset p = new FilterPreset();
        for (int i = 0; i < 256; i++) {
            // Red is inverted by its own table and lutA then halves every channel: red 200 → 55 →
            // 27, green 100 → 50, blue 50 → 25, which holds only if the per-channel table runs
            // first.
            p.lutR[i] = 255 - i;
            p.lutA[i] = i / 2;
        }
        Bitmap b = bitmap(1, Color.rgb(200, 100, 50));
        LightFilterHelper.applyFilter(b, p);
        assertEquals(Color.rgb(27, 50, 25), b.getPixel(0, 0));

        p = new FilterPreset();
        p.lightness = 0.2f;
        // Lightness 0.2 adds 51 before contrast works about 128; contrast first would give (100 −
        // 128) × 2 + 128 + 51 = 123 instead of 174.
        p.contrast = 2;
        b = bitmap(1, grey(100));
        LightFilterHelper.applyFilter(b, p);
        assertEquals(grey(174), b.getPixel(0, 0)); // (100 + 51 - 128) * 2 + 128

        p = new FilterPreset();
        p.colorn = 1;
        b = bitmap(1, grey(100));
        LightFilterHelper.applyFilter(b, p);
        assertEquals(Color.rgb(140, 120, 80), b.getPixel(0, 0));
    }

    @Test
    public void hueGateChoosesWhichPixelsChange() {
        int red = Color.rgb(200, 40, 40), blue = Color.rgb(40, 40, 200);
        boolean[][] greyExpected = {{true, true}, {true, false}, {false, true}};
        for (int mode = 0; mode < 3; mode++) {
            FilterPreset p = new FilterPreset();
            p.saturation = 0;
            // Red has hue 0, which is only 10 from the centre 350 when the distance wraps around
            // 360, so mode 1 greys red only through that wrap; blue at 240 stays outside in every
            // mode.
            p.hueTargetCenter = 350;
            p.hueTargetRange = 30;
            p.hueMode = mode;
            Bitmap b = bitmap(2, red, blue);
            LightFilterHelper.applyFilter(b, p);
            for (int x = 0; x < 2; x++) {
                int c = b.getPixel(x, 0);
                boolean isGrey = Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
                assertEquals("mode " + mode + " x " + x, greyExpected[mode][x], isGrey);
                if (!isGrey) {
                    assertEquals(x == 0 ? red : blue, c);
                }
            }
        }
    }

    @Test
    public void blendModesMixResultWithOriginal() {
        // The adjustment gives 151 for 100 and 251 for 200.
        int[][] expected = {{126, 226}, {59, 197}, {192, 254}, {118, 253}};
        // Expected values per filterMode: 0 mixes by strength, (100 + 151) / 2 = 125.5 → 126; 1
        // multiplies, 100 × 151 / 255 ≈ 59.2 → 59; 2 screens, 255 − 155 × 104 / 255 ≈ 191.8 → 192;
        // 3 overlays keyed on the original, 2 × 100 × 151 / 255 ≈ 118.4 → 118 below 128 and 255 −
        // 2 × 55 × 4 / 255 ≈ 253.3 → 253 above.
        float[] strength = {0.5f, 1, 1, 1};
        for (int mode = 0; mode < 4; mode++) {
            FilterPreset p = new FilterPreset();
            p.lightness = 0.2f;
            p.filterMode = mode;
            p.filterBlend = strength[mode];
            Bitmap b = bitmap(2, grey(100), grey(200));
            LightFilterHelper.applyFilter(b, p);
            assertEquals("mode " + mode, grey(expected[mode][0]), b.getPixel(0, 0));
            assertEquals("mode " + mode, grey(expected[mode][1]), b.getPixel(1, 0));
        }
    }

    @Test
    public void vignetteDarkensOutsideInnerEllipse() {
        int[] id = new FilterPreset().lutA;
        int[] pixels = new int[81];
        java.util.Arrays.fill(pixels, grey(200));
        float[] curves = {1, 2};
        int[] edgeExpected = {122, 140};
        for (int i = 0; i < 2; i++) {
            Bitmap b = bitmap(9, pixels);
            LightFilterHelper.applyAdjustment(b, id, id, id, id, 0, 0, 0, 1, 0, 1, 0, 1, 0,
                    0.5f, 1, 0.5f, 0, 0, 9, 9, curves[i]);
            assertEquals(grey(200), b.getPixel(4, 4));
            // The edge midpoint, checked within 1, must be lighter with curve 2 (140) than with
            // curve 1 (122), while centre and corner values do not depend on the curve.
            assertEquals(edgeExpected[i], Color.red(b.getPixel(4, 0)), 1);
            assertEquals(grey(100), b.getPixel(0, 0));
        }
        // Outer not past inner: no vignette.
        Bitmap b = bitmap(9, pixels);
        LightFilterHelper.applyAdjustment(b, id, id, id, id, 0, 0, 0, 1, 0, 1, 0, 1, 0,
                1, 1, 0.5f, 0, 0, 9, 9, 1);
        assertEquals(grey(200), b.getPixel(0, 0));
    }

    @Test
    public void plasmaScreensColourAtOpacity() {
        Bitmap b = bitmap(4, grey(100), grey(100), grey(100), grey(100));
        LightFilterHelper.renderPlasma2(b, 0, 0, 1, 1, 180, 1, 1, 0);
        assertEquals(grey(100), b.getPixel(0, 0));

        // No hue spread: pure red (hue 0) screened at full opacity.
        LightFilterHelper.renderPlasma2(b, 0, 0, 1, 1, 0, 1, 1, 255);
        // Screening (255, 0, 0) over 100 gives 255 − 0 × 155 / 255 = 255 for red and 255 − 255 ×
        // 155 / 255 = 100 for green and blue.
        assertEquals(Color.rgb(255, 100, 100), b.getPixel(3, 0));

        b = bitmap(4, grey(100), grey(100), grey(100), grey(100));
        LightFilterHelper.renderPlasma2(b, 0, 120, 1, 0, 180, 0, 0, 128);
        assertNotEquals(b.getPixel(0, 0), b.getPixel(1, 0));
        for (int x = 0; x < 4; x++) {
            int c = b.getPixel(x, 0);
            // Screen never lowers a channel, so every channel stays at or above 100 whatever
            // colour the plasma gives at each x.
            assertTrue(Color.red(c) >= 100 && Color.green(c) >= 100 && Color.blue(c) >= 100);
        }
    }

    @Test
    public void presetsParseWithAbsentKeysUnchanged() {
        ArrayList<FilterPreset> filters = LightFilterHelper.createFilters(RuntimeEnvironment.getApplication());
        assertEquals(49, filters.size());
        FilterPreset bw = filters.get(34);
        assertEquals("bw", bw.name);
        // Keys absent from bw leave the FilterPreset defaults: contrast 1, blend 1, vignette curve
        // 1 and an identity red table.
        assertEquals(0, bw.saturation, 0);
        assertEquals(1, bw.contrast, 0);
        assertEquals(1, bw.filterBlend, 0);
        assertEquals(1, bw.getVignetteCurve(), 0);
        assertEquals(128, bw.lutR[128]);
        FilterPreset autumn = filters.get(0);
        assertEquals(152, autumn.lutR[128]);
        assertEquals(98, autumn.lutB[128]);
        FilterPreset vignette = filters.get(28);
        assertEquals(1.05f, vignette.vignetteOuterRadius, 0);
        assertEquals(1.5f, vignette.getVignetteCurve(), 0);

        // Every preset gives its own result; bw ones are grey, autumn is warmer.
        int photo = Color.rgb(120, 140, 100);
        HashSet<Integer> results = new HashSet<Integer>();
        for (FilterPreset p : filters) {
            Bitmap b = bitmap(2, photo, Color.rgb(30, 60, 200), Color.rgb(230, 200, 40), Color.rgb(200, 50, 60));
            LightFilterHelper.applyFilter(b, p);
            int[] out = new int[4];
            b.getPixels(out, 0, 2, 0, 0, 2, 2);
            // Only a hash of the four output pixels is kept, and 49 distinct hashes means no two
            // presets give the same 2 × 2 result.
            results.add(java.util.Arrays.hashCode(out));
            int c = out[0];
            if (p.name.startsWith("bw")) {
                assertTrue(p.name, Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            } else if (p.name.equals("autumn")) {
                assertTrue(Color.red(c) > 120 && Color.blue(c) < 100);
            }
        }
        assertEquals(49, results.size());
    }
}
