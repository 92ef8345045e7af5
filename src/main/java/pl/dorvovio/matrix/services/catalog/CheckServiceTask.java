/*
 * Checks in the background whether the server runs an old version, and passes the answer as a
 * string to the CallbackAsyncTask callbacks. doInBackground asks LoginClient for the server
 * version only when NetworkConnectionHelper reports a connection. It then screens the reply for
 * maintenance mode and error texts before isOldServerVersion parses it. A normal run yields "true"
 * or "false". AuthenticatorException and UserInfoException return null without cancelling; every
 * other caught failure cancels the task, with either null or the failure message as the result.
 */
package pl.dorvovio.matrix.services.catalog;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.UserInfoException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.logon.LoginClient;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class CheckServiceTask extends CallbackAsyncTask<Void, Void, String> {

    private Context context;

    public CheckServiceTask(Context context, Callback<String> callback, ErrorListener errorListener) {
        super(callback, errorListener);
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        LoginClient client = new LoginClient(context);
        String result = null;
        try {
            // Without a connection, result stays null, so the check below throws an Exception with
            // a null message and the generic catch returns null after cancelling.
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                result = client.getServerVersion();
            }
            // A MaintenanceException thrown from here is caught below, which cancels the task and
            // returns null.
            MaintenanceException.isMaintenanceMode(result);
            if (result == null || "Auth".equals(result) || result.contains("Check") || result.contains("credentials")) {
                throw new Exception(result);
            } else if ("check internet connection or server name".equals(result)) {
                throw new Exception(context.getResources().getString(R.string.check_internet_or_server_name));
            } else {
                boolean isOld = isOldServerVersion(result);
                if (result.contains("Auth")) {
                    exception = new AuthenticatorException();
                    cancel(true);
                }
                result = String.valueOf(isOld);
            }
        } catch (MaintenanceException e) {
            cancel(true);
            return null;
        } catch (ServerErrorException e){
            cancel(true);
            return null;
        } catch (WebConnectionException e) {
            cancel(true);
            return null;
        } catch (AuthenticatorException |UserInfoException e){
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            result = e.getMessage();
            e.printStackTrace();
            cancel(true);
        }
        return result;
    }

    private boolean isOldServerVersion(String json) throws Exception {
        String pattern = "([\"])([1-9][0-9]*)([.])([0-9]+)([.])([0-9]+)([.])([0-9]+)([\"])";
        if (!json.matches(pattern))
            throw new Exception("WRONG_SERVER_VERSION");
        String[] splitedVersionNumber = json.replace("\"", "").split("\\.");
        double[] oldVersion = {8, 1, 6};
        // Compare the version parts one by one, all except the last one
        for (int i = 0; i < splitedVersionNumber.length - 1; i++) {
            double serverVersion = Double.parseDouble(splitedVersionNumber[i]);
            if (serverVersion != oldVersion[i])
                return serverVersion > oldVersion[i] ? false : true;
        }
        return true;
    }
}
