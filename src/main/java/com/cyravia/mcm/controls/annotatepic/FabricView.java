/*
 * Turns touch events into drawable items and paints them over an optional pattern and picture. A
 * finger-down creates a path in the current tool's paint, and moves either extend it or rebuild
 * the figure. Lifting the finger moves the path into drawableList, which also clears the redo list
 * and notifies the hosting activity. Undo and redo move items between the two lists. onDraw paints
 * the pattern, the picture and the sample line, then the list inside its own layer.
 */
package com.cyravia.mcm.controls.annotatepic;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyravia.mcm.controls.annotatepic.DrawableObjects.CBitmap;
import com.cyravia.mcm.controls.annotatepic.DrawableObjects.CDrawable;
import com.cyravia.mcm.controls.annotatepic.DrawableObjects.CPath;
import com.cyravia.mcm.controls.annotatepic.DrawableObjects.CText;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas to draw on with a finger: free strokes (DRAW), arrows and rectangles (FIGURE), text
 * (TEXT) and an eraser (ERASER); NON takes no input. What is drawn is kept as a list of
 * {@link CDrawable}s that can be undone and redone. A picture set with
 * {@link #drawImage(int, int, int, int, Bitmap)} and a ruled or squared paper pattern lie
 * beneath the drawing and are not erased. An activity that implements
 * {@link OnAddNewListElement} is told when the undo or redo list gets an item.
 */
public class FabricView extends View {

    public enum Mode {
        NON, DRAW, FIGURE, TEXT, ERASER
    }

    public enum Figure {
        NON, ARROW, RECTANGLE
    }

    public interface OnAddNewListElement {
        void onDrawableListItemAdd();

        void onDrawableListForRedoItemAdd();
    }

    private static final int BACKGROUND_PLAIN = 0;
    private static final int BACKGROUND_RULED = 1;
    private static final int BACKGROUND_SQUARED = 2;
    /**
     * Gap between pattern lines in dp; drawPattern multiplies it by density, giving 64 px at
     * density 2.
     */
    private static final int PATTERN_SPACING_DIPS = 32;
    private static final int PATTERN_COLOR = 0xFFBDBDBD;
    /**
     * Stroke thickness in dp, multiplied by density whenever a stroke paint is made.
     */
    private static final float DEFAULT_SIZE = 5f;
    /**
     * Font sizes here are in sp, but fontSize itself is kept in pixels; changeFontSize converts
     * back to sp to step and clamp.
     */
    private static final float DEFAULT_FONT_SIZE_SP = 24f;
    private static final float FONT_SIZE_STEP_SP = 4f;
    private static final float MIN_FONT_SIZE_SP = 8f;
    private static final float MAX_FONT_SIZE_SP = 96f;
    /**
     * Each side line of the arrow head leaves the shaft at this angle.
     */
    private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(30);
    /**
     * Minimum movement in raw pixels, not scaled by density, before a free stroke gets a new
     * segment. Smaller moves add no curve.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    /**
     * Drawn items in paint order; the last one is what undo removes.
     */
    private final List<CDrawable> drawableList = new ArrayList<>();
    /**
     * Items taken off by undo, with the most recent last, so redo restores them in the reverse
     * order of undoing.
     */
    private final List<CDrawable> drawableListForRedo = new ArrayList<>();
    private final float density;
    private final float scaledDensity;
    private final Paint patternPaint = new Paint();
    private final Paint samplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Mode mode = Mode.DRAW;
    private Figure figure = Figure.NON;
    private int mColor = Color.BLACK;
    /**
     * The colour before the last setColor call; setMode restores it when the view leaves the
     * eraser.
     */
    private int prev_mColor = Color.BLACK;
    private float size = DEFAULT_SIZE;
    /**
     * Text size in pixels (sp times scaledDensity), used for newly placed text and for the active
     * text.
     */
    private float fontSize;
    private int mBackgroundMode = BACKGROUND_PLAIN;
    /**
     * Picture beneath the drawing. It is not in drawableList, so undo and the eraser never touch
     * it.
     */
    private CBitmap image;
    /**
     * Thickness of the preview line in dp; zero or less draws no preview.
     */
    private float sampleSize;

    /** The stroke or figure under the finger, added to the list when the finger lifts. */
    private CPath current;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    /** The text placed last in this TEXT session; touches move it and the font size applies. */
    private CText activeText;

    public FabricView(Context context) {
        this(context, null);
    }

    public FabricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        fontSize = DEFAULT_FONT_SIZE_SP * scaledDensity;
        patternPaint.setColor(PATTERN_COLOR);
        patternPaint.setStrokeWidth(density);
        samplePaint.setStyle(Paint.Style.STROKE);
        samplePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // An unfinished stroke is dropped rather than saved. The text stops following touches
        // unless the new mode is TEXT.
        if (mode != Mode.TEXT) {
            activeText = null;
        }
        current = null;
        // Leaving the eraser for another tool draws again in the colour that the eraser replaced.
        if (this.mode == Mode.ERASER && mode != Mode.ERASER) {
            mColor = prev_mColor;
        }
        this.mode = mode;
        invalidate();
    }

    public Figure getFigure() {
        return figure;
    }

    public void setFigure(Figure figure) {
        this.figure = figure;
    }

    /**
     * Colour of what is drawn from now on; the colour it replaces is kept, see
     * {@link #getPrev_mColor()}.
     */
    public void setColor(int color) {
        prev_mColor = mColor;
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * The colour that the last {@link #setColor(int)} replaced.
     */
    public int getPrev_mColor() {
        return prev_mColor;
    }

    /**
     * Thickness of strokes, figures and the eraser, in dp.
     */
    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public void increaseFontSize() {
        changeFontSize(FONT_SIZE_STEP_SP);
    }

    public void decreaseFontSize() {
        changeFontSize(-FONT_SIZE_STEP_SP);
    }

    /**
     * Works in sp so each step stays 4 sp on any screen. At scaledDensity 2, a 48 px size becomes
     * 24 sp, then 28 sp, then 56 px. The result is clamped to 8 to 96 sp, so repeated presses stop
     * at the ends. Only the active text is resized; earlier texts keep their own paints.
     */
    private void changeFontSize(float stepSp) {
        float sp = fontSize / scaledDensity + stepSp;
        sp = Math.max(MIN_FONT_SIZE_SP, Math.min(MAX_FONT_SIZE_SP, sp));
        fontSize = sp * scaledDensity;
        if (activeText != null) {
            activeText.getPaint().setTextSize(fontSize);
            invalidate();
        }
    }

    /**
     * Places the text in the middle of the canvas, in the current colour and font size; while the
     * view stays in TEXT mode a touch moves it and the font size buttons resize it.
     */
    public void setText(String text) {
        // Each text gets its own paint, so later colour or size changes do not alter text placed
        // before.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        paint.setTextSize(fontSize);
        float width = paint.measureText(text);
        // Centres the text horizontally by its measured width, with the baseline half a font size
        // below the middle. For example, a 1000 by 800 view with text 200 px wide and fontSize 48
        // puts the baseline start at (400, 424).
        activeText = new CText(text, paint, (int) ((getWidth() - width) / 2), (int) ((getHeight() + fontSize) / 2));
        addDrawable(activeText);
    }

    /**
     * 0 for a plain background, 1 for ruled lines, 2 for squares.
     */
    public void setBackgroundMode(int backgroundMode) {
        mBackgroundMode = backgroundMode;
        invalidate();
    }

    public int getmBackgroundMode() {
        return mBackgroundMode;
    }

    /**
     * The colour of the view's background, transparent when it has none.
     */
    public int getBackgroundColor() {
        Drawable background = getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
    }

    /**
     * Lays the picture, stretched to the given rectangle, beneath the drawing, replacing any
     * picture set before.
     */
    public void drawImage(int x, int y, int width, int height, Bitmap bitmap) {
        // The picture is kept apart from the undo list, so setting a new one cannot be undone.
        image = new CBitmap(bitmap, x, y, width, height);
        invalidate();
    }

    /**
     * Shows only a horizontal line of the given thickness (in dp) across the middle, as a preview.
     */
    public void drawSampleLine(float size) {
        // Passing 0 hides the preview again, since onDraw draws it only for sizes above zero.
        sampleSize = size;
        invalidate();
    }

    public void undo() {
        // Does nothing on an empty list, so extra calls change nothing.
        if (drawableList.isEmpty()) {
            return;
        }
        CDrawable last = drawableList.remove(drawableList.size() - 1);
        // Undoing the active text stops touches from moving an item that is no longer drawn. Redo
        // brings it back without making it active again.
        if (last == activeText) {
            activeText = null;
        }
        drawableListForRedo.add(last);
        invalidate();
        // The redo list just grew, so the redo callback is the one sent.
        OnAddNewListElement listener = getListener();
        if (listener != null) {
            listener.onDrawableListForRedoItemAdd();
        }
    }

    public void redo() {
        if (drawableListForRedo.isEmpty()) {
            return;
        }
        // Puts the most recently undone item back on top without clearing anything.
        drawableList.add(drawableListForRedo.remove(drawableListForRedo.size() - 1));
        invalidate();
        OnAddNewListElement listener = getListener();
        if (listener != null) {
            // Redo notifies through the same callback as adding a new item.
            listener.onDrawableListItemAdd();
        }
    }

    public int getDrawableListSize() {
        return drawableList.size();
    }

    public int getDrawableListForRedoSize() {
        return drawableListForRedo.size();
    }

    /**
     * What the view shows (background, picture and drawing) as a bitmap of its size.
     */
    public Bitmap getCanvasBitmap() {
        // Bitmap.createBitmap rejects zero sizes, so a view not yet measured still gets a 1 by 1
        // bitmap. Calling draw rather than onDraw paints the view's background too, then the
        // pattern, picture and drawing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The single path for new items from touches and setText. It keeps the list, the redo list and
     * the listener in step.
     */
    private void addDrawable(CDrawable drawable) {
        drawableList.add(drawable);
        // A new item starts a new history, so what was undone before cannot be redone.
        drawableListForRedo.clear();
        invalidate();
        OnAddNewListElement listener = getListener();
        if (listener != null) {
            listener.onDrawableListItemAdd();
        }
    }

    private OnAddNewListElement getListener() {
        // The view's context may be a ContextWrapper around the activity. The chain of base
        // contexts is walked until one implements the listener or the chain ends, in which case
        // null comes back.
        Context context = getContext();
        while (context != null) {
            if (context instanceof OnAddNewListElement) {
                return (OnAddNewListElement) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /**
     * The stroke width is fixed from size at the moment the stroke starts, so changing size later
     * leaves drawn strokes as they are. Eraser strokes get CLEAR instead of a colour, which
     * empties the pixels of the drawing layer they cross.
     */
    private Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size * density);
        if (mode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(mColor);
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches in NON mode, or on a disabled view, pass on to the views
        // beneath.
        if (mode == Mode.NON || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // startX and startY anchor figures; lastX and lastY mark where the free stroke's
                // last segment ended.
                startX = lastX = x;
                startY = lastY = y;
                if (mode == Mode.DRAW || mode == Mode.ERASER) {
                    Path path = new Path();
                    path.moveTo(x, y);
                    current = new CPath(path, newStrokePaint());
                } else if (mode == Mode.FIGURE && figure != Figure.NON) {
                    // With no figure chosen, current stays null, so moves and the lift add
                    // nothing.
                    current = new CPath(new Path(), newStrokePaint());
                } else if (mode == Mode.TEXT) {
                    // A touch in TEXT mode moves the active text to the finger at once.
                    moveActiveText(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The lift point is applied as a move first, so a figure ends exactly where the
                // finger leaves.
                onMove(x, y);
                if (current != null) {
                    if (mode != Mode.FIGURE) {
                        // Free strokes end with a straight segment to the lift point. After a tap
                        // with no movement, this joins the start to itself and the round cap shows
                        // a dot.
                        current.getPath().lineTo(x, y);
                    }
                    // current is cleared before the item joins the list, so onDraw does not draw
                    // it both as current and from the list.
                    CPath done = current;
                    current = null;
                    addDrawable(done);
                }
                // performClick runs on every lift, so click listeners and accessibility see each
                // touch as a click.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the unfinished stroke without adding it.
                current = null;
                break;
        }
        invalidate();
        // Consuming the down event is what makes the view receive the following moves and the
        // lift.
        return true;
    }

    private void onMove(float x, float y) {
        if (mode == Mode.TEXT) {
            moveActiveText(x, y);
            return;
        }
        if (current == null) {
            return;
        }
        if (mode == Mode.FIGURE) {
            Path path = current.getPath();
            // The figure is rebuilt from the start point on every move, so it shows only the
            // latest drag instead of a trail.
            path.reset();
            if (figure == Figure.RECTANGLE) {
                // min and max let the drag go in any direction. A drag from (100,100) to (40,160)
                // gives left 40, top 100, right 100 and bottom 160.
                path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y),
                        Path.Direction.CW);
            } else {
                addArrow(path, startX, startY, x, y);
            }
        } else if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
            // Curves through the midpoints give a smooth line.
            current.getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            // The curve's control point is the previous touch and its end is halfway to the new
            // one; the rest is drawn on the next move or by the lineTo on lift. Moves under 4 px
            // on both axes leave lastX and lastY unchanged, so small moves add up until they pass
            // the tolerance.
            lastX = x;
            lastY = y;
        }
    }

    /**
     * The shaft runs from start to finish, and two head lines go back from the tip, one on each
     * side. Head length is the larger of 16 dp and three stroke widths: at size 5 that is 16 dp,
     * at size 10 it is 30 dp. For a shaft pointing right (angle 0), the head ends lie 0.87 of the
     * length back from the tip and half the length above and below it.
     */
    private void addArrow(Path path, float fromX, float fromY, float toX, float toY) {
        path.moveTo(fromX, fromY);
        path.lineTo(toX, toY);
        double angle = Math.atan2(toY - fromY, toX - fromX);
        float headLength = Math.max(16 * density, size * density * 3);
        // Each head line starts with a moveTo at the tip, so it is a separate segment and not a
        // continuation of the previous line.
        path.moveTo(toX, toY);
        path.lineTo((float) (toX - headLength * Math.cos(angle - ARROW_HEAD_ANGLE)),
                (float) (toY - headLength * Math.sin(angle - ARROW_HEAD_ANGLE)));
        path.moveTo(toX, toY);
        path.lineTo((float) (toX - headLength * Math.cos(angle + ARROW_HEAD_ANGLE)),
                (float) (toY - headLength * Math.sin(angle + ARROW_HEAD_ANGLE)));
    }

    private void moveActiveText(float x, float y) {
        if (activeText != null) {
            // Centres the text horizontally on the finger, with the baseline at the finger's
            // height. It is measured at the text's current size, so after resizing the next touch
            // centres it again.
            float width = activeText.getPaint().measureText(activeText.getText());
            activeText.setXcoords((int) (x - width / 2));
            activeText.setYcoords((int) y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Later items cover earlier ones: pattern first, then the picture, the preview line and
        // finally the drawing.
        drawPattern(canvas, width, height);
        if (image != null) {
            image.draw(canvas);
        }
        if (sampleSize > 0) {
            samplePaint.setColor(mColor);
            samplePaint.setStrokeWidth(sampleSize * density);
            // Inset by the stroke width from each padding edge, which leaves room for the round
            // caps that stick out half a width past the ends.
            float pad = getPaddingLeft() + sampleSize * density;
            canvas.drawLine(pad, height / 2f, width - getPaddingRight() - sampleSize * density, height / 2f,
                    samplePaint);
        }
        // The drawing gets a layer of its own, so the eraser clears strokes but not what lies
        // beneath them.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        for (CDrawable drawable : drawableList) {
            drawable.draw(canvas);
        }
        // The stroke still under the finger is drawn last, inside the same layer, so an eraser
        // stroke already clears while it is being dragged.
        if (current != null) {
            current.draw(canvas);
        }
        // Restoring composites the layer over the pattern and picture below.
        canvas.restoreToCount(layer);
    }

    private void drawPattern(Canvas canvas, int width, int height) {
        // Any value other than 1 or 2 counts as plain.
        if (mBackgroundMode != BACKGROUND_RULED && mBackgroundMode != BACKGROUND_SQUARED) {
            return;
        }
        float spacing = PATTERN_SPACING_DIPS * density;
        // Lines start one spacing in, not at 0, and stop before the edge. At density 2 (64 px) and
        // a height of 200 px, they fall at 64, 128 and 192.
        for (float y = spacing; y < height; y += spacing) {
            canvas.drawLine(0, y, width, y, patternPaint);
        }
        // Squared adds vertical lines at the same spacing to the ruled lines.
        if (mBackgroundMode == BACKGROUND_SQUARED) {
            for (float x = spacing; x < width; x += spacing) {
                canvas.drawLine(x, 0, x, height, patternPaint);
            }
        }
    }
}
