/*
 * Sends a reminder request for an order on a background thread, identified by the first string
 * passed to execute and sent along with a reason. Any caught exception or a null status cancels
 * the task, and onCancelled then shows the matching message on ActivityMediator's activity. A
 * non-null status leads to onPostExecute, which shows a success snackbar. Both end paths hide
 * progress and refresh the open-orders fragment when one was given.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceOpenOrdersFragment;

/**
 * Class that implement AsyncTask of sending remind order request
 *
 */
public class CatalogActionSetOrderRemind extends AsyncTask<String, Void, String> {

    private Context context;
    private ServiceOpenOrdersFragment fragment;
    /**
     * The initializer is always overwritten by the constructor, so the reason is whatever the
     * caller passed, null included.
     */
    private String reason = null;
    private Exception exception;

    public CatalogActionSetOrderRemind(Context context, ServiceOpenOrdersFragment fragment, String reason) {
        this.context = context;
        this.fragment = fragment;
        this.reason = reason;
    }

    /**
     * Unlike the order tasks, the input here is a string, and only params[0] is sent to
     * setOrderReminder.
     */
    protected String doInBackground(String... params) {

        CatalogActionsClient client = new CatalogActionsClient(context);
        String status = null;

        try {
            status = client.setOrderReminder(params[0], reason);
            // Only a thrown MaintenanceException matters here; the return value is dropped.
            MaintenanceException.isMaintenanceMode(status);
        } catch (MaintenanceException e) {
            cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            exception = e;
        } catch (IOException e) {
            cancel(true);
            exception = e;
        } catch (ServerErrorException e) {
            cancel(true);
            exception = e;
        }

        // After any exception from setOrderReminder, status is still null, so this line cancels
        // too. A null status with no exception cancels without any message.
        if (status == null) {
            cancel(true);
        }

        return status;
    }

    @Override
    protected void onCancelled(String s) {
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }

        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }

        if (exception instanceof ServerErrorException) {

            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }
        // The check is on context, while the indicator hidden is the one on ActivityMediator's
        // activity.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);
        }
        if (fragment != null) {
            fragment.updateData(false);
        }
        super.onCancelled(s);
    }

    @Override
    protected void onPreExecute() {
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.VISIBLE);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {

        // Success is any non-null status. The snackbar casts context to Activity, so a
        // non-Activity context fails here.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), R.string.remind_success, Snackbar.LENGTH_SHORT).show();
        }

        if (fragment != null) {
            fragment.updateData(false);
        }

        super.onPostExecute(result);
    }
}
