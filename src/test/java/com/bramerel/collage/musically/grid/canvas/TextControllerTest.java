/*
 * Drives the editor's text feature end to end through DecorTestSupport. open presses the text
 * button and finds TextFragment by its tag, type fills the field and presses OK or Cancel, and
 * text reads the placed CanvasTextView children of the sticker container in order. The tests cover
 * placing, moving and saving text, keeping texts across recreation, and the order in which back
 * undoes each screen.
 */
package com.bramerel.collage.musically.grid.canvas;

import static com.bramerel.collage.musically.grid.canvas.DecorTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import frames.wildfile.photo.stickers.R;

@RunWith(RobolectricTestRunner.class)
public class TextControllerTest {
    FrameActivity activity;
    TextFragment fragment;

    void open() {
        click(activity, R.id.button_pip_text);
        fragment = (TextFragment) activity.getSupportFragmentManager().findFragmentByTag(TextController.FRAGMENT_TAG);
        assertTrue(fragment.isVisible());
    }

    void type(String text, int button) {
        fragment.editText.setText(text);
        fragment.getView().findViewById(button).performClick();
        idle();
    }

    CanvasTextView text(int index) {
        return (CanvasTextView) container(activity).getChildAt(index);
    }

    @Test
    public void typedTextGoesOnThePhotoMovesAndIsSaved() throws Exception {
        activity = launch().get();
        open();
        type("Hello", R.id.text_fragment_ok);
        assertFalse(fragment.isVisible());
        ViewGroup container = container(activity);
        assertEquals("Hello", text(0).getTextData().text);
        RectF before = screenBounds(text(0));
        // A new text is centred horizontally on the container, within one pixel.
        assertEquals(container.getWidth() / 2f, before.centerX(), 1);

        drag(activity, before.centerX(), before.centerY(), -30, 50);
        RectF after = screenBounds(text(0));
        // A drag moves the text by exactly the finger's offset. The saved file must then show the
        // white text where the screen does.
        assertEquals(before.left - 30, after.left, 0.5);
        assertEquals(before.top + 50, after.top, 0.5);
        assertSavedAsShown(activity, save(activity), after, Color.WHITE);

        // Shown again the field is empty; cancel adds nothing.
        open();
        assertEquals("", fragment.editText.getText().toString());
        type("Gone", R.id.text_fragment_cancel);
        assertFalse(fragment.isVisible());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void textsAndPlacesSurviveRecreation() throws Exception {
        ActivityController<FrameActivity> controller = launch();
        activity = controller.get();
        open();
        type("One", R.id.text_fragment_ok);
        open();
        type("Two", R.id.text_fragment_ok);
        // Both texts start at the same spot, so the drag reaches the newer, topmost one; text(0)
        // keeping its default matrix below confirms that only text(1) moved.
        RectF bounds = screenBounds(text(1));
        drag(activity, bounds.centerX(), bounds.centerY(), 40, 60);
        float[] moved = new float[9];
        text(1).getTextData().getCanvasMatrix().getValues(moved);

        // Recreation rebuilds the activity, so the texts, their order and the moved matrix must
        // all come back, each matrix value within 0.01.
        activity = controller.recreate().get();
        assertEquals(2, container(activity).getChildCount());
        assertEquals("One", text(0).getTextData().text);
        assertTrue(text(0).getTextData().hasDefaultMatrix());
        assertEquals("Two", text(1).getTextData().text);
        float[] restored = new float[9];
        text(1).getTextData().getCanvasMatrix().getValues(restored);
        assertArrayEquals(moved, restored, 0.01f);
    }

    @Test
    public void backClosesKeyboardTextScreenGalleryThenSelection() throws Exception {
        activity = launch().get();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        open();
        // Opening the text screen shows the soft keyboard.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        activity.onBackPressed();
        // The first back only hides the keyboard and clears focus; the text screen stays open.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(fragment.editText.hasFocus());
        assertTrue(fragment.isVisible());
        activity.onBackPressed();
        assertFalse(fragment.isVisible());
        // Closing the text screen with back adds no text, just like Cancel.
        assertEquals(0, container(activity).getChildCount());

        open();
        type("Hi", R.id.text_fragment_ok);
        RectF bounds = screenBounds(text(0));
        // A zero-length drag acts as a tap and selects the text.
        drag(activity, bounds.centerX(), bounds.centerY(), 0, 0);
        assertTrue(text(0).isSelected());
        click(activity, R.id.button_pip_sticker);
        StickerGalleryFragment gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("sticker_gallery_fragment");
        assertTrue(gallery.isVisible());
        // Back closes the newest layer first: the sticker gallery, then the selection, without
        // finishing the activity.
        activity.onBackPressed();
        assertFalse(gallery.isVisible());
        assertTrue(text(0).isSelected());
        activity.onBackPressed();
        assertFalse(text(0).isSelected());
        assertFalse(activity.isFinishing());
    }
}
