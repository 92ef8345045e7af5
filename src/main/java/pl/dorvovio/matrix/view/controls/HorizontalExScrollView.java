/*
 * Scrolling view that reports its horizontal position to an EdgeListener: each scroll change
 * counts as the left edge (offset 0), the right edge (offset equal to the largest offset reached
 * through scrollTo), or in between. The right-edge mark is learned only in scrollTo, so it stays 0
 * until scrollTo moves the view. A listener must be set before any scroll, because onScrollChanged
 * calls it without a check.
 */
package pl.dorvovio.matrix.view.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalExScrollView extends HorizontalScrollView{

    public interface EdgeListener{
        void onLeftEdge();
        void onRightEdge();
        void onFlow();
    }

    private EdgeListener listener;
    /**
     * Largest horizontal offset seen after a scrollTo call; it only grows and serves as the right
     * edge.
     */
    private int rightEdgePosition;

    public HorizontalExScrollView(Context context) {
        super(context);
    }

    public HorizontalExScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalExScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The checks run in order, so while the mark is still 0, offset 0 reports only the left
        // edge. An offset above the mark, such as 120 with a mark of 100, fires no callback.
        if(l==0){
            listener.onLeftEdge();
        }else if (l== rightEdgePosition){
            listener.onRightEdge();
        }else
        if (l>0 && l< rightEdgePosition){
            listener.onFlow();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public void setEdgeListener(EdgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if(rightEdgePosition<getScrollX()) {
            rightEdgePosition = getScrollX();
        }
    }
}
