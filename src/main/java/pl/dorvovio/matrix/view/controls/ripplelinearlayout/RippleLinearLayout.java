package pl.dorvovio.matrix.view.controls.ripplelinearlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows a circular ripple spreading from the point where it is touched. The
 * ripple only draws over the children; touches and clicks go on as in a plain LinearLayout.
 */
public class RippleLinearLayout extends LinearLayout {

    private static final long RIPPLE_DURATION = 350;
    /** Share of the ripple's run after which it starts to fade out. */
    private static final float FADE_START = 0.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int effectColor = 0x33000000;
    private float centerX;
    private float centerY;
    private float radius;
    private float maxRadius;
    private float fade = 1f;
    private ValueAnimator animator;

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the colour of the ripple; its alpha is kept, so a half transparent colour gives a half
     * transparent ripple.
     */
    public void setEffectColor(int color) {
        effectColor = color;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            startRipple(event.getX(), event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        if (animator != null) {
            animator.cancel();
        }
        centerX = x;
        centerY = y;
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                radius = maxRadius * fraction;
                fade = fraction < FADE_START ? 1f : (1f - fraction) / (1f - FADE_START);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = 0;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius > 0) {
            paint.setColor(effectColor);
            paint.setAlpha((int) (Color.alpha(effectColor) * fade));
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
