/*
 * Tint manager whose only change from its parent is the colour returned by getTintColor.
 */
package pl.dorvovio.matrix.view.controls;

import android.content.Context;

import pl.dorvovio.matrix.utils.Tools;

/**
 * {@link com.cyravia.mcm.controls.M42TintManager} with the theme colour of the matrix part of the
 * app.
 */
public class M42TintManager extends com.cyravia.mcm.controls.M42TintManager {

    protected M42TintManager(Context context) {
        super(context);
    }

    /**
     * Creates a new instance on each call; nothing is cached here.
     */
    public static M42TintManager get(Context context) {
        return new M42TintManager(context);
    }

    @Override
    protected int getTintColor() {
        // The context used here is the one kept by the parent class.
        return Tools.getThemeColor(context, 100);
    }
}
