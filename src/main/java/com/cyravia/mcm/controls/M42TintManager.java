/*
 * Loads a drawable and picks a three-state tint from its resource entry name: check boxes and
 * radio buttons, switch thumbs, and switch tracks each get their own colours. The tint is applied
 * to a mutated, wrapped drawable so other users of the resource keep their look. Every get makes a
 * new manager that holds only the context whose theme supplies the colours.
 */
package com.cyravia.mcm.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.cyravia.mcm.R;
import com.cyravia.mcm.utils.Tools;

/**
 * Loads drawables and tints the check box, radio button and switch drawables of AppCompat with
 * the M42 theme colour in their checked state, and with the theme's control colours otherwise.
 * Other drawables are returned as they are.
 */
public class M42TintManager {

    /**
     * Factors applied to the alpha the colour already has, so an opaque colour ends at about 30%
     * and 10% opacity.
     */
    private static final float TRACK_ALPHA = 0.3f;
    private static final float DISABLED_TRACK_ALPHA = 0.1f;

    /**
     * Order counts in states: ColorStateList takes the first matching set, so disabled wins over
     * checked, and the empty set matches any state.
     */
    private static final int[] DISABLED_STATE = {-android.R.attr.state_enabled};
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] DEFAULT_STATE = {};

    protected final Context context;

    protected M42TintManager(Context context) {
        this.context = context;
    }

    public static M42TintManager get(Context context) {
        return new M42TintManager(context);
    }

    /**
     * The colour of the checked state.
     */
    protected int getTintColor() {
        // Protected, so a subclass can change the checked colour.
        return Tools.getThemeColor(context, 100);
    }

    /**
     * The drawable with the given id, tinted when it is one of the drawables this manager knows;
     * null for id 0.
     */
    public Drawable getDrawable(int resId) {
        if (resId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        ColorStateList tint = getTintList(resId);
        if (tint != null) {
            // mutate gives this drawable its own state, so the tint does not reach drawables
            // loaded from the same resource.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTintList(drawable, tint);
        }
        return drawable;
    }

    private ColorStateList getTintList(int resId) {
        String name;
        try {
            // An id with no resource entry gives no tint, and getDrawable returns the drawable
            // untinted.
            name = context.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        int activated = getTintColor();
        // The theme's disabledAlpha, 0.5 when missing; disabled boxes, radios and thumbs use their
        // normal colour at this alpha.
        float disabledAlpha = getThemeFloat(android.R.attr.disabledAlpha, 0.5f);
        // Prefix matching covers every drawable whose name starts this way.
        if (name.startsWith("abc_btn_check") || name.startsWith("abc_btn_radio")) {
            int normal = getThemeColor(android.R.attr.colorControlNormal, Color.GRAY);
            return states(withAlpha(normal, disabledAlpha), activated, normal);
        }
        if (name.startsWith("abc_switch_thumb")) {
            int normal = getThemeColor(R.attr.colorSwitchThumbNormal, 0xFFFAFAFA);
            return states(withAlpha(normal, disabledAlpha), activated, normal);
        }
        if (name.startsWith("abc_switch_track")) {
            int foreground = getThemeColor(android.R.attr.colorForeground, Color.BLACK);
            // For opaque black the track is alpha round(255 * 0.3) = 77, and disabled round(25.5)
            // = 26.
            return states(withAlpha(foreground, DISABLED_TRACK_ALPHA), withAlpha(activated, TRACK_ALPHA),
                    withAlpha(foreground, TRACK_ALPHA));
        }
        return null;
    }

    private static ColorStateList states(int disabled, int checked, int normal) {
        return new ColorStateList(new int[][]{DISABLED_STATE, CHECKED_STATE, DEFAULT_STATE},
                new int[]{disabled, checked, normal});
    }

    private static int withAlpha(int color, float alpha) {
        // Keeps the colour channels and scales only the alpha, rounded to the nearest whole value.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    private int getThemeColor(int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            // Recycled in finally, so the TypedArray goes back even when reading fails.
            a.recycle();
        }
    }

    private float getThemeFloat(int attr, float defaultValue) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getFloat(0, defaultValue);
        } finally {
            a.recycle();
        }
    }
}
