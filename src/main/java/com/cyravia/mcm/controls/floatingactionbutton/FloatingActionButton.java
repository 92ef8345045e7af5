/*
 * Builds its circular background from one colour and sizes itself to 56 dp unless the layout
 * demands otherwise. The constructor takes the theme accent, sets the elevation and calls
 * updateBackground. Later colour changes rebuild the background, and pressed-state changes adjust
 * translationZ on top of the fixed elevation.
 */
package com.cyravia.mcm.controls.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round, raised button in the normal colour (the theme's accent until
 * {@link #setmColorNormal(int)} sets another) with its image (android:src) in the middle. It
 * rises and ripples while pressed.
 */
public class FloatingActionButton extends ImageButton {

    private static final int SIZE_DIPS = 56;
    private static final int ELEVATION_DIPS = 6;
    private static final int PRESSED_ELEVATION_DIPS = 12;

    private int mColorNormal;
    /**
     * 56 dp in pixels, for example 168 at density 3; onMeasure requests it.
     */
    private final int size;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        size = (int) (SIZE_DIPS * density);
        // Reads the accent from the context's theme; a theme without it gives dark grey. The array
        // must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mColorNormal = a.getColor(0, Color.DKGRAY);
        a.recycle();
        // CENTER draws the image unscaled, and zero padding keeps it in the exact middle.
        setScaleType(ScaleType.CENTER);
        setPadding(0, 0, 0, 0);
        setElevation(ELEVATION_DIPS * density);
        setTranslationZ(0);
        updateBackground();
    }

    /**
     * Sets the colour of the button's circle.
     */
    public void setmColorNormal(int color) {
        // Rebuilds the background only when the colour differs.
        if (mColorNormal != color) {
            mColorNormal = color;
            updateBackground();
        }
    }

    private void updateBackground() {
        StateListDrawable circle = new StateListDrawable();
        // A state list picks the first matching entry, so the disabled entry must come before the
        // empty set, which matches every state. The disabled circle keeps the colour at half its
        // alpha, 127 for an opaque colour.
        circle.addState(new int[]{-android.R.attr.state_enabled}, oval(withAlpha(mColorNormal, 0.5f)));
        circle.addState(new int[]{}, oval(mColorNormal));
        // The ripple is white at alpha 0x40, about a quarter opacity, drawn over the circle.
        setBackground(new RippleDrawable(ColorStateList.valueOf(0x40FFFFFF), circle, null));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Rises while pressed, as material buttons do.
        float density = getResources().getDisplayMetrics().density;
        // Pressing adds the 6 dp difference for 12 dp in total; releasing returns translationZ to
        // 0.
        setTranslationZ(isPressed() ? (PRESSED_ELEVATION_DIPS - ELEVATION_DIPS) * density : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 56 dp when there is no limit, takes the given size for an exact spec,
        // and under an upper limit takes the smaller of the two.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static int withAlpha(int color, float alpha) {
        // Scales only the alpha and keeps the colour channels.
        return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }
}
