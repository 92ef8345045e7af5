/*
 * Wraps a path with the paint used to stroke it, plus an offset and a rotation applied at draw
 * time. The path keeps its own points, and the offset and rotation shift it without changing them.
 * Both start at zero, so a fresh path appears exactly where its points lie.
 */
package com.cyravia.mcm.controls.annotatepic.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A stroke or figure outline: a path drawn with its own paint, moved by its coordinates and
 * turned by its rotation (in degrees, about its origin).
 */
public class CPath implements CDrawable {
    private final Path path;
    private Paint paint;
    private int x;
    private int y;
    private int rotation;

    public CPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Translating first and rotating second turns the path about its own origin after the
        // shift, not about the view's corner. Swapping the two calls would move the pivot.
        canvas.translate(x, y);
        canvas.rotate(rotation);
        canvas.drawPath(path, paint);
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
