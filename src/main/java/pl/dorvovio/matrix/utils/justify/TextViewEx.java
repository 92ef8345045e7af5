/*
 * Justification is done by drawing each line of the TextView's own layout in onDraw. Only the flag
 * passed to setText(text, true) turns it on. Lines that end a paragraph are drawn left-aligned.
 * drawJustified splits every other line into words and spreads the spare width evenly over the
 * gaps. If that gap would be narrower than a space, the line is drawn as it is.
 */
package pl.dorvovio.matrix.utils.justify;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can justify its text: with setText(text, true) every line that does not end a
 * paragraph is stretched to the full width by widening the gaps between its words. The line
 * breaks are the TextView's own.
 */
public class TextViewEx extends TextView {

    private boolean justify = false;

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text, justified when justify is true.
     */
    public void setText(String text, boolean justify) {
        this.justify = justify;
        super.setText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Until the first layout pass there are no lines to draw from, so the normal drawing is
        // used.
        if (!justify || layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The text is drawn straight onto the canvas, so the paint must carry the current text
        // colour and state itself.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        CharSequence text = layout.getText();
        int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        float left = getTotalPaddingLeft();
        float top = getTotalPaddingTop();

        canvas.save();
        // Clipping to the padded area, offset by the scroll, keeps text out of the padding.
        canvas.clipRect(getScrollX() + left, getScrollY() + top,
                getScrollX() + getWidth() - getTotalPaddingRight(), getScrollY() + getHeight() - getTotalPaddingBottom());
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float baseline = top + layout.getLineBaseline(i);
            // The last line and any line ending in a newline are left unstretched.
            boolean endsParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            // Trailing spaces and the newline are cut so they don't count as content.
            String content = line.replaceAll("[\\s]+$", "");
            if (endsParagraph) {
                canvas.drawText(content, left, baseline, paint);
                continue;
            }
            drawJustified(canvas, paint, content, left, baseline, width);
        }
        canvas.restore();
    }

    private void drawJustified(Canvas canvas, TextPaint paint, String line, float left, float baseline, int width) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            canvas.drawText(line, left, baseline, paint);
            return;
        }
        float wordsWidth = 0;
        for (String word : words) {
            wordsWidth += paint.measureText(word);
        }
        // Example: for width 300 and three words measuring 240 in total, each of the two gaps is
        // 30.
        float gap = (width - wordsWidth) / (words.length - 1);
        // A gap narrower than a space would cramp the words, so the line keeps its normal spacing.
        if (gap < paint.measureText(" ")) {
            canvas.drawText(line, left, baseline, paint);
            return;
        }
        float x = left;
        for (String word : words) {
            canvas.drawText(word, x, baseline, paint);
            x += paint.measureText(word) + gap;
        }
    }
}
