package pl.dorvovio.matrix.view.controls.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose first row (the first child of its content, usually a header image) moves at
 * half the scrolling speed, so the rows below slide over it.
 */
public class ParallaxScrollView extends ScrollView {

    private static final float PARALLAX_FACTOR = 0.5f;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls smoothly to the end of the content, once it is laid out, so the rows under the header
     * come into view.
     */
    public void smoothAnimate() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0) {
                    return;
                }
                int bottom = getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom();
                smoothScrollTo(0, Math.max(0, bottom - getHeight()));
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View header = getParallaxView();
        if (header != null) {
            header.setTranslationY(t * PARALLAX_FACTOR);
        }
    }

    private View getParallaxView() {
        if (getChildCount() == 0) {
            return null;
        }
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }
}
