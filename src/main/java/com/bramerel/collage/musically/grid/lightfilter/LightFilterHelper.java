/*
 * Builds a fixed, ordered list of filter presets from raw resources and applies one to a bitmap
 * through two native calls from the "lightfilter" library. applyFilter runs renderPlasma2 with the
 * preset's eight plasma values, then applyAdjustment with its four channel tables, hue, tone,
 * blend and vignette settings. buildCurveLut turns curve control points into a 256-entry lookup
 * table by natural cubic spline: splineDerivatives first solves for one curvature value per point,
 * then each segment between neighbouring points is interpolated. The order set in createFilters is
 * what filter indices refer to.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import frames.wildfile.photo.stickers.R;

import java.util.ArrayList;

public class LightFilterHelper {
	static {
		// Runs once when the class is first initialized; the native methods below cannot link
		// until the library is loaded.
		System.loadLibrary("lightfilter");
	}
	/**
	 * Presets in createFilters order; applyFilterAt picks from it by position.
	 */
	ArrayList<FilterPreset> filters;

	public LightFilterHelper(Context context) {
		filters = createFilters(context);
	}

	/**
	 * Adds 49 presets, so indices run 0 to 48; inserting or reordering an entry shifts the index
	 * of every later filter.
	 */
	public static ArrayList<FilterPreset> createFilters(Context context) {
		ArrayList<FilterPreset> filterPresets = new ArrayList<FilterPreset>();
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.autumn));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.basic));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.cp0));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.basicgreen));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.basicwarm));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bluehdr));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.cporiginal));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.pink));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.retrox));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.cfr));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.darkhdr));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.deneysel));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.depblue));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.dx));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bluehdr2));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.cmylmz));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.pink2));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.elegant));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.hdrsimple));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.retro1));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.greenx));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.weirdo));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.retrosepia));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.gangam));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.hhdrx));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.interest));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.nostalgic));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.retro4));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.vignette));

		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.old1));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.old2));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.old3));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.old4));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.old5));

		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw2));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw3));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw4));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw5));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw6));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw8));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw9));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.bw10));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.us1));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.us2));

		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.painty));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.paint));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.cartt));
		filterPresets.add(FilterPreset.fromRawResource(context, R.raw.acaip));
		return filterPresets;
	}

	/**
	 * filterIndex must lie in 0..size-1, or ArrayList.get throws IndexOutOfBoundsException;
	 * nothing is returned, so any result reaches the caller only through image.
	 */
	public void applyFilterAt(Bitmap image, int filterIndex) {
		applyFilter(image, filters.get(filterIndex));
	}

	/**
	 * The vignette's last two arguments are offsets plus image size, e.g. vignetteX 10 on an
	 * 800-wide image passes 810 as vignetteWidth.
	 */
	public static void applyFilter(Bitmap image, FilterPreset filter) {
		renderPlasma2(image, filter.plasmaVal0, filter.plasmaVal1, filter.plasmaVal2, filter.plasmaVal3,
				filter.plasmaVal4, filter.plasmaVal5, filter.plasmaVal6, filter.plasmaVal7);
		applyAdjustment(image, filter.lutR, filter.lutG, filter.lutB, filter.lutA,
				filter.hueTargetCenter, filter.hueTargetRange, filter.hueMode, filter.saturation, filter.lightness,
				filter.contrast, filter.colorn, filter.filterBlend, filter.filterMode,
				filter.vignetteInnerRadius, filter.vignetteOuterRadius, filter.vignetteBorderRadius,
				filter.vignetteX, filter.vignetteY, filter.vignetteX + image.getWidth(), filter.vignetteY + image.getHeight(),
				filter.getVignetteCurve());
	}


	/**
	 * Builds the cubic spline lut
	 *
	 * @param controlPointsArray Control points (x,y) of the curve
	 * @param outLut             Result outLut - must have 256 size
	 */
	public static void buildCurveLut(CurvePoint[] controlPointsArray, int[] outLut) {
		// One value per control point, indexed like the points; an empty array already fails
		// inside splineDerivatives, and a single point skips the loop and leaves outLut untouched.
		double[] derivatives = splineDerivatives(controlPointsArray);
		for (int index = 0; index < controlPointsArray.length - 1; index++) {
			CurvePoint p1 = controlPointsArray[index];
			CurvePoint p2 = controlPointsArray[index + 1];

			// Entries left of the first point copy its y, e.g. a first point (30, 20) fills
			// entries 0..29 with 20.
			if (index == 0 && p1.x > 0) {
				for (int i = 0; i < p1.x; i++) {
					if (i >= 256) {
						continue;
					}

					outLut[i] = Math.round(p1.y);
					if (outLut[i] < 0) {
						outLut[i] = 0;
					}

					if (outLut[i] > 255) {
						outLut[i] = 255;
					}
				}
			}

			// Each segment fills [p1.x, p2.x); the shared point is written by the next segment at
			// t1 = 0, which gives exactly p1.y. x must strictly increase, or the segment is
			// skipped, and a negative x indexes outside outLut.
			for (int t = p1.x; t < p2.x; t++) {
				double t1 = (double) (t - p1.x) / (double) (p2.x - p1.x);
				double t1_p = 1.0 - t1;
				double span = (double) (p2.x - p1.x);

				// Cubic spline form with per-point curvatures; at the midpoint t1 = 0.5 the cubic
				// terms are both -0.375, so value = average of the two ys - span²/6 × 0.375 × (d1
				// + d2).
				double value = t1_p * p1.y + t1 * p2.y +
						(span * span / 6.0) *
								((t1_p * t1_p * t1_p - t1_p) * derivatives[index] +
										(t1 * t1 * t1 - t1) * derivatives[index + 1]);

				// Points beyond 255 still shape the curve, but their entries are dropped and
				// results are clamped to 0..255.
				if (t < 256) {
					outLut[t] = (int) Math.round(value);
					if (outLut[t] < 0) {
						outLut[t] = 0;
					}

					if (outLut[t] > 255) {
						outLut[t] = 255;
					}
				}
			}

			// Entries from the last point on take its y, clamped to 0..255.
			if (index == controlPointsArray.length - 2 && p2.x <= 255) {
				for (int i = p2.x; i < 256; i++) {
					if (i >= 256) {
						continue;
					}

					outLut[i] = Math.round(p2.y);
					if (outLut[i] < 0) {
						outLut[i] = 0;
					}

					if (outLut[i] > 255) {
						outLut[i] = 255;
					}
				}
			}
		}
	}

	/**
	 * Build the curve used in the cubic spline lut
	 */
	public static double[] splineDerivatives(CurvePoint... controlPoints) {
		// Tridiagonal system: row i keeps its below-diagonal, diagonal and above-diagonal
		// coefficients in columns 0, 1 and 2.
		double[][] matrix = new double[controlPoints.length][3];
		double[] rightHandSide = new double[controlPoints.length];
		double[] firstDervs = new double[controlPoints.length];

		// These are point indices, not x coordinates.
		int xMin = 0;
		int xMax = controlPoints.length - 1;

		// End rows read "value = 0" (right-hand side stays 0), so curvature is zero at both ends.
		matrix[xMin][1] = 1.0;
		for (int i = xMin + 1; i < xMax; i++) {
			// Interior rows use the gaps to each neighbour; right-hand side is the change of slope
			// across the point, and two points with equal x divide by zero.
			matrix[i][0] = (controlPoints[i].x - controlPoints[i - 1].x) / 6.0;
			matrix[i][1] = (controlPoints[i + 1].x - controlPoints[i - 1].x) / 3.0;
			matrix[i][2] = (controlPoints[i + 1].x - controlPoints[i].x) / 6.0;
			rightHandSide[i] = (controlPoints[i + 1].y - controlPoints[i].y)
					/ (controlPoints[i + 1].x - controlPoints[i].x)
					- (controlPoints[i].y - controlPoints[i - 1].y)
					/ (controlPoints[i].x - controlPoints[i - 1].x);
		}
		matrix[xMax][1] = 1.0;

		// Forward sweep clears the below-diagonal; with three points (0,0),(128,y),(255,y') the
		// middle diagonal stays 255/3 = 85 because the first row has no above-diagonal term. No
		// pivoting: this relies on nonzero diagonals, which holds while x strictly increases.
		for (int i = xMin + 1; i <= xMax; i++) {
			double k = matrix[i][0] / matrix[i - 1][1];
			matrix[i][1] -= k * matrix[i - 1][2];
			matrix[i][0] = 0.0;
			rightHandSide[i] -= k * rightHandSide[i - 1];
		}

		// Backward sweep clears the above-diagonal; column 0 is already zero here, so diagonals do
		// not change.
		for (int i = xMax - 1; i >= xMin; i--) {
			double k = matrix[i][2] / matrix[i + 1][1];
			matrix[i][1] -= k * matrix[i + 1][0];
			matrix[i][2] = 0.0;
			rightHandSide[i] -= k * rightHandSide[i + 1];
		}

		// Only the diagonal remains, so each result is right-hand side over diagonal; in the
		// three-point case only the middle value is nonzero.
		for (int i = xMin; i <= xMax; i++) {
			firstDervs[i] = rightHandSide[i] / matrix[i][1];
		}

		return firstDervs;
	}

	/**
	 * Bound by JNI name and signature, so renaming or reordering parameters breaks the link to the
	 * library.
	 */
	static native void renderPlasma2(Bitmap resImg, int val0, int val1, float val2, float val3, int val4, float val5, float val6, int val7);
	static native void applyAdjustment(Bitmap resultImage, int[] lutR, int[] lutG, int[] lutB, int[] lutA,
									   int hueTargetCenter, int hueTargetRange, int hueMode, float saturate, float lightness, float contrast,
									   float colorn, float filterBlend, int filterMode, float vignetteInnerRadius, float vignetteOuterRadius, float vignetteBorderRadius,
									   int vignetteXcenter, int vignetteYcenter, int vignetteWidth, int vignetteHeight, float vignetteCurve);

}
