/*
 * Shows or hides a SmoothProgressBar found by id in the given activity, setting its color from the
 * theme first.
 */
package pl.dorvovio.matrix.view.controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

public class ProgressBarHelper {

    /**
     * The last bar found is kept across calls, so if a lookup finds no SmoothProgressBar, the bar
     * found previously is updated instead.
     */
    static SmoothProgressBar progress;

    public static void setProgressVisibility(Context c, int resid, int visibility){

        if (c!=null){
            Activity a = (Activity)c;
            if (a != null) {
                View pr = a.findViewById(resid);
                if (pr instanceof SmoothProgressBar){
                    progress = (SmoothProgressBar) a.findViewById(resid);
                }
            }
        }
        if(progress!=null) {
            progress.setSmoothProgressDrawableColor(Tools.getThemeColor((Activity)c, 100));
            progress.setVisibility(visibility);
        }
    }
}
