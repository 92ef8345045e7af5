/*
 * Draws its text through a StaticLayout that is rebuilt whenever the text or alignment changes, so
 * draw only positions and paints the prepared layout. The layout's size is the drawable's
 * intrinsic size, and draw centres it in whatever bounds the host sets. Until setText or
 * setTextAlign builds a layout, nothing is drawn and the size is reported as -1.
 */
package pl.dorvovio.matrix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A drawable showing a short text (a letter, "+", "SVS") in bold, centred in its bounds, used as
 * the icon of account rows. The intrinsic size is that of the text.
 */
public class TextDrawable extends Drawable {

    private static final float DEFAULT_TEXT_SIZE_SP = 20f;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextDrawable(Context context) {
        paint.density = context.getResources().getDisplayMetrics().density;
        paint.setFakeBoldText(true);
        // The size is 20 sp converted with the display metrics, so it follows the user's font
        // scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        paint.setColor(0xFF000000);
    }

    public void setText(CharSequence text) {
        // Null becomes empty text, so measure always has something to lay out.
        this.text = text != null ? text : "";
        measure();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        if (alignment != null && this.alignment != alignment) {
            this.alignment = alignment;
            measure();
        }
    }

    private void measure() {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // Built exactly as wide as the text, so it normally stays on one line; empty text measures
        // 0 and gets a width of 1.
        layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1f, 0f, false);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the host the drawable has no intrinsic size yet.
        return layout != null ? layout.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return layout != null ? layout.getHeight() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            return;
        }
        Rect bounds = getBounds();
        canvas.save();
        // Bounds 48×48 at 0,0 and a 14×27 layout give dx 17 and dy 10.5.
        float dx = bounds.left + (bounds.width() - layout.getWidth()) / 2f;
        float dy = bounds.top + (bounds.height() - layout.getHeight()) / 2f;
        canvas.translate(dx, dy);
        layout.draw(canvas);
        canvas.restore();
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
        // Only the glyphs are painted; the rest stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
