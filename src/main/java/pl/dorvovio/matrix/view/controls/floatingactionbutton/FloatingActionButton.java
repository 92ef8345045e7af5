package pl.dorvovio.matrix.view.controls.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link com.cyravia.mcm.controls.floatingactionbutton.FloatingActionButton} under the name that
 * this package's layouts and fragments use.
 */
public class FloatingActionButton extends com.cyravia.mcm.controls.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
