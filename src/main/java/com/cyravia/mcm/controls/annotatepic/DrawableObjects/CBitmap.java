/*
 * Holds a picture with a target rectangle and a rotation, and draws it onto a canvas. The
 * rectangle's size is fixed at construction, while position, rotation and paint can change
 * afterwards. Each draw applies the rotation only for its own call.
 */
package com.cyravia.mcm.controls.annotatepic.DrawableObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A picture stretched over the rectangle of the given size whose top left corner is at its
 * coordinates, turned by its rotation (in degrees) about that corner.
 */
public class CBitmap implements CDrawable {
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private Paint paint;
    private int x;
    private int y;
    private int rotation;

    public CBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Bitmap filtering smooths the picture when the rectangle is larger or smaller than the
        // bitmap's pixels.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving before the rotation and restoring after keeps the turn from carrying over to
        // whatever the canvas draws next. A rotation of 90 turns the rectangle clockwise about its
        // top left corner.
        canvas.save();
        canvas.rotate(rotation, x, y);
        // A null source rectangle takes the whole bitmap, so all of it is scaled to fill the
        // target.
        canvas.drawBitmap(bitmap, null, new Rect(x, y, x + width, y + height), paint);
        canvas.restore();
    }

    @Override
    public int getXcoords() {
        return x;
    }

    @Override
    public void setXcoords(int x) {
        this.x = x;
    }

    @Override
    public int getYcoords() {
        return y;
    }

    @Override
    public void setYcoords(int y) {
        this.y = y;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
