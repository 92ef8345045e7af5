/*
 * Reports whether the device has an active network that is both available and connected, and can
 * show an offline-mode snackbar when it does not.
 */
package pl.dorvovio.matrix.view.controls;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class NetworkConnectionHelper {

    public static boolean checkConnection(Context c, Boolean show) {
        // The ConnectivityManager comes from the activity held by ActivityMediator, not from c. c
        // is used only for the snackbar and must be an Activity when show is true.
        ConnectivityManager cm = (ConnectivityManager) ActivityMediator.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            if (show)
                Snackbar.make(((Activity) c).getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
            return false;
        }
    }

}
