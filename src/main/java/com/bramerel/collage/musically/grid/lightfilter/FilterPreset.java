/*
 * Parses a raw text resource into a set of filter settings that start at neutral values. Each line
 * is split on whitespace; its first token selects the setting and the following tokens fill it in
 * order. Curve lines go through points into LightFilterHelper.buildCurveLut, which writes into the
 * preset's own lookup arrays. Unknown keys and blank lines match no case and are skipped, and a
 * repeated scalar key keeps its last value.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The settings of one light filter, read by LightFilterHelper.applyFilter. A raw preset file has
 * one "key values..." line per setting; a key left out keeps the value that changes nothing.
 */
public class FilterPreset {
    /** The raw resource name, e.g. "bw". */
    public String name;

    /**
     * Each channel starts as the identity table, so a preset without a curve line for a channel
     * keeps that table.
     */
    public int[] lutR = identityLut(), lutG = identityLut(), lutB = identityLut(), lutA = identityLut();

    /** Hue gate: mode 0 all pixels, 1 hues within range degrees of center, 2 all others. */
    public int hueTargetCenter, hueTargetRange, hueMode;
    /**
     * These defaults are what a preset keeps when its file omits the key.
     */
    public float saturation = 1, lightness = 0, contrast = 1, colorn = 0;
    /** Blend of the result with the original pixel: mode 0 normal, 1 multiply, 2 screen, 3 overlay. */
    public float filterBlend = 1;
    public int filterMode;

    /** The vignette acts only when the outer radius exceeds the inner one. */
    public float vignetteInnerRadius, vignetteOuterRadius, vignetteBorderRadius;
    public int vignetteX, vignetteY;
    /**
     * Private with a getter, so only a vignette line can change it; it defaults to 1.
     */
    private float vignetteCurve = 1;

    /** Plasma: phase, hue, x/y frequencies, hue spread, diagonal/radial frequencies, opacity 0..255. */
    public int plasmaVal0, plasmaVal1;
    public float plasmaVal2, plasmaVal3;
    public int plasmaVal4;
    public float plasmaVal5, plasmaVal6;
    public int plasmaVal7;

    public float getVignetteCurve() {
        return vignetteCurve;
    }

    public static FilterPreset fromRawResource(Context context, int resId) {
        FilterPreset preset = new FilterPreset();
        // The entry name becomes both the preset's name and, in EffectFragment, its button label.
        preset.name = context.getResources().getResourceEntryName(resId);
        try (InputStream in = context.getResources().openRawResource(resId)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Leading and trailing spaces are trimmed first, so indentation in the file does
                // not shift token positions.
                String[] v = line.trim().split("\\s+");
                switch (v[0]) {
                    case "curve_r": LightFilterHelper.buildCurveLut(points(v), preset.lutR); break;
                    case "curve_g": LightFilterHelper.buildCurveLut(points(v), preset.lutG); break;
                    case "curve_b": LightFilterHelper.buildCurveLut(points(v), preset.lutB); break;
                    case "curve_a": LightFilterHelper.buildCurveLut(points(v), preset.lutA); break;
                    case "hue":
                        // A hue line needs three numbers and a vignette line six. A short line
                        // throws ArrayIndexOutOfBoundsException and a malformed number throws
                        // NumberFormatException, and both escape this method uncaught.
                        preset.hueTargetCenter = Integer.parseInt(v[1]);
                        preset.hueTargetRange = Integer.parseInt(v[2]);
                        preset.hueMode = Integer.parseInt(v[3]);
                        break;
                    case "saturation": preset.saturation = Float.parseFloat(v[1]); break;
                    case "lightness": preset.lightness = Float.parseFloat(v[1]); break;
                    case "contrast": preset.contrast = Float.parseFloat(v[1]); break;
                    case "colorn": preset.colorn = Float.parseFloat(v[1]); break;
                    case "blend": preset.filterBlend = Float.parseFloat(v[1]); break;
                    case "mode": preset.filterMode = Integer.parseInt(v[1]); break;
                    case "vignette":
                        preset.vignetteInnerRadius = Float.parseFloat(v[1]);
                        preset.vignetteOuterRadius = Float.parseFloat(v[2]);
                        preset.vignetteBorderRadius = Float.parseFloat(v[3]);
                        preset.vignetteX = Integer.parseInt(v[4]);
                        preset.vignetteY = Integer.parseInt(v[5]);
                        preset.vignetteCurve = Float.parseFloat(v[6]);
                        break;
                    // A plasma line takes eight values in field order, each parsed as its field's
                    // type.
                    case "plasma":
                        preset.plasmaVal0 = Integer.parseInt(v[1]);
                        preset.plasmaVal1 = Integer.parseInt(v[2]);
                        preset.plasmaVal2 = Float.parseFloat(v[3]);
                        preset.plasmaVal3 = Float.parseFloat(v[4]);
                        preset.plasmaVal4 = Integer.parseInt(v[5]);
                        preset.plasmaVal5 = Float.parseFloat(v[6]);
                        preset.plasmaVal6 = Float.parseFloat(v[7]);
                        preset.plasmaVal7 = Integer.parseInt(v[8]);
                        break;
                }
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so callers need no try block but never get a
            // partial preset.
            throw new RuntimeException(e);
        }
        return preset;
    }

    /** "x:y" pairs after the key. */
    private static CurvePoint[] points(String[] values) {
        ArrayList<CurvePoint> points = new ArrayList<CurvePoint>();
        for (int i = 1; i < values.length; i++) {
            String[] xy = values[i].split(":");
            points.add(new CurvePoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1])));
        }
        return points.toArray(new CurvePoint[0]);
    }

    /**
     * lut[i] = i, so input 128 maps to 128 until a curve line overwrites the table.
     */
    private static int[] identityLut() {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = i;
        }
        return lut;
    }
}
