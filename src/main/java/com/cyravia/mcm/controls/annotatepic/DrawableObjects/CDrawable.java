/*
 * Defines an object painted onto a canvas that carries its own position, paint and rotation.
 */
package com.cyravia.mcm.controls.annotatepic.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface CDrawable {
    void draw(Canvas canvas);

    int getXcoords();
    void setXcoords(int x);

    int getYcoords();
    void setYcoords(int y);

    Paint getPaint();
    void setPaint(Paint paint);

    int getRotation();
    void setRotation(int rotation);
}
