/*
 * Draws a five-pointed star as one closed path, rebuilt on each resize and painted by draw with
 * the caller's paint. The star fits the square whose side is the smaller of width and height.
 */
package pl.dorvovio.matrix.view.controls.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * This class is used to draw the star shape.
 */
public class StarShape extends Shape {

    Path path = new Path();

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onResize(float width, float height) {
        float offsetX = width / 2;
        float minimum = Math.min(width, height);
        float cX = minimum / 2;
        float cY = minimum / 2;
        // Center the star horizontally within the available width.
        offsetX -= cX;
        // The reset is needed because each resize would otherwise add a second star to the old
        // path.
        path.reset();
        // Points are fractions of half the square side. For example, width 200 and height 100 give
        // cX 50 and offsetX 50, so this start point is (75, 42).
        path.moveTo(cX * 0.5f + offsetX, cY * 0.84f);
        path.lineTo(cX * 1.5f + offsetX, cY * 0.84f);
        path.lineTo(cX * 0.68f + offsetX, cY * 1.45f);
        path.lineTo(cX * 1.0f + offsetX, cY * 0.5f);
        path.lineTo(cX * 1.32f + offsetX, cY * 1.45f);
        path.lineTo(cX * 0.5f + offsetX, cY * 0.84f);
        path.close();
    }
}
