package pl.dorvovio.matrix.view.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of {@link com.cyravia.mcm.controls.SlidingTabLayout}, under the name that this
 * package's layouts and fragments use.
 */
public class SlidingTabLayout extends com.cyravia.mcm.controls.SlidingTabLayout {

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
