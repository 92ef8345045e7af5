/*
 * Draws an indeterminate horizontal bar as four stroked line segments placed a quarter apart along
 * the width. Each segment is stretched by an accelerating curve, so segments grow and speed up
 * toward the right edge. The outer ProgressBar reads the theme accent colour and installs the
 * drawable as its indeterminate drawable. The drawable then drives itself: while running it
 * reschedules its own run every frame, advancing a phase that draw reads.
 */
package pl.dorvovio.matrix.utils.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

/**
 * A thin horizontal indeterminate progress bar: a few coloured sections run from left to right,
 * speeding up as they go. The bar animates while it is shown.
 */
public class SmoothProgressBar extends ProgressBar {

    private SmoothProgressDrawable drawable;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // The accent colour comes from the current theme; gray is used when the theme does not
        // define it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, Color.GRAY);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Stroke width and the gap cut from each segment's end are both 4 dp, converted to pixels
        // with the screen density.
        drawable = new SmoothProgressDrawable(color, 4 * density, 4 * density);
        setIndeterminate(true);
        setIndeterminateDrawable(drawable);
    }

    /**
     * Sets the colour of the running sections.
     */
    public void setSmoothProgressDrawableColor(int color) {
        drawable.setColor(color);
    }

    /**
     * Draws the running sections; ProgressBar starts and stops it as the bar is shown and hidden.
     */
    private static class SmoothProgressDrawable extends Drawable implements Animatable, Runnable {

        private static final int SECTIONS = 4;
        private static final long FRAME_DURATION = 16;
        private static final float SPEED = 0.01f;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Interpolator interpolator = new AccelerateInterpolator();
        private final float separatorLength;
        private boolean running;
        /**
         * Phase stays in [0, 1). Each run adds 0.01, so one full sweep takes 100 frames, about 1.6
         * s at 16 ms per frame.
         */
        private float phase;

        SmoothProgressDrawable(int color, float strokeWidth, float separatorLength) {
            this.separatorLength = separatorLength;
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            if (width <= 0) {
                return;
            }
            float y = bounds.centerY();
            float step = 1f / SECTIONS;
            for (int i = 0; i < SECTIONS; i++) {
                // Sections sit a quarter apart, so with phase 0.1 they start at positions 0.1,
                // 0.35, 0.6 and 0.85, and the picture repeats every 0.25 of phase.
                float position = (phase + i * step) % 1f;
                // The curve squares the position, so on a 400 px bar the section at 0.25 runs from
                // 25 px to 100 px minus the gap. The min cuts the last section at the right edge.
                float start = bounds.left + interpolator.getInterpolation(position) * width;
                float end = bounds.left + interpolator.getInterpolation(Math.min(1f, position + step)) * width
                        - separatorLength;
                // Near the left the curve is flat, so a section can be shorter than the gap; it is
                // skipped rather than drawn backwards.
                if (end > start) {
                    canvas.drawLine(start, y, end, y, paint);
                }
            }
        }

        @Override
        public void run() {
            phase = (phase + SPEED) % 1f;
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
            }
        }

        @Override
        public void start() {
            // Without this guard a second start would schedule a second frame chain, and the phase
            // would advance twice per frame.
            if (running) {
                return;
            }
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
        }

        @Override
        public void stop() {
            if (!running) {
                return;
            }
            running = false;
            unscheduleSelf(this);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
