/*
 * Draws a bitmap scaled to fit the screen under a draggable crop rectangle and converts that
 * rectangle back to bitmap pixel bounds. The constructor sizes the padding, handles and minimum
 * crop size from the smaller screen side, builds the scale matrix, and starts the four corners and
 * four side midpoints around the whole image. On touch down, onTouchEvent picks a corner, a side
 * handle (only in mode 0) or the crop interior. moveHandle or moveCrop then edit the shared corner
 * points, and updateHandles keeps the midpoints and handle rectangles in step. setMode fixes an
 * aspect ratio and refits the rectangle, and the get*Pos methods map screen offsets back through
 * scale and outputScale.
 */
package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import frames.wildfile.photo.stickers.R;

public class CropView extends View {
    /**
     * Multiplies the squared touch radius, so a touch counts as a hit within about 1.41 times
     * touchRadius of a point.
     */
    final float touchScale = 2.0f;

    Matrix matrix;
    Bitmap bitmap;
    int sourceHeight;
    int bitmapWidth, bitmapHeight;
    /**
     * Screen pixels per bitmap pixel, set in the constructor; stays 1 when there is no bitmap.
     */
    float scale = 1.0f;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int viewWidth, viewHeight;
    PointF activePoint;
    /**
     * These defaults are replaced in the constructor by values proportional to the screen.
     */
    int padding = 50;

    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int margin=25;
    /**
     * Factor from the loaded bitmap's pixels to source pixels, applied by every get*Pos method.
     */
    public int outputScale = 1;

    boolean moved = false, moving;
    float lastTouchX, lastTouchY;

    /**
     * Bounds of the displayed image on screen; corner drags and rectangle moves are clipped to
     * them.
     */
    int left=margin, top, right, bottom;

    /**
     * Width divided by height that moveHandle enforces whenever mode is not 0.
     */
    float aspectRatio = 1.0f;

    // Key values
    PointF topLeft, topRight, bottomLeft, bottomRight, cornerOrigin;
    /**
     * Displayed image size in screen pixels: the bitmap size times scale, rounded.
     */
    float scaledWidth, scaledHeight;

    // Crop mode
    int mode = 0;

    // Sides
    RectF leftHandle, topHandle, bottomHandle, rightHandle;
    /**
     * Midpoints of the crop sides; their handles are drawn and touchable only in mode 0.
     */
    PointF leftMid, topMid, rightMid, bottomMid;
    float handleHalfWidth = 15, handleHalfHeight = 10, handleCorner = 6;
    /**
     * Smallest crop width and height in screen pixels; moveHandle rejects any move that would go
     * under it.
     */
    float minSize = 70;

    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float touchRadius = 25;
    /**
     * DST_OUT erases the destination wherever it draws, which cuts the crop window out of the grey
     * overlay.
     */
    Paint clearPaint;

    Paint borderPaint;

