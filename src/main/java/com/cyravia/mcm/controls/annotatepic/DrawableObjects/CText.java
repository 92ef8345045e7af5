/*
 * Keeps a string with its paint, position and rotation, and draws it as one line of text. The
 * paint is held by reference, so setting its text size through getPaint changes how the next draw
 * looks. This lets the owner resize text already placed.
 */
package com.cyravia.mcm.controls.annotatepic.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A line of text whose baseline starts at its coordinates, drawn with its own paint (colour and
 * text size) and turned by its rotation (in degrees) about that point.
 */
public class CText implements CDrawable {
    private final String text;
    private Paint paint;
    private int x;
    private int y;
    private int rotation;

    public CText(String text, Paint paint, int x, int y) {
        this.text = text;
        this.paint = paint;
        this.x = x;
        this.y = y;
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The pivot is the start of the baseline, so with the paint's default left alignment the
        // text turns about its left end. Save and restore keep the turn to this call.
        canvas.rotate(rotation, x, y);
        canvas.drawText(text, x, y, paint);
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
