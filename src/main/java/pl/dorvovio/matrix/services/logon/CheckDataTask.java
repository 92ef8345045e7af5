/*
 * Fetches user information in the background and returns the raw reply to the callback and error
 * listener held by CallbackAsyncTask. A reply containing Auth is treated as an authentication
 * failure: the inherited exception field is set and the task is cancelled.
 */
package pl.dorvovio.matrix.services.logon;

import android.accounts.AuthenticatorException;
import android.content.Context;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.UserInfoException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class CheckDataTask extends CallbackAsyncTask<Void, Void, String>
{
    private Context context;

    public CheckDataTask(Context context, CallbackAsyncTask.Callback<String> callback, CallbackAsyncTask.ErrorListener errorListener)
    {
        super(callback, errorListener);
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... arg0)
    {
        LoginClient client = new LoginClient(context);
        String serverData = null;
        try
        {
            // Without a connection no request is made, and null is returned without cancelling.
            if (NetworkConnectionHelper.checkConnection(context, false))
                serverData = client.getUserInfo();
            if(serverData!=null)
                if (serverData.contains("Auth"))
                {
                    exception = new AuthenticatorException();
                    cancel(true);
                }
            return serverData;
        } catch (WebConnectionException | ServerErrorException e)
        {
            // Cancels without setting exception, unlike the Auth case.
            cancel(true);
        } catch (AuthenticatorException|UserInfoException e)
        {
            // Only printed; the task is not cancelled and returns null.
            e.printStackTrace();
        }
        return null;
    }
}
