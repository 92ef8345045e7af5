/*
 * Stand-in for com.flipboard.bottomsheet.BottomSheetLayout (Flipboard's bottomsheet library), which no registry
 * serves. A FrameLayout around the screen's content: showWithSheetView adds a sheet view that slides up from the
 * bottom to its peek height (a third of the layout for a sheet as tall as the layout, otherwise the whole sheet)
 * and dims the content; expandSheet raises it fully; dismissSheet slides it away, removes it and reports HIDDEN.
 * While a sheet shows, the layout takes every touch: a tap beside the sheet dismisses it, a vertical drag moves
 * the sheet (down only once its content is scrolled to the top) and settles it on release, and every other
 * gesture is handed on to the sheet.
 */
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BottomSheetLayout extends FrameLayout {

    public enum State {
        HIDDEN,
        PREPARING,
        PEEKED,
        EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private static final long ANIMATION_DURATION = 300;
    private static final float MAX_DIM_ALPHA = 0.7f;

    private final Set<OnSheetStateChangeListener> onSheetStateChangeListeners = new CopyOnWriteArraySet<OnSheetStateChangeListener>();
    private View dimView;
    private View sheetView;
    private State state = State.HIDDEN;
    private float sheetTranslation;
    private boolean pendingPlacement;
    private boolean expandWhenPlaced;
    private Animator currentAnimator;
    private Runnable runAfterDismiss;

    private int touchSlop;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float downSheetTranslation;
    private State downState;
    private boolean gestureInSheet;
    private boolean draggingSheet;

    /**
     * The library's BottomSheetLayout can also be built in code from a Context alone, but this
     * stub offers only this constructor, the one used when the layout is inflated from XML.
     */
    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(0);
        dimView.setVisibility(INVISIBLE);
    }

    /** The content (children from the layout file or added in code) stays below the dim view and the sheet. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int dimIndex = indexOfChild(dimView);
        if (dimIndex < 0) {
            super.addView(child, index, params);
            addDimView();
        } else {
            super.addView(child, index < 0 || index > dimIndex ? dimIndex : index, params);
        }
    }

    private void addDimView() {
        super.addView(dimView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener onSheetStateChangeListener) {
        onSheetStateChangeListeners.add(onSheetStateChangeListener);
    }

    public View getSheetView() {
        return sheetView;
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    /** Shows the view as the sheet; a sheet already showing is dismissed first. */
    public void showWithSheetView(final View view) {
        if (state != State.HIDDEN) {
            dismissSheet(new Runnable() {
                @Override
                public void run() {
                    showWithSheetView(view);
                }
            });
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams given = view.getLayoutParams();
        LayoutParams params;
        if (given instanceof LayoutParams) {
            params = (LayoutParams) given;
        } else if (given != null) {
            params = new LayoutParams(given.width, given.height, Gravity.CENTER_HORIZONTAL);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        }
        if (indexOfChild(dimView) < 0) {
            addDimView();
        }
        sheetView = view;
        sheetTranslation = 0;
        expandWhenPlaced = false;
        super.addView(view, -1, params);
        setState(State.PREPARING);
        // the sheet slides in once it has been measured and laid out
        pendingPlacement = true;
        requestLayout();
    }

    public void expandSheet() {
        if (sheetView == null) {
            return;
        }
        if (state == State.PREPARING) {
            expandWhenPlaced = true;
            return;
        }
        animateTo(getMaxSheetTranslation(), null);
        setState(State.EXPANDED);
    }

    /**
     * The library makes peekSheet public, so callers can lower an expanded sheet back to its peek
     * height. In this stub it is private, and the sheet only peeks after being shown, after a drag
     * is settled or after a cancelled drag that began peeked.
     */
    private void peekSheet() {
        if (sheetView == null) {
            return;
        }
        animateTo(getPeekSheetTranslation(), null);
        setState(State.PEEKED);
    }

    public void dismissSheet() {
        dismissSheet(null);
    }

    private void dismissSheet(Runnable runAfterDismissThis) {
        if (state == State.HIDDEN) {
            runAfterDismiss = null;
            return;
        }
        runAfterDismiss = runAfterDismissThis;
        pendingPlacement = false;
        final View dismissed = sheetView;
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                if (sheetView == dismissed) {
                    sheetView = null;
                }
                removeView(dismissed);
                dismissed.setTranslationY(0);
                sheetTranslation = 0;
                updateDim();
                setState(State.HIDDEN);
                Runnable after = runAfterDismiss;
                runAfterDismiss = null;
                if (after != null) {
                    after.run();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sheetView == null) {
            return;
        }
        if (pendingPlacement) {
            pendingPlacement = false;
            final View placed = sheetView;
            post(new Runnable() {
                @Override
                public void run() {
                    if (sheetView == placed && state == State.PREPARING) {
                        if (expandWhenPlaced) {
                            animateTo(getMaxSheetTranslation(), null);
                            setState(State.EXPANDED);
                        } else {
                            peekSheet();
                        }
                    }
                }
            });
        } else if (currentAnimator == null && !draggingSheet) {
            // the sheet or the layout changed size: keep the sheet where its state puts it
            if (state == State.PEEKED) {
                sheetTranslation = getPeekSheetTranslation();
            } else if (state == State.EXPANDED) {
                sheetTranslation = getMaxSheetTranslation();
            }
        }
        applySheetTranslation();
    }

    private boolean hasFullHeightSheet() {
        return sheetView == null || sheetView.getHeight() >= getHeight() - getPaddingTop();
    }

    private float getMaxSheetTranslation() {
        return hasFullHeightSheet() ? getHeight() - getPaddingTop() : sheetView.getHeight();
    }

    private float getPeekSheetTranslation() {
        return hasFullHeightSheet() ? getHeight() / 3f : sheetView.getHeight();
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        applySheetTranslation();
    }

    /** sheetTranslation is how far the sheet's top stands above the bottom of the layout. */
    private void applySheetTranslation() {
        if (sheetView != null) {
            sheetView.setTranslationY(getHeight() - sheetTranslation - sheetView.getTop());
        }
        updateDim();
    }

    private void updateDim() {
        float max = sheetView != null ? getMaxSheetTranslation() : 0;
        float alpha = max > 0 ? MAX_DIM_ALPHA * Math.min(1f, sheetTranslation / max) : 0;
        dimView.setAlpha(alpha);
        dimView.setVisibility(alpha > 0 ? VISIBLE : INVISIBLE);
    }

    private void animateTo(float target, final Runnable onEnd) {
        cancelCurrentAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(sheetTranslation, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(1.6f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (currentAnimator == animation) {
                    currentAnimator = null;
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        currentAnimator = animator;
        animator.start();
    }

    private void cancelCurrentAnimation() {
        Animator running = currentAnimator;
        currentAnimator = null;
        if (running != null) {
            running.cancel();
        }
    }

    private void setState(State newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        for (OnSheetStateChangeListener listener : onSheetStateChangeListeners) {
            listener.onSheetStateChanged(newState);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && sheetView != null
                && (state == State.PEEKED || state == State.EXPANDED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheetView == null || !(state == State.PEEKED || state == State.EXPANDED)) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downSheetTranslation = sheetTranslation;
            downState = state;
            draggingSheet = false;
            gestureInSheet = isInSheet(event.getX(), event.getY());
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        if (!gestureInSheet) {
            // a tap on the dimmed content beside the sheet dismisses it
            if (action == MotionEvent.ACTION_UP) {
                dismissSheet();
            }
            return true;
        }
        if (!draggingSheet && action == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            if (Math.abs(dy) > touchSlop && canDragSheet(dy, event)) {
                draggingSheet = true;
                cancelCurrentAnimation();
                dispatchToSheet(event, MotionEvent.ACTION_CANCEL);
                downY = event.getY();
                downSheetTranslation = sheetTranslation;
            }
        }
        if (draggingSheet) {
            float translation = downSheetTranslation + (downY - event.getY());
            setSheetTranslation(Math.max(0, Math.min(getMaxSheetTranslation(), translation)));
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                draggingSheet = false;
                settle(action == MotionEvent.ACTION_CANCEL);
            }
            return true;
        }
        dispatchToSheet(event, action);
        return true;
    }

    private boolean canDragSheet(float dy, MotionEvent event) {
        if (state == State.PEEKED) {
            return true;
        }
        return dy > 0 && !canScrollUp(sheetView, event.getX() - sheetView.getX(), event.getY() - sheetView.getY());
    }

    private void settle(boolean canceled) {
        float peek = getPeekSheetTranslation();
        float max = getMaxSheetTranslation();
        if (canceled) {
            if (downState == State.EXPANDED) {
                expandSheet();
            } else {
                peekSheet();
            }
            return;
        }
        if (sheetTranslation < peek - touchSlop) {
            dismissSheet();
            return;
        }
        velocityTracker.computeCurrentVelocity(1000);
        float velocityY = velocityTracker.getYVelocity();
        if (Math.abs(velocityY) >= minFlingVelocity ? velocityY < 0 : sheetTranslation > (peek + max) / 2) {
            expandSheet();
        } else {
            peekSheet();
        }
    }

    private boolean isInSheet(float x, float y) {
        return x >= sheetView.getX() && x < sheetView.getX() + sheetView.getWidth() && y >= sheetView.getY();
    }

    private void dispatchToSheet(MotionEvent event, int action) {
        MotionEvent forwarded = MotionEvent.obtain(event);
        if (action == MotionEvent.ACTION_CANCEL) {
            forwarded.setAction(MotionEvent.ACTION_CANCEL);
        }
        forwarded.offsetLocation(getScrollX() - sheetView.getX(), getScrollY() - sheetView.getY());
        sheetView.dispatchTouchEvent(forwarded);
        forwarded.recycle();
    }

    /** Whether the view under (x, y), in the view's own coordinates, or one of its parents up to view can scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                        && canScrollUp(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
