/*
 * Draws one round colour sample sized to its bounds and reports its colour when tapped. Colour,
 * checked state and listener are fixed at construction. The constructor prepares the fill, border
 * and check paints once, and onDraw only computes geometry from the current size.
 */
package com.cyravia.mcm.controls.annotatepic.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * One colour of a {@link ColorPickerDialog}: a filled circle, with a check mark when it is the
 * selected colour. A tap reports its colour to the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final boolean checked;
    private final OnColorSelectedListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.checked = checked;
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setColor(color);
        // The thin ring keeps a white swatch visible on a white dialog.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(0x33000000);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(3 * density);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
        // The check mark takes the opposite brightness to the fill so it stays visible.
        checkPaint.setColor(isLight(color) ? Color.BLACK : Color.WHITE);
        setOnClickListener(this);
        // The spoken label is the colour as eight hex digits, alpha first, so 0xFFFF0000 reads
        // #FFFF0000.
        setContentDescription(String.format("#%08X", color) + (checked ? " (selected)" : ""));
    }

    private static boolean isLight(int color) {
        // Weighted brightness from 0 to 1: pure yellow gives 0.886 and counts as light, pure red
        // gives 0.299 and counts as dark. Colours under half opacity count as light whatever their
        // RGB values.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return Color.alpha(color) < 128 || luminance > 0.6;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Shrinking the radius by the border width keeps the ring inside the view's bounds.
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);
        if (checked) {
            // The check mark scales with the circle. A radius of 60 gives a unit of 24, and a mark
            // from (cx-24, cy) down to (cx-8, cy+16) and up to (cx+24, cy-16).
            float unit = radius / 2.5f;
            checkPath.reset();
            checkPath.moveTo(cx - unit, cy);
            checkPath.lineTo(cx - unit / 3, cy + unit * 2 / 3);
            checkPath.lineTo(cx + unit, cy - unit * 2 / 3);
            canvas.drawPath(checkPath, checkPaint);
        }
    }
}
