/*
 * Stacks its child buttons in a column above a main button it creates itself, and slides them into
 * or out of that button. The constructor adds the main button first with a drawn plus sign, so
 * inflated children come after it. onMeasure adds up the visible heights plus gaps, and onLayout
 * pins the main button to the bottom and places the others upwards. While collapsed, each button
 * is offset onto the main button's centre at zero alpha. toggle flips the shared expanded flag,
 * starts the animations and then tells the listener.
 */
package com.cyravia.mcm.controls.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A column of floating action buttons that opens upwards from a main button with a plus sign. The
 * buttons declared inside it stay hidden behind the main button until a tap on it expands the
 * menu; another tap collapses it again.
 */
public class FloatingActionsMenu extends ViewGroup {

    /**
     * Length in milliseconds of every rotation, slide and fade that animateButtons starts.
     */
    private static final long ANIMATION_DURATION = 300;
    /**
     * A plus turned by 135 degrees reads as a cross while the menu is open; 0 turns it back.
     */
    private static final float EXPANDED_ROTATION = 135f;
    /**
     * Gap between stacked buttons in dp, converted to pixels once in the constructor, e.g. 16 dp
     * at density 2.0 gives 32 px.
     */
    private static final int SPACING_DIPS = 16;

    /**
     * Told when the menu opens or closes.
     */
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final FloatingActionButton mainButton;
    private final int spacing;
    /**
     * Starts false, so the menu is built collapsed; only toggle changes it, and onLayout reads it
     * to hide the buttons again after every layout.
     */
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        spacing = (int) (SPACING_DIPS * density);
        mainButton = new FloatingActionButton(context);
        // 14 dp across with 2 dp strokes, in pixels for this screen, e.g. 28 by 4 px at density
        // 2.0.
        mainButton.setImageDrawable(new PlusDrawable((int) (14 * density), (int) (2 * density)));
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawn last, so it covers the collapsed buttons and takes the touches on its spot.
        bringChildToFront(mainButton);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The state is flipped first, so animateButtons and the listener both see the new value; the
     * listener is called as the animations start, not when they end.
     */
    public void toggle() {
        expanded = !expanded;
        animateButtons();
        if (listener != null) {
            if (expanded) {
                listener.onMenuExpanded();
            } else {
                listener.onMenuCollapsed();
            }
        }
    }

    private void animateButtons() {
        mainButton.animate().rotation(expanded ? EXPANDED_ROTATION : 0f).setDuration(ANIMATION_DURATION);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mainButton) {
                continue;
            }
            // Expanded means no offset and full alpha; collapsed means sliding onto the main
            // button's centre and fading out.
            child.animate()
                    .translationY(expanded ? 0f : collapsedTranslation(child))
                    .alpha(expanded ? 1f : 0f)
                    .setDuration(ANIMATION_DURATION);
        }
    }

    /**
     * Distance from the child's centre to the main button's centre, from the last layout. E.g.
     * main top 300 and height 56 give a centre of 328, child top 156 and height 40 give 176, so
     * the result is 152 px downwards.
     */
    private float collapsedTranslation(View child) {
        return mainButton.getTop() + mainButton.getHeight() / 2f - (child.getTop() + child.getHeight() / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take neither width nor a gap; INVISIBLE ones still count.
            if (child.getVisibility() == GONE) {
                continue;
            }
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
            shown++;
        }
        // Gaps only between shown children, e.g. three 56 px buttons with 32 px spacing give 3*56
        // + 2*32 = 232 px.
        if (shown > 1) {
            height += spacing * (shown - 1);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
        // In this view's own coordinates; l, t, r and b are in the parent's.
        int bottom = b - t - getPaddingBottom();
        int mainTop = bottom - mainButton.getMeasuredHeight();
        layoutCentered(mainButton, centerX, mainTop);
        // The buttons stack upwards from the main button in their declared order, the first at the
        // top.
        int nextBottom = mainTop - spacing;
        // Walking backwards puts the last declared button just above the main button.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mainButton || child.getVisibility() == GONE) {
                continue;
            }
            int childTop = nextBottom - child.getMeasuredHeight();
            layoutCentered(child, centerX, childTop);
            nextBottom = childTop - spacing;
            // Layout puts every button back at its real spot, so a collapsed menu sets the offset
            // and zero alpha again here.
            if (!expanded) {
                child.setTranslationY(collapsedTranslation(child));
                child.setAlpha(0f);
            }
        }
    }

    /**
     * Centres horizontally only; a child wider than the menu keeps its measured width.
     */
    private static void layoutCentered(View child, int centerX, int top) {
        int left = centerX - child.getMeasuredWidth() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * The white plus sign of the main button.
     */
    private static class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;
        private final int thickness;

        PlusDrawable(int size, int thickness) {
            this.size = size;
            this.thickness = thickness;
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            float half = size / 2f;
            float halfThickness = thickness / 2f;
            // Horizontal bar, then vertical bar, both centred in the bounds whatever their size;
            // size and thickness are fixed pixels.
            canvas.drawRect(cx - half, cy - halfThickness, cx + half, cy + halfThickness, paint);
            canvas.drawRect(cx - halfThickness, cy - half, cx + halfThickness, cy + half, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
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
            // Translucent because only the strokes are painted and the rest of the bounds stays
            // clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
