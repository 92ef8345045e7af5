/*
 * Turns the refresh spinner of a SwipeRefreshLayout on or off, ignoring a null spinner.
 */
package com.cyravia.mcm.controls;

import android.support.v4.widget.SwipeRefreshLayout;

public class SpinnerRefreshHelper {

    /**
     * Turning it on is posted to the spinner's queue. Turning it off runs at once.
     */
    public static void setProgressVisibility(final SwipeRefreshLayout spinner, final boolean visibility){
        if(spinner != null) {
            if(visibility)
            {
                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setRefreshing(visibility);
                    }
                });
            }
            else spinner.setRefreshing(visibility);
        }
    }
}
