/*
 * Turns a SwipeRefreshLayout's refreshing indicator on or off and does nothing for a null layout.
 */
package pl.dorvovio.matrix.view.controls;

import android.support.v4.widget.SwipeRefreshLayout;

public class SpinnerRefreshHelper {

    public static void setProgressVisibility(final SwipeRefreshLayout spinner, final boolean visibility){
        if(spinner!=null){
            if (visibility){
                // Turning on is posted to the view's message queue, so it runs after the current
                // pass, for example once layout has happened. Turning off applies at once.
                spinner.post(new Runnable() {
                    @Override public void run() {
                        spinner.setRefreshing(visibility);
                    }
                });
            } else {
                spinner.setRefreshing(visibility);
            }
        }
    }
}
