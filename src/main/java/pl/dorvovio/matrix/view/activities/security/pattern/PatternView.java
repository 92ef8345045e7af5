/*
 * Touch events feed detectAndAddHit, which maps points to dots and appends them to pattern, while
 * drawn marks which cells are taken; onDraw paints from those two structures plus the finger
 * position. A gesture runs from ACTION_DOWN, which clears the previous pattern and its Wrong
 * colour, to ACTION_UP, which hands a copy to the listener. cellSize, centerX and centerY do the
 * layout math for both hit-testing and drawing, so touches and dots always line up.
 */
package pl.dorvovio.matrix.view.activities.security.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.dorvovio.matrix.utils.Tools;

/**
 * A 3x3 grid of dots on which an unlock pattern is drawn with one finger. A dot joins the pattern
 * when the finger passes over it; passing straight over a dot to the one beyond it joins the dot in
 * between as well. When the finger is lifted the listener gets the cells in the order they were
 * joined.
 */
public class PatternView extends View {

    public static final int SIZE = 3;

    /**
     * One dot of the grid, by row and column (0 to 2 each).
     */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            // hitCell and detectAndAddHit only build cells inside the grid, so this fails only for
            // callers that pass bad coordinates.
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row and column must be 0 to " + (SIZE - 1) + ": " + row + "," + column);
            }
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell other = (Cell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            // The same 0 to 8 value that PatternUtils.patternToBytes uses, so distinct cells never
            // collide.
            return row * SIZE + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * How a finished pattern is shown: in the theme colour, or in red after a wrong pattern.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * pattern keeps the joining order, and drawn answers membership in constant time; addCell and
     * clearCells keep the two in step.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress = false;
    private float fingerX;
    private float fingerY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * The cells drawn so far, in order.
     */
    public List<Cell> getPattern() {
        // A copy, so later clearing or drawing on the view never changes a list already handed to
        // a listener.
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    public void clearPattern() {
        clearCells();
        inProgress = false;
        // Also resets the colour, so a red wrong pattern turns normal once the next gesture
        // starts.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearCells() {
        pattern.clear();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                drawn[r][c] = false;
            }
        }
    }

    private void addCell(Cell cell) {
        // A duplicate is ignored, so each dot joins at most once per gesture.
        if (!drawn[cell.getRow()][cell.getColumn()]) {
            drawn[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
        }
    }

    /**
     * Side of one cell: the grid is the largest square that fits inside the padding.
     */
    private float cellSize() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 300x400 content area gives cells of 100.
        return Math.min(contentWidth, contentHeight) / (float) SIZE;
    }

    private float centerX(int column) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the square grid along the longer side: in the 300x400 area the top offset is 50,
        // so row 0's centre is at y 100 and column 1's at x 150.
        float left = getPaddingLeft() + (contentWidth - cellSize() * SIZE) / 2f;
        return left + column * cellSize() + cellSize() / 2f;
    }

    private float centerY(int row) {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float top = getPaddingTop() + (contentHeight - cellSize() * SIZE) / 2f;
        return top + row * cellSize() + cellSize() / 2f;
    }

    /**
     * The cell whose dot is under the point, or null. A dot is hit within a third of the cell side
     * from its centre.
     */
    private Cell hitCell(float x, float y) {
        // With cells of 100 the hit radius is about 33, which leaves gaps between dots where no
        // cell is hit.
        float hitRadius = cellSize() / 3f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return new Cell(r, c);
                }
            }
        }
        return null;
    }

    /**
     * Joins the dot under the point, and first the dot passed over on the way to it when the two are
     * two steps apart on a line.
     */
    private boolean detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // Returns whether a new dot joined; sweeping back over joined dots does nothing.
        if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both steps even means the dots are two apart on a row, column or diagonal: (0,0) to
            // (2,2) adds (1,1), (0,0) to (0,2) adds (0,1), and (0,0) to (1,2) has an odd row step
            // and adds nothing. In Java -2 % 2 is 0 and -2 / 2 is -1, so reverse directions work
            // too.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = new Cell(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                // If the middle dot is already joined, addCell leaves it at its earlier place.
                addCell(middle);
            }
        }
        addCell(cell);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a fresh pattern.
                clearPattern();
                inProgress = true;
                fingerX = event.getX();
                fingerY = event.getY();
                detectAndAddHit(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The batched in-between points are tested too, so a fast swipe still joins every
                // dot it crosses.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                fingerX = event.getX();
                fingerY = event.getY();
                detectAndAddHit(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                detectAndAddHit(event.getX(), event.getY());
                // Cleared before the redraw, so the trailing line to the finger disappears.
                inProgress = false;
                invalidate();
                // A tap that hit no dot ends with an empty pattern and no callback.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without notifying the listener.
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred side of 280 dp, 560 px at density 2; resolveSize caps it by an AT_MOST spec or
        // replaces it with an EXACTLY one.
        int preferred = Math.round(280 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        int side = Math.min(width, height);
        // A side that is not fixed is made as long as the other, so the view hugs the square grid.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : side,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        int regular = getResources().getColor(R.color.m42_gray);
        int active = displayMode == DisplayMode.Wrong ? getResources().getColor(R.color.m42_red) : Tools.getThemeColor(getContext(), 100);

        // Lines are drawn before dots so the dots cover the line ends. Example with cells of 100:
        // stroke about 8.3, joined dots of radius about 14.3, the others 10.
        linePaint.setStrokeWidth(cell / 12f);
        linePaint.setColor(active);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()), centerX(to.getColumn()), centerY(to.getRow()), linePaint);
        }
        // Only during a gesture does a line run from the last joined dot to the finger.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, linePaint);
        }

        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                dotPaint.setColor(drawn[r][c] ? active : regular);
                canvas.drawCircle(centerX(c), centerY(r), drawn[r][c] ? cell / 7f : cell / 10f, dotPaint);
            }
        }
    }
}
