/*
 * Switch whose thumb and track drawables are loaded through M42TintManager. When inflated from
 * XML, it reads the thumb and track resource ids from the SwitchCompat styleable, using the
 * application's switchStyle attribute as the default style, and passes them back through the
 * overridden setters.
 */
package pl.dorvovio.matrix.view.controls;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;

public class M42SwitchButton extends SwitchCompat {


    M42TintManager tintManager;
    public M42SwitchButton(Context context) {
        super(context);
        tintManager = M42TintManager.get(context);
    }

    public M42SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
         tintManager = M42TintManager.get(context);

        // Reads the same attributes the superclass already applied, so its drawables are replaced
        // with tint-manager versions.
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.SwitchCompat,
                com.hsalf.logger.R.attr.switchStyle, 0);

        tintManager = M42TintManager.get(context);
        // Indices into R.styleable.SwitchCompat: thumb and track
        setThumbResource(a.getResourceId(2, 0));
        // A missing attribute yields id 0, which is passed on to the tint manager unchanged.
        setTrackResource(a.getResourceId(5, 0));
    }

    public M42SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintManager = M42TintManager.get(context);
    }

    @Override
    public void setThumbResource(int resId) {
        // Needs tintManager to be assigned, which each constructor does right after super returns.
        setThumbDrawable(tintManager.getDrawable(resId));
    }

    @Override
    public void setTrackResource(int resId) {
        setTrackDrawable(tintManager.getDrawable(resId));
    }
}
