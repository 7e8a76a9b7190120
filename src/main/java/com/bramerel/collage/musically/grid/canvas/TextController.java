/*
 * Finds or creates one TextFragment under FRAGMENT_TAG and connects it through TextCallback to a
 * container, so a confirmed text becomes a CanvasTextView at the container's centre. The fragment
 * is hidden and shown rather than removed, so one instance serves every use. The back-press and
 * callback paths need textFragment, which showTextFragment or restoreTextViews must set first.
 * Texts are saved as a Parcelable list of their TextData and rebuilt as views on restore. The
 * static measuring and drawing share one paint setup, so hit areas match the drawn glyphs.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shows the text screen, puts the confirmed texts on the sticker container as CanvasTextViews,
 * keeps them across recreation and draws them.
 */
public class TextController {

    /**
     * The fragment is looked up by this tag, not only through the field, so a fragment that the
     * fragment manager re-created can be found again.
     */
    static final String FRAGMENT_TAG = "text_fragment";
    static final String STATE_KEY = "canvas_text_data";

    TextFragment textFragment;

    public void showTextFragment(FragmentActivity activity, FrameLayout container, int containerId) {
        // The callback is set on both branches because a fragment kept by the manager across
        // recreation still refers to the old activity and container.
        textFragment = (TextFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (textFragment == null) {
            textFragment = new TextFragment();
            textFragment.setCallback(new TextCallback(activity, container));
            // commit runs later, so the fragment is not attached yet when this method returns.
            activity.getSupportFragmentManager().beginTransaction().add(containerId, textFragment, FRAGMENT_TAG).commit();
        } else {
            textFragment.setCallback(new TextCallback(activity, container));
            activity.getSupportFragmentManager().beginTransaction().show(textFragment).commit();
        }
    }

    class TextCallback implements TextFragment.Callback {
        FragmentActivity activity;
        FrameLayout container;

        TextCallback(FragmentActivity activity, FrameLayout container) {
            this.activity = activity;
            this.container = container;
        }

        /**
         * An empty text adds nothing.
         */
        @Override
        public void onOk(String text) {
            // A text of only spaces counts as empty. Otherwise the text is stored with its spaces
            // as typed.
            if (text.trim().length() > 0) {
                PointF center = DecorateView.getCenter(container);
                // The new view is added last, so it draws above earlier decorations and gets
                // touches before them.
                container.addView(new CanvasTextView(activity, new TextData(text, center.x, center.y)));
            }
            // The screen is hidden even when nothing was added, so OK on an empty field behaves
            // like cancel.
            activity.getSupportFragmentManager().beginTransaction().hide(textFragment).commit();
        }

        @Override
        public void onCancel() {
            activity.getSupportFragmentManager().beginTransaction().hide(textFragment).commit();
        }
    }

    boolean isShowing() {
        // isVisible is false once the fragment is hidden, so after that back presses go past the
        // text screen.
        return textFragment != null && textFragment.isVisible();
    }

    /**
     * First back check: the keyboard of a showing text screen closes.
     */
    public boolean consumeBackPress(FragmentActivity activity) {
        // hideKeyboard runs only while the screen shows. It returns false when the field had no
        // focus, which leaves the second check to close the screen.
        return isShowing() && textFragment.hideKeyboard();
    }

    /**
     * Second back check: a showing text screen closes without adding a text.
     */
    public boolean consumeFragmentBackPress(FragmentActivity activity) {
        if (isShowing()) {
            activity.getSupportFragmentManager().beginTransaction().hide(textFragment).commit();
            return true;
        }
        return false;
    }

    /**
     * Deselects every decoration of the container; true when one was selected.
     */
    public static boolean clearSelection(ViewGroup container) {
        // Every selected decoration is cleared, not just the first one found.
        boolean found = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView && child.isSelected()) {
                child.setSelected(false);
                found = true;
            }
        }
        return found;
    }

    /**
     * Rebinds a text screen the fragment manager still holds after recreation.
     */
    public void restoreTextViews(FragmentActivity activity, FrameLayout container, int containerId) {
        textFragment = (TextFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (textFragment != null) {
            textFragment.setCallback(new TextCallback(activity, container));
        }
    }

    /**
     * Stores the texts of the container under key (null: the default key).
     */
    public void saveInstanceState(Bundle outState, FrameLayout container, String key) {
        ArrayList<TextData> texts = new ArrayList<TextData>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only text views are collected, and in child order, so restored texts keep their
            // stacking and other decorations are left out.
            if (container.getChildAt(i) instanceof CanvasTextView) {
                texts.add(((CanvasTextView) container.getChildAt(i)).getTextData());
            }
        }
        outState.putParcelableArrayList(key == null ? STATE_KEY : key, texts);
    }

    /**
     * Puts the texts stored by saveInstanceState back on the container.
     */
    public void restoreInstanceState(FragmentActivity activity, Bundle savedInstanceState, FrameLayout container,
                                     int containerId, String key) {
        // A missing key gives null and adds nothing.
        ArrayList<TextData> texts = savedInstanceState.getParcelableArrayList(key == null ? STATE_KEY : key);
        if (texts != null) {
            for (TextData data : texts) {
                container.addView(new CanvasTextView(activity, data));
            }
        }
        // The fragment is rebound even when no texts were stored.
        restoreTextViews(activity, container, containerId);
    }

    /**
     * The text size is an eighth of the display width; 1080 pixels gives 135.
     */
    static Paint textPaint(int screenWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(screenWidth / 8f);
        return paint;
    }

    /**
     * Bounds of the text before its canvas matrix.
     */
    static void measureText(TextData data, int screenWidth, RectF bounds) {
        Paint paint = textPaint(screenWidth);
        // The text is measured as a single line.
        float width = paint.measureText(data.text);
        // The height is the font's ascent-to-descent span, not the glyph ink, so the box has the
        // same height for any text.
        float height = paint.descent() - paint.ascent();
        // The box is centred on (xPos, yPos), matching the CENTER alignment and the baseline shift
        // in drawText.
        bounds.set(data.xPos - width / 2, data.yPos - height / 2, data.xPos + width / 2,
                data.yPos + height / 2);
    }

    /**
     * Draws the text centred on its place; the size follows the screen width. A thin dark shadow
     * keeps the white text readable on light photos.
     */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        Paint paint = textPaint(screenWidth);
        // The shadow radius is a sixteenth of the text size (135/16 is about 8.4 pixels) with no
        // offset, so it surrounds the glyphs evenly.
        paint.setShadowLayer(paint.getTextSize() / 16f, 0, 0, Color.BLACK);
        // ascent is negative and descent positive, so subtracting their half-sum puts the middle
        // of the font box on yPos. Example: ascent -125 and descent 33 put the baseline 46 below
        // yPos.
        canvas.drawText(data.text, data.xPos, data.yPos - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