    public CropView(Context context, String sourcePath, int screenWidth, int screenHeight, Bitmap bitmap, int outputScale) {
        super(context);

        top = left;
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);
        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);
        handlePaint.setColor(Color.WHITE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // proportion the various components to the screen resolution
        int minScreen = Math.min(screenHeight, screenWidth);
        // Example: a 1080x1920 screen gives minScreen 1080, padding 72, margin and touch radius
        // 36, minSize 180, handle half height 27, half width 36 and corner radius 21.6.
        padding = (int)((float)minScreen / 15.0f);
        // Forced even so that margin is exactly half of it; for example 71 becomes 70, giving
        // margin 35.
        if(padding % 2 == 1) {
            padding--;
        }
        margin = padding /2;
        left = margin;
        top = margin;
        touchRadius = margin;
        minSize = (float)minScreen / 6f;
        handleHalfHeight = (float)minScreen / 40f;
        handleHalfWidth = (float)minScreen / 30f;
        handleCorner = (float)minScreen / 50f;

        this.viewWidth = screenWidth;
        this.viewHeight = screenHeight;
        // With no bitmap given, the image comes from CropUtils, and the one-element arrays are
        // read back afterwards as outputScale and sourceHeight.
        if(bitmap == null) {
            // Load the source bitmap together with its scale
            int[] scale = new int[1];
            int[] sourceHeight = new int[1];
            this.bitmap = CropUtils.loadBitmap(sourcePath, CropUtils.getDirectory(context), scale, sourceHeight);
            this.outputScale = scale[0];
            this.sourceHeight = sourceHeight[0];
        } else {
            this.bitmap = bitmap;
            this.outputScale = outputScale;
        }

        // Room for the crop buttons, plus 20% extra, and for the toolbar is taken off the height
        // before fitting.
        float cropButtonSize = 1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

        // Create the matrix to scale the bitmap to the screen
        if(this.bitmap != null) {
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();
            float scaleX = (float)(screenWidth - padding) / (float)bitmapWidth;
            float scaleY = (screenHeight - padding - cropButtonSize - toolbarHeight) / (float)bitmapHeight;
            // Taking the smaller ratio makes the whole bitmap fit both ways; for example a
            // 2000-wide bitmap on a 1080 screen with padding 72 gives scaleX 1008/2000 = 0.504.
            scale = Math.min(scaleX, scaleY);

            matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Translating by margin puts the image's top-left corner at (margin, margin), which
            // matches left and top.
            matrix.postTranslate(margin, margin);

            // These locals shadow the fields, so the viewWidth and viewHeight fields keep the
            // screen size.
            int viewWidth = Math.round(bitmapWidth * scale);
            int viewHeight = Math.round(bitmapHeight * scale);

            scaledWidth = viewWidth;
            scaledHeight = viewHeight;

            // Set initial crop area

            cornerOrigin = new PointF(left, top);
            // The crop starts as the whole displayed image.
            topLeft = new PointF(left, top);
            bottomLeft = new PointF(left, top+viewHeight);
            topRight = new PointF(left+viewWidth, top);
            bottomRight = new PointF(left+viewWidth, top+viewHeight);

            right = viewWidth+left;
            // bottom adds left, which equals top here because both were set to margin.
            bottom = viewHeight+left;

            leftMid = new PointF(left, top+viewHeight/2.0f);
            rightMid = new PointF(right, top+viewHeight/2.0f);
            topMid = new PointF(left + viewWidth/2.0f, top);
            bottomMid = new PointF(left + viewWidth/2.0f, bottom);

            topHandle = new RectF(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight,
                    topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
            bottomHandle = new RectF(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight,
                    bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
            // Side handles are turned: half height along x and half width along y, so the left and
            // right handles are tall while the top and bottom ones are wide.
            leftHandle = new RectF(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth,
                    leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
            rightHandle = new RectF(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth,
                    rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
        }
    }

    /**
     * Replaces the crop with the largest rectangle of aspectRatio that fits the image, centred
     * along the spare direction. Example: a 1000x500 image, margin 36 and ratio 1 gives x from
     * 36+250=286 to 786 at full height.
     */
    private void applyAspectRatio() {
        if(topLeft == null) {
            return;
        }
        // Resets the fixed sides to the image edge first, so each branch below only has to set the
        // centred side.
        topLeft.x = margin;
        topLeft.y = margin;
        bottomLeft.x = margin;
        topRight.y = margin;

        if(scaledWidth / scaledHeight > aspectRatio) {
            // Set left and right based on top and bottom
            topLeft.x = left + (scaledWidth - Math.round(scaledHeight * aspectRatio))/2.0f;
            bottomLeft.x = topLeft.x;
            bottomLeft.y = bottom;
            bottomRight.y = bottomLeft.y;
            topRight.x = topLeft.x + scaledHeight * aspectRatio;
            bottomRight.x = topRight.x;
        } else {
            topLeft.y = top + (scaledHeight - Math.round(scaledWidth/aspectRatio))/2.0f;
            topRight.y = topLeft.y;
            bottomLeft.y = topRight.y + scaledWidth/aspectRatio;
            bottomRight.y = bottomLeft.y;
            bottomRight.x = right;
            topRight.x = bottomRight.x;
        }
        updateHandles();
    }

    /**
     * Tests the corners in a fixed order (topLeft, bottomLeft, topRight, bottomRight) and returns
     * the first one in range, so overlaps favour the earlier corner; it returns the shared PointF
     * itself because moveHandle matches points by identity.
     */
    PointF findCornerAt(float x, float y) {
        if( (x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y) < touchRadius * touchRadius * touchScale) {
            return topLeft;
        }
        if( (x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y) < touchRadius * touchRadius * touchScale) {
            return bottomLeft;
        }
        if( (x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y) < touchRadius * touchRadius * touchScale) {
            return topRight;
        }
        if( (x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y) < touchRadius * touchRadius * touchScale) {
            return bottomRight;
        }
        return null;
    }

    /**
     * Derives the midpoints and handle rectangles from the corners; it must run after any corner
     * change so that drawing and touch hits follow.
     */
    void updateHandles() {
        leftMid.x = topLeft.x;
        rightMid.x = topRight.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;

        leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2.0f;
        rightMid.y = leftMid.y;
        topMid.x = topLeft.x + (topRight.x - topLeft.x)/2.0f;
        bottomMid.x = topMid.x;

        topHandle.set(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight,
                topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
        bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight,
                bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
        leftHandle.set(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth,
                leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
        rightHandle.set(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth,
                rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
    }

    /**
     * Clips the target into the image first, using left as the top limit since both equal margin;
     * side handles then drive a corner with one axis locked, left and top moving topLeft and right
     * and bottom moving bottomRight.
     */
    void moveHandle(PointF point, float newX, float newY) {
        // Clip position to crop area
        if(newX < left) {
            newX = left;
        }
        if(newX > right) {
            newX = right;
        }
        if(newY < left) {
            newY = left;
        }
        if(newY > bottom) {
            newY = bottom;
        }

        // Process side handles
        if(point == leftMid) {
            // Dragging the left side moves topLeft in x only, with its y pinned to the current
            // value.
            point = topLeft;
            newY = topLeft.y;
        }
        else if(point == topMid) {
            point = topLeft;
            newX = topLeft.x;
        }
        else if(point == rightMid) {
            point = bottomRight;
            newY = bottomRight.y;
        }
        else if(point == bottomMid) {
            point = bottomRight;
            newX = bottomRight.x;
        }

        // Move corners and fine tune
        if(point == topLeft) {
            // With a fixed ratio, the y change is derived from the x change so the shape keeps
            // aspectRatio; for example ratio 2 with x dragged 40 to the right moves the top 20
            // down.
            if (mode != 0) {
                newY = topLeft.y + (newX - topLeft.x) / aspectRatio;
                // If that would pass the top edge, y is held at top and x is recomputed from the
                // current height times the ratio.
                if (newY < left) {
                    newY = top;
                    newX =  topRight.x - (bottomLeft.y - top) * aspectRatio;
                }
            }
            // A move that would leave the width or height under minSize is dropped entirely rather
            // than clamped.
            if(newX <= topRight.x - minSize && newY <= bottomLeft.y - minSize) {
                leftMid.x = newX;
                topLeft.x = newX;
                bottomLeft.x = newX;
                topMid.y = newY;
                topLeft.y = newY;
                topRight.y = newY;
            }
        } else if(point == bottomLeft) {
            if (mode != 0) {
                // Moving this corner left by dx lowers the bottom by dx/aspectRatio.
                newY = bottomLeft.y + (bottomLeft.x - newX) / aspectRatio;
                if (newY > bottom) {
                    newY = bottom;
                    newX = bottomRight.x - (bottom - topLeft.y) * aspectRatio;
                }
            }
            if(newX <= bottomRight.x - minSize && newY >= topLeft.y + minSize) {
                leftMid.x = newX;
                topLeft.x = newX;
                bottomLeft.x = newX;
                bottomMid.y = newY;
                bottomRight.y = newY;
                bottomLeft.y = newY;
            }
        } else if(point == topRight) {
            if (mode != 0) {
                // Moving this corner right by dx raises the top by dx/aspectRatio.
                newY = topRight.y + (topRight.x - newX) / aspectRatio;
                if (newY < top) {
                    newY = top;
                    newX = topLeft.x + (bottomRight.y - top) * aspectRatio;
                }
            }
            if(newX >= topLeft.x + minSize && newY <= bottomRight.y - minSize) {
                rightMid.x = newX;
                bottomRight.x = newX;
                topRight.x = newX;
                topMid.y = newY;
                topLeft.y = newY;
                topRight.y = newY;
            }
        } else if(point == bottomRight) {
            if (mode != 0) {
                // Moving this corner right by dx lowers the bottom by dx/aspectRatio, with the
                // bottom capped at the image edge.
                newY = bottomRight.y + (newX - bottomRight.x) / aspectRatio;
                if (newY > bottom) {
                    newY = bottom;
                    newX = bottomLeft.x + (bottom - topRight.y) * aspectRatio;
                }
            }
            if(newX >= bottomLeft.x + minSize && newY >= topRight.y + minSize) {
                rightMid.x = newX;
                bottomRight.x = newX;
                topRight.x = newX;
                bottomMid.y = newY;
                bottomLeft.y = newY;
                bottomRight.y = newY;
            }
        }

        // Recomputes the midpoints and handles even when the move was rejected or no corner
        // matched.
        updateHandles();
    }

    /**
     * Uses the same scaled-radius test as findCornerAt, applied to the side midpoints;
     * onTouchEvent consults it only in mode 0.
     */
    PointF findEdgeAt(float x, float y) {
        if( (x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y) < touchRadius * touchRadius * touchScale) {
            return leftMid;
        }
        if( (x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y) < touchRadius * touchRadius * touchScale) {
            return topMid;
        }
        if( (x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y) < touchRadius * touchRadius * touchScale) {
            return rightMid;
        }
        if( (x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y) < touchRadius * touchRadius * touchScale) {
            return bottomMid;
        }
        return null;
    }

    /**
     * The inequalities are strict, so a touch exactly on an edge does not count as inside.
     */
    boolean isInsideCrop(float x, float y) {
        return x > topLeft.x && x < bottomRight.x && y > topLeft.y && y < bottomRight.y;
    }

    /**
     * Shrinks the delta so the whole rectangle stays inside the image; for example topLeft.x at 40
     * with left 36 turns a deltaX of -10 into -4.
     */
    void moveCrop(float deltaX, float deltaY) {
        // Clip to viewable area
            if (topLeft.x + deltaX < left) {
                deltaX = left - topLeft.x;
            }
            if (topLeft.y + deltaY < left) {
                deltaY = left - topLeft.y;
            }
            if (bottomRight.x + deltaX > right) {
                deltaX = right - bottomRight.x;
            }
            if (bottomRight.y + deltaY > bottom) {
                deltaY = bottom - bottomRight.y;
            }

        topLeft.x += deltaX;
        topLeft.y += deltaY;
        bottomLeft.x += deltaX;
        bottomLeft.y += deltaY;
        topRight.x += deltaX;
        topRight.y += deltaY;
        bottomRight.x += deltaX;
        bottomRight.y += deltaY;

        updateHandles();
    }
    /**
     * Example: bottomRight.y 536, top 36, scale 0.5 and outputScale 2 give 2*round(1000) = 2000; a
     * negative result is clamped to 0.
     */
    public int getBottomPos() {
        int bottomPos = outputScale * Math.round((bottomRight.y - top) / scale);
        if(bottomPos < 0) {
            bottomPos = 0;
        }
        return bottomPos;
    }
    public int getLeftPos() {
        // Rounding happens before the multiply by outputScale, so every bound is a multiple of
        // outputScale.
        int leftPos = outputScale * Math.round((topLeft.x - left) / scale);
        if(leftPos < 0) {
            leftPos = 0;
        }
        return leftPos;
    }
    public int getRightPos() {
        int rightPos = outputScale * Math.round((bottomRight.x - left) / scale);
        if(rightPos < 0) {
            rightPos = 0;
        }
        return rightPos;
    }
    public int getTopPos() {
        int topPos = outputScale * Math.round((topLeft.y - top) / scale);
        if(topPos < 0) {
            topPos = 0;
        }
        return topPos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a bitmap no crop corners were made, so there is nothing to draw.
        if(topLeft == null) {
            return;
        }

        // Draw the bitmap
        if(this.bitmap != null && !this.bitmap.isRecycled()) {
            canvas.drawBitmap(this.bitmap, matrix, bitmapPaint);
        }

        // Draw the greyed overlay with clear crop area
        int tempLayer = canvas.saveLayer(left, top, right, bottom, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        canvas.restoreToCount(tempLayer);

        // Draw the inner grid
        float y = topLeft.y;
        float x = topLeft.x;
        float xIncrement = (topRight.x - topLeft.x)/3.0f;
        float yIncrement = (bottomLeft.y - topLeft.y)/3.0f;
        // Draws four lines each way, at the crop edges and its thirds: passes 0 and 3 use the
        // thicker border paint and passes 1 and 2 use the grid paint.
        for(int i = 0; i < 4; i++) {
            if(i == 0 || i == 3) {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, borderPaint);
            } else {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, gridPaint);
            }
            y += yIncrement;
            x += xIncrement;
        }

        // Draw corner handles
        canvas.drawCircle(topLeft.x, topLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, touchRadius, handlePaint);

        // Side handles appear only in mode 0, the only mode in which findEdgeAt is consulted.
        if(mode == 0) {
            canvas.drawRoundRect(leftHandle, handleCorner, handleCorner, handlePaint);
            canvas.drawRoundRect(topHandle, handleCorner, handleCorner, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCorner, handleCorner, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCorner, handleCorner, handlePaint);
        }
    }

    /**
     * Defines the size of the bitmap preview
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's measure result with the scaled image plus padding; for example a
        // 1008x504 scaled image with padding 72 measures 1080x576.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = Math.round(bitmapWidth * scale) + padding;
        int viewHeight = Math.round(bitmapHeight * scale) + padding;


        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap there are no corners, so touches are not consumed.
        if(topLeft == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        moved = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Corners take priority over side handles, which take priority over dragging the
                // interior; lastTouch is recorded only for interior drags.
                activePoint = findCornerAt(x, y);
                if(activePoint == null) {
                    if(mode == 0) {
                        activePoint = findEdgeAt(x, y);
                    }
                    if(activePoint == null) {
                        moving = isInsideCrop(x, y);
                        if (moving) {
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing while a point is held ends the gesture without moving anything.
                if(activePoint != null) {
                    moving = false;
                    break;
                }
                moving = false;
                // Without an active point, falls through to the move handling
            case MotionEvent.ACTION_MOVE:
                // When neither a point nor an interior drag was picked, moveHandle gets a null
                // point, matches no branch, and only runs updateHandles.
                if (activePoint != null || !moving) {
                    moved = true;
                    moveHandle(activePoint, x, y);
                } else {
                    // Interior drags move by the change since the previous event, then store the
                    // new position for the next one.
                    float xDiff = x - lastTouchX;
                    float yDiff = y - lastTouchY;
                    moveCrop(xDiff, yDiff);

                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
        }
        // Requests a redraw after every event, including events that changed nothing.
        postInvalidate();
        return true;
    }

    /**
     * An out-of-range number keeps the current mode but still reapplies that mode's ratio. Modes 1
     * to 10 set a width/height ratio (for example mode 4 gives 1.5) and refit the crop through
     * applyAspectRatio, which discards the user's current rectangle.
     */
    public void setMode(int number) {

        if(number >= 0 && number < 11) {
            mode = number;
        }

        if(mode == 0) {
            aspectRatio = 1.0f;
        }
        if(mode == 1) {
            aspectRatio = 1.0f;
        } else if(mode == 2) {
            aspectRatio = 2.0f;
        } else if(mode == 3) {
            aspectRatio = 0.5f;
        } else if(mode == 4) {
            aspectRatio = 1.5f;
        } else if(mode == 5) {
            aspectRatio = 0.666666666f;
        } else if(mode == 6) {
            aspectRatio = 1.3333333333333f;
        } else if(mode == 7) {
            aspectRatio = 0.75f;
        } else if(mode == 8) {
            aspectRatio = 0.8f;
        } else if(mode == 9) {
            aspectRatio = 0.714285714f;
        } else if(mode == 10) {
            aspectRatio = 1.777777777f;
        }

        if(mode != 0) {
            applyAspectRatio();
        }

        postInvalidate();
    }
}
