/*
 * Draws a single sticker bitmap as a decoration. Its place comes from the StickerData that getData
 * also hands to DecorateView, and the bitmap's pixel size gives the content extent.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bramerel.collage.musically.grid.canvas.BaseData;
import com.bramerel.collage.musically.grid.canvas.DecorateView;

/**
 * Shows one sticker bitmap at its data's place.
 */
public class StickerView extends DecorateView {
    public Bitmap stickerBitmap;
    /**
     * Bitmap filtering smooths the sticker when the canvas matrix scales or rotates it.
     */
    public Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    StickerData stickerData;

    public StickerView(Context context, Bitmap bitmap, StickerData data) {
        super(context);
        stickerBitmap = bitmap;
        stickerData = data;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    @Override
    public BaseData getData() {
        return stickerData;
    }

    @Override
    protected void getContentBounds(RectF bounds) {
        // The bounds are in the same unmapped space that drawContent uses; for example, place (10,
        // 20) and a 64x48 bitmap give (10, 20, 74, 68).
        bounds.set(stickerData.xPos, stickerData.yPos, stickerData.xPos + stickerBitmap.getWidth(),
                stickerData.yPos + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(stickerBitmap, stickerData.xPos, stickerData.yPos, stickerPaint);
    }
}
