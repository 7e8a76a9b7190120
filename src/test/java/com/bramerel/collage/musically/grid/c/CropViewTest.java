/*
 * Checks CropView's crop rectangle, read back as left, top, right and bottom in image pixels,
 * through setMode and single-finger drags on an 800x600 bitmap. JUnit makes a new instance for
 * each test, so each test starts from the field's fresh full-image crop.
 */
package com.bramerel.collage.musically.grid.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {
    // 800x600 on a 1080x1920 screen: margin 36, scale 1.26, so image x maps to 36 + 1.26 x
    CropView view = new CropView(RuntimeEnvironment.getApplication(), null, 1080, 1920,
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 1);

    static float v(int px) {
        // Maps an image pixel to a view coordinate; for example, v(400) = 540 and v(300) = 414,
        // which is the image centre on screen.
        return 36 + 1.26f * px;
    }

    void drag(float x0, float y0, float x1, float y1) {
        // Down, move and up at 0, 10 and 20 ms form one complete gesture that jumps straight to
        // the end point.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    void assertCrop(int... ltrb) {
        assertArrayEquals(ltrb, new int[]{view.getLeftPos(), view.getTopPos(), view.getRightPos(), view.getBottomPos()});
    }

    @Test
    public void ratioModesCentreTheLargestCropOfThatRatio() {
        assertCrop(0, 0, 800, 600);
        view.setMode(1);
        // Mode 1 is square: a 600x600 crop centred on an 800-wide image leaves 100 on each side.
        // Mode 2 is 2:1: 800x400 centred on a 600-tall image.
        assertCrop(100, 0, 700, 600);
        view.setMode(2);
        assertCrop(0, 100, 800, 500);
        view.setMode(42); // out of range keeps 2:1
        assertCrop(0, 100, 800, 500);
    }

    @Test
    public void dragsStayOnImageKeepRatioAndMinimumSize() {
        view.setMode(1);
        // moving the crop far up-left stops at the image edge, size kept
        drag(v(400), v(300), -1000, -1000);
        assertCrop(0, 0, 600, 600);
        // a corner drag keeps the ratio
        drag(v(600), v(600), v(500), v(520));
        assertCrop(0, 0, 500, 500);
        // a drag that would leave less than the minimum size is dropped
        drag(v(500), v(500), v(50), v(50));
        assertCrop(0, 0, 500, 500);
        // in free mode a side handle moves one edge only
        view.setMode(0);
        // The drag starts on the left edge at mid height; its vertical part is ignored and only
        // left moves, by 100.
        drag(v(0), v(250), v(100), v(400));
        assertCrop(100, 0, 500, 500);
    }

    @Test
    public void withoutBitmapDrawsNothingAndTakesNoTouch() {
        view = new CropView(RuntimeEnvironment.getApplication(), "missing.jpg", 1080, 1920, null, 1);
        view.setMode(1);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
    }
}
