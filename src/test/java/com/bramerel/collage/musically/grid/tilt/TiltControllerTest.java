/*
 * Tests TiltController.compose, which mixes an in-focus image with an overlay according to the
 * tilt mode. It also tests TiltView, which turns touches into focus changes in its TiltSettings.
 * Solid red and blue bitmaps make the source of each pixel plain, and touch() builds multi-pointer
 * MotionEvents by hand.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiltControllerTest {

    static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void modesShowImageInFocusAndOverlayOutside() {
        Bitmap image = solid(Color.RED), overlay = solid(Color.BLUE);
        TiltController controller = new TiltController(new TiltSettings());
        // With fresh settings the red image shows even at the corner.
        assertEquals(Color.RED, controller.compose(image, overlay).getPixel(0, 0));

        // Focus radius 30 around the centre, soft edge out to 48.
        controller.setTiltMode(TiltSettings.TiltMode.RADIAL);
        Bitmap radial = controller.compose(image, overlay);
        assertEquals(Color.RED, radial.getPixel(50, 50));
        // (50, 25) is 25 from the centre, inside radius 30; (50, 0) is 50 away, past 48; (50, 10)
        // at 40 falls in the soft edge, so both colours show there.
        assertEquals(Color.RED, radial.getPixel(50, 25));
        assertEquals(Color.BLUE, radial.getPixel(50, 0));
        assertEquals(Color.BLUE, radial.getPixel(0, 0));
        int edge = radial.getPixel(50, 10);
        assertTrue(Color.red(edge) > 20 && Color.blue(edge) > 20);

        // A horizontal band over the whole width.
        controller.setTiltMode(TiltSettings.TiltMode.LINEAR);
        Bitmap linear = controller.compose(image, overlay);
        assertEquals(Color.RED, linear.getPixel(0, 50));
        assertEquals(Color.RED, linear.getPixel(99, 25));
        assertEquals(Color.BLUE, linear.getPixel(50, 0));
        assertEquals(Color.BLUE, linear.getPixel(0, 99));
    }

    @Test
    public void dragMovesFocusAndPinchSizesIt() {
        TiltView view = new TiltView(RuntimeEnvironment.getApplication(), solid(Color.RED), solid(Color.BLUE),
                200, 200, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        // The height comes out at 100, not the 400 allowed, so the view's 100 px map directly onto
        // 0–1 fractions.
        assertEquals(100, view.getMeasuredHeight());
        view.layout(0, 0, 100, 100);
        TiltSettings settings = view.tiltController.settings;

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 70, 40);
        // Moving the finger by (+20, −10) shifts focus from the centre by 0.2 and −0.1.
        assertEquals(0.7f, settings.focusX, 1e-4);
        assertEquals(0.4f, settings.focusY, 1e-4);

        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 40, 90, 40);
        touch(view, MotionEvent.ACTION_MOVE, 60, 40, 100, 40);
        // The finger gap grows from 20 to 40 px, and 0.6 matches 0.3 (the radius 30 of the 100 px
        // image) doubled; the midpoint stays at 80, so focusX does not move.
        assertEquals(0.6f, settings.focusSize, 1e-4);
        assertEquals(0.7f, settings.focusX, 1e-4);
    }

    static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0 to count − 1 in the order of the coordinates, so each pointer's
            // index and id match.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
