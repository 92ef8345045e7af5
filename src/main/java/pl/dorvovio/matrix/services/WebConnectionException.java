package pl.dorvovio.matrix.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pl.dorvovio.matrix.view.activities.ActivityMediator;

/**
 * Thrown when a request cannot be made or is refused: no network on the device, or the server
 * rejected the credentials (message "Auth").
 */
public class WebConnectionException extends Exception
{
    public static final String AUTH = "Auth";
    public static final String NO_CONNECTION = "Check internet connection";

    public WebConnectionException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Throws when the device has no connected network. It asks through the activity currently
     * shown; with none yet the connection is assumed to be there.
     */
    public static void isWebConnection() throws WebConnectionException
    {
        Context context = ActivityMediator.getInstance().getActivity();
        if (context == null)
        {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            throw new WebConnectionException(NO_CONNECTION);
        }
    }
}
