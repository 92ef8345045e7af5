package com.cyravia.mcm.controls;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;

import com.cyravia.mcm.R;

/**
 * A SwitchCompat whose thumb and track drawables are loaded through the M42TintManager.
 */
public class M42SwitchButton extends SwitchCompat {
    /**
     * Assigned in every constructor; the two overridden setters below read it, so it must exist
     * before any resource is applied.
     */
    M42TintManager tintManager;

    public M42SwitchButton(Context context) {
        super(context);
        tintManager = M42TintManager.get(context);
    }

    /**
     * Only this constructor re-applies thumb and track from the XML attributes, so they are loaded
     * through the tint manager rather than the default path.
     */
    public M42SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintManager = M42TintManager.get(context);
        // Load attributes
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs,
                R.styleable.SwitchCompat, R.attr.switchStyle, 0);
        tintManager = M42TintManager.get(context);
        // A missing attribute yields resource id 0, which is passed on to the tint manager as is.
        setThumbResource(a.getResourceId(R.styleable.SwitchCompat_android_thumb, 0));
        setTrackResource(a.getResourceId(R.styleable.SwitchCompat_track, 0));
    }

    /**
     * Unlike the two-argument form, this constructor does not re-apply thumb or track attributes.
     */
    public M42SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tintManager = M42TintManager.get(context);
    }

    /**
     * Sets the thumb drawable, loaded through the tint manager.
     *
     * @param resId
     */
    @Override
    public void setThumbResource(int resId) {
        setThumbDrawable(tintManager.getDrawable(resId));
    }

    /**
     * Sets the track drawable, loaded through the tint manager.
     *
     * @param resId
     */
    @Override
    public void setTrackResource(int resId) {
        setTrackDrawable(tintManager.getDrawable(resId));
    }
}
