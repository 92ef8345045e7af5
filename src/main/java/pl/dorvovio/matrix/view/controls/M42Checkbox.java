/*
 * Checkbox whose button drawable is loaded through the shared M42TintManager for its context
 * rather than by the default resource lookup.
 */
package pl.dorvovio.matrix.view.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.hsalf.logger.R;

public class M42Checkbox extends AppCompatCheckBox {
    private static final int[] TINT_ATTRS = {
            android.R.attr.button
    };

    M42TintManager tintManager;
    public M42Checkbox(Context context) {
        super(context);
        tintManager = M42TintManager.get(context);
    }

    public M42Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintManager = M42TintManager.get(context);
            // Only the constructor that takes attributes forces the material check drawable. It
            // runs after tintManager is set, so the override below takes the tint-manager path.
            setButtonDrawable(R.drawable.abc_btn_check_material);
    }

    public M42Checkbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintManager = M42TintManager.get(context);
    }

    @Override
    public void setButtonDrawable(int resid) {
        // If this is called from the superclass constructor, tintManager is still null, so the
        // call falls back to the superclass lookup.
        if(tintManager!=null) {
            setButtonDrawable(tintManager.getDrawable(resid));
        } else {
            super.setButtonDrawable(resid);
        }
    }

}
