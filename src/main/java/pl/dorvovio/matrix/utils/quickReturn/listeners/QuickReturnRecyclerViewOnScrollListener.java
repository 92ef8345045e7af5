/*
 * Moves a footer view with the list's vertical scroll, clamping its Y translation between 0 and a
 * configured limit. The Builder collects the view type, footer, limit and snapping flag.
 * onScrolled shifts the footer by each scroll delta. When the list comes to rest,
 * onScrollStateChanged animates a partly hidden footer to whichever end is nearer.
 */
package pl.dorvovio.matrix.utils.quickReturn.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import pl.dorvovio.matrix.utils.quickReturn.enums.QuickReturnViewType;

/**
 * Slides a footer view out of sight while the list scrolls down and back in while it scrolls up.
 * The footer moves between translation 0 (shown) and minFooterTranslation (hidden, usually its
 * height). When snappable, a footer left half way snaps to shown or hidden once scrolling stops.
 */
public class QuickReturnRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private static final long SNAP_DURATION_MS = 100;

    private final QuickReturnViewType quickReturnViewType;
    private final View footer;
    private final int minFooterTranslation;
    private final boolean isSnappable;

    private QuickReturnRecyclerViewOnScrollListener(Builder builder) {
        this.quickReturnViewType = builder.quickReturnViewType;
        this.footer = builder.footer;
        this.minFooterTranslation = builder.minFooterTranslation;
        this.isSnappable = builder.isSnappable;
    }

    private boolean movesFooter() {
        // Headers are not handled here, and without a footer there is nothing to move, so both
        // listener methods return early.
        return footer != null && quickReturnViewType != QuickReturnViewType.HEADER;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!movesFooter() || dy == 0) {
            return;
        }
        float translation = footer.getTranslationY() + dy;
        // With a limit of 120 px, a footer at 100 scrolled by 50 stops at 120, and scrolled by -30
        // goes to 70. A limit of 0 or less pins it at 0.
        translation = Math.max(0, Math.min(minFooterTranslation, translation));
        footer.setTranslationY(translation);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!movesFooter() || !isSnappable || newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        float translation = footer.getTranslationY();
        if (translation > 0 && translation < minFooterTranslation) {
            // Half the limit decides: with 120 px, a footer at 60 finishes hiding and one at 59
            // returns to 0. Footers already fully shown or fully hidden are left alone.
            float target = translation >= minFooterTranslation / 2f ? minFooterTranslation : 0;
            footer.animate().translationY(target).setDuration(SNAP_DURATION_MS).start();
        }
    }

    public static class Builder {

        private final QuickReturnViewType quickReturnViewType;
        /**
         * These defaults leave the listener inert: no footer, a limit of 0 and no snapping.
         */
        private View footer = null;
        private int minFooterTranslation = 0;
        private boolean isSnappable = false;

        public Builder(QuickReturnViewType quickReturnViewType) {
            this.quickReturnViewType = quickReturnViewType;
        }

        public Builder footer(View footer) {
            this.footer = footer;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            this.minFooterTranslation = minFooterTranslation;
            return this;
        }

        public Builder isSnappable(boolean isSnappable) {
            this.isSnappable = isSnappable;
            return this;
        }

        public QuickReturnRecyclerViewOnScrollListener build() {
            return new QuickReturnRecyclerViewOnScrollListener(this);
        }
    }
}
