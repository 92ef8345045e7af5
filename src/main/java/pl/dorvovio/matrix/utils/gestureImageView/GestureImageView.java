/*
 * Each touch event goes to a ScaleGestureDetector and then a GestureDetector: a pinch or a double
 * tap calls startZooming, and zoomBy scales the shared matrix around the focus point. A one-finger
 * drag moves the same matrix. After each change, applyMatrix puts the picture back over the view
 * and applies the matrix. The zooming flag tells whether the matrix is in charge or the base scale
 * type places the picture. resetZoom returns control to the base scale type when a picture is
 * replaced, a double tap zooms out, or a caller sets a new scale type.
 */
package pl.dorvovio.matrix.utils.gestureImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers (or a double tap) and panned with one.
 * It starts in the scale type it was given; the first gesture takes over the picture's current
 * placement as the smallest zoom, and zoom goes up to five times that. A new picture starts again
 * unzoomed.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that currentScale fills on each call.
     */
    private final float[] values = new float[9];
    private ScaleType baseScaleType = ScaleType.FIT_CENTER;
    /**
     * The scale the picture had when zooming began. zoomBy never goes below it, and anything above
     * it counts as zoomed in.
     */
    private float minScale = 1f;
    private boolean zooming = false;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The field initialisers run after the super constructor, which can call the overridden
        // setScaleType. So the type given in XML is read again here rather than left at the
        // FIT_CENTER initialiser.
        baseScaleType = super.getScaleType();
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startZooming();
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without zooming, the picture stays where the scale type put it, and the drag is
                // left unhandled.
                if (!zooming) {
                    return false;
                }
                // The distances run from the previous event to this one, so negating them moves
                // the picture with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float error at the smallest zoom. For example, with
                // minScale 0.5, a tap at scale 0.5 zooms in to 1.25 at the tap point, while a tap
                // at 0.8 resets.
                if (zooming && currentScale() > minScale * 1.01f) {
                    resetZoom();
                } else {
                    startZooming();
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is set internally through super.setScaleType. A caller's other type becomes the
        // one resetZoom returns to, and any zoom is dropped.
        if (scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
            zooming = false;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The zoom is reset before the new picture is set, so the base scale type places it.
        resetZoom();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        resetZoom();
        super.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // gestureDetector comes first in the expression so it sees every event even when the scale
        // detector already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (zooming && getParent() != null) {
            // While the picture is zoomed in, the parent may not intercept the drag. At the
            // smallest zoom it may take over, for example to scroll.
            getParent().requestDisallowInterceptTouchEvent(currentScale() > minScale * 1.01f);
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Switches to matrix placement, starting from where the scale type put the picture.
     */
    private void startZooming() {
        if (zooming || getDrawable() == null) {
            return;
        }
        // The image matrix holds where the scale type drew the picture, so zooming starts from
        // that placement without a jump.
        matrix.set(getImageMatrix());
        minScale = currentScale();
        zooming = true;
        super.setScaleType(ScaleType.MATRIX);
        applyMatrix();
    }

    private void resetZoom() {
        if (zooming) {
            zooming = false;
            matrix.reset();
            super.setScaleType(baseScaleType);
        }
    }

    private float currentScale() {
        matrix.getValues(values);
        // Only the X scale is read; zoomBy always scales both axes by the same factor.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // Example: with minScale 0.5 the range is 0.5 to 2.5. At scale 2.0 a factor of 1.5 asks
        // for 3.0, which is clamped to 2.5, so 1.25 is applied.
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
        float applied = target / scale;
        matrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the picture over the view: centred while smaller than the view, no gaps at the edges
     * while larger.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // Example: with viewWidth 1000, a 600-wide picture at left 100 gets dx 100, which puts
            // it at 200, centred.
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            // A wider picture whose left edge sits inside the view is pulled left so no gap shows.
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
