package pl.dorvovio.matrix.view.controls.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * This class is used to draw a triangle shape.
 */
public class TriangleShape extends Shape {

    private Path path = new Path();

    private Direction direction = null;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onResize(float width, float height) {
        // A null direction is drawn as LEFT; TOP and DOWN match neither branch and keep the
        // previous path.
        if (direction == null || direction == Direction.LEFT) {
            path.reset();
            // The path starts at the origin, so the first segment runs from (0,0) before the
            // triangle proper begins.
            path.lineTo(width - height / 2, 0);
            path.lineTo(width - height / 2, height);
            // The tip sits at mid height on the left edge; the base is height/2 from the right
            // edge, so widths below height/2 give a negative x.
            path.lineTo(0, height / 2);
            path.lineTo(width - height / 2, 0);
            path.close();
        } else if (direction == Direction.RIGHT) {
            path.reset();
            path.lineTo(width - height / 2, 0);
            // The tip sits at mid height on the right edge, a horizontal distance of height/2 from
            // the base.
            path.lineTo(width, height / 2);
            path.lineTo(width - height / 2, height);
            path.lineTo(width - height / 2, 0);
            path.close();
        }
    }

    /**
     * If direction is null then control arrow will be to the left. Directions other than
     * Direction.LEFT and Direction.RIGHT leave the path unchanged.
     *
     * @param direction Shape's arrows direction.
     * @see Direction
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
