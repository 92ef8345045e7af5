/*
 * Keeps a strip of tab titles in step with a ViewPager. setViewPager builds one tab per page and
 * registers InternalViewPagerListener, which hands each page event to TabStrip, scrolls the strip,
 * marks the selected tab and then passes the event to the outside listener. TabStrip only stores
 * the position and offset and draws the indicator in onDraw. distributeEvenly must be set before
 * setViewPager, while text colours and the colorizer apply at once.
 */
package com.cyravia.mcm.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a {@link ViewPager}: one tab per page titled by the adapter's page title, a
 * tap selects the page, and an indicator under the selected tab follows the pager as it scrolls.
 * The strip scrolls sideways when the tabs do not fit.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * dp and sp sizes; the pixel ones are multiplied by display density, so density 2 gives
     * titleOffset 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final int titleOffset;
    private final TabStrip tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * One instance, so setViewPager can remove it from the previous pager.
     */
    private final InternalViewPagerListener internalListener = new InternalViewPagerListener();
    /**
     * Null until set; only the selected tab uses it.
     */
    private Integer selectedTextColor;
    /**
     * The text colours of a plain new TextView, taken from the first tab built and used for
     * unselected tabs.
     */
    private ColorStateList defaultTextColors;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so evenly distributed tabs share all of it.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replaces the default indicator colour (the theme's accent) with one per tab.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * With true every tab gets the same width and together they fill the strip. Takes effect on the
     * next {@link #setViewPager(ViewPager)}.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Colour of the selected tab's title; the other titles keep the default colour.
     */
    public void setTabSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabTextColors();
    }

    /**
     * The listener gets the pager's page changes; the tab strip listens to the pager itself, so
     * this is the way to follow them too.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the old pager and drops its tabs first, so a second call, or null, leaves
        // no stale tabs or listeners.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            populateTabStrip();
        }
    }

    /**
     * Bold, all-caps 12 sp centred text with 16 dp padding on every side.
     */
    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedValue outValue = new TypedValue();
        // The ripple background is set only when the theme defines selectableItemBackground.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            textView.setBackgroundResource(outValue.resourceId);
        }
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        // With no adapter the strip stays empty; adding one later needs another setViewPager.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the tab's place in the strip, so tabs must stay in page
                // order.
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            if (defaultTextColors == null) {
                defaultTextColors = tabView.getTextColors();
            }
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 gives every tab an equal share of the strip.
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
        // Indicator and selection start on the current page without waiting for a page event.
        int current = viewPager.getCurrentItem();
        tabStrip.onViewPagerPageChanged(current, 0f);
        selectTab(current);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        updateTabTextColors();
    }

    private void updateTabTextColors() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            // isSelected is the state selectTab set, so colours follow the last selectTab.
            if (selectedTextColor != null && tab.isSelected()) {
                tab.setTextColor(selectedTextColor);
            } else if (defaultTextColors != null) {
                tab.setTextColor(defaultTextColors);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Places the tab's left edge plus the offset at the strip's left; indices outside the tabs are
     * ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Leaves part of the previous tab in view, so the user sees there is more to the left.
            targetScrollX -= titleOffset;
        }
        // HorizontalScrollView clamps to its scroll range, so a negative target stays at 0 and the
        // end does not overscroll.
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, SCROLL_STATE_IDLE, so a page change before any drag moves the indicator in
         * onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount > 0 && position >= 0 && position < tabStripChildCount) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                int extraOffset = selectedTitle != null
                        ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
                scrollToTab(position, extraOffset);
            }
            // The outside listener gets every event after the strip has updated.
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragged or settling, onPageScrolled already moves the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected mark and text colour change whatever the scroll state.
            selectTab(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tab views; draws the indicator under the selected tab, moved and blended towards
     * the next tab by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {

        /**
         * Height of the bar drawn along the strip's bottom edge.
         */
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

        private final int selectedIndicatorThickness;
        private final Paint selectedIndicatorPaint = new Paint();
        private final int defaultIndicatorColor;
        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer customTabColorizer;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips its own drawing by default; without this onDraw never runs and
            // no indicator shows.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            TypedArray a = context.obtainStyledAttributes(
                    new int[]{android.R.attr.colorAccent});
            // The theme's colorAccent, dark grey when missing.
            defaultIndicatorColor = a.getColor(0, Color.DKGRAY);
            a.recycle();
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            this.customTabColorizer = customTabColorizer;
            invalidate();
        }

        /**
         * Only stores the values and asks for a redraw; onDraw does the work.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            return customTabColorizer != null
                    ? customTabColorizer.getIndicatorColor(position) : defaultIndicatorColor;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // A position past the last tab draws nothing.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = indicatorColor(selectedPosition);
                // Moves towards the next tab only mid-scroll and only when there is a next tab.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    int nextColor = indicatorColor(selectedPosition + 1);
                    if (color != nextColor) {
                        // At offset 0 the current tab's colour, at 1 the next tab's.
                        color = blendColors(nextColor, color, selectionOffset);
                    }
                    View nextTitle = getChildAt(selectedPosition + 1);
                    // Both edges move linearly: left 0, next left 200 and offset 0.25 give left
                    // 50.
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
                }
                selectedIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
            }
        }

        /**
         * Mixes two colours; a ratio of 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            // Mixes each channel and casts down; alpha is dropped, so the result is opaque, e.g.
            // red 255 and 0 at 0.5 give 127.
            float inverseRatio = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
