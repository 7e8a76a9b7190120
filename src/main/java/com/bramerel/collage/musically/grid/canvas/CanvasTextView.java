/*
 * Connects a TextData to the drawing and hit-testing done by DecorateView. Both the bounds and the
 * drawing come from TextController with one display width, so the drawn text and its touch area
 * agree.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.WindowManager;

/**
 * Shows one TextData, drawn by TextController.drawText like the saved file.
 */
public class CanvasTextView extends DecorateView {

    /**
     * This is the same object that TextController.saveInstanceState collects through getTextData,
     * so gesture changes to its canvas matrix are what gets saved.
     */
    TextData textData;
    /**
     * The display width FrameActivity passes to drawText when it saves.
     */
    int screenWidth;

    public CanvasTextView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getSize(size);
        // The width is read once here and nothing in this class updates it, so the text size stays
        // as it was first measured.
        screenWidth = size.x;
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public BaseData getData() {
        return textData;
    }

    @Override
    protected void getContentBounds(RectF bounds) {
        TextController.measureText(textData, screenWidth, bounds);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextController.drawText(canvas, textData, screenWidth);
    }
}
