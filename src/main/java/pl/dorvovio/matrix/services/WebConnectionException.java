/*
 * Signals a missing network or refused credentials. The two cases are told apart only by the
 * message, which is one of the AUTH and NO_CONNECTION constants. isWebConnection is the check run
 * before a request. It depends on ActivityMediator for the Context it passes to the network
 * helper.
 */
package pl.dorvovio.matrix.services;

import android.content.Context;

import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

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
        // The null test comes first, so checkConnection is never handed a null Context.
        if (context != null && !NetworkConnectionHelper.checkConnection(context, false))
        {
            throw new WebConnectionException(NO_CONNECTION);
        }
    }
}
