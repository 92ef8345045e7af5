/*
 * Loads the time-tracking entries of one incident off the UI thread and hands them to the page
 * fragment that started the task. onPreExecute turns on the refresh spinner, doInBackground
 * fetches the entries and parses them, and on success onPostExecute passes the list to the
 * fragment. On a maintenance, connection or server failure the task is cancelled, and onCancelled
 * picks a message from the stored exception instead. The context is read from the fragment once,
 * at construction, and later steps use it to find views and show dialogs.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.TimeTrack;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details.TimeTrackingPageFragment;

public class GetTimeTrackForIncident extends AsyncTask<Void, Void, List<TimeTrack>> {

    private Context context;
    private String incident = null;
    private Fragment fragment;
    /**
     * Set in doInBackground before it returns and read by onCancelled, which the framework runs
     * only after doInBackground has finished, so the value is already in place when it is checked.
     */
    private Exception exception;

    public GetTimeTrackForIncident(Fragment fragment, String incident) {
        this.incident = incident;
        this.fragment = fragment;
        context = fragment.getActivity();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The spinner is looked up by id in the hosting activity's layout, not in the fragment's
        // own view.
        SpinnerRefreshHelper.setProgressVisibility((SwipeRefreshLayout) ((Activity) context)
                .findViewById(R.id.swipe_container), true);
    }

    @Override
    protected List<TimeTrack> doInBackground(Void... params) {

        ServiceDeskService client = new ServiceDeskService(context);

        List<TimeTrack> timeTracks = new ArrayList<TimeTrack>();
        Gson gson = new Gson();

        try
        {
            // When there is no connection, nothing is fetched and the task is not cancelled, so
            // onPostExecute delivers an empty list.
            if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), false))
            {
                // get time tracks of the incident
                String resString = client.getTimeTrackForIncident(incident);
                // Its return value is ignored; it runs before parsing so that a maintenance
                // response can end the run through the MaintenanceException catch below.
                MaintenanceException.isMaintenanceMode(resString);
                TimeTrack[] timeTracksParsed = gson.fromJson(resString, TimeTrack[].class);
                // If the body is the JSON null literal, fromJson returns null and the list stays
                // empty.
                if (timeTracksParsed != null)
                {
                    for (TimeTrack tt : timeTracksParsed)
                    {
                        timeTracks.add(tt);
                    }
                }
            }
        }
        catch (MaintenanceException e)
        {
            cancel(true);
            exception = e;
        }
        catch (WebConnectionException e)
        {
            exception = e;
            cancel(true);
        }
        catch (IOException e)
        {
            // Unlike the other failures, an IOException is only logged: the task is not cancelled,
            // so onPostExecute still runs and passes the empty list on.
            e.printStackTrace();
        }
        catch (ServerErrorException e)
        {
            cancel(true);
            exception = e;
        }
        return timeTracks;
    }

    @Override
    protected void onCancelled()
    {
        // The three checks are independent and at most one matches. A null exception, as after a
        // cancel from outside the task, shows nothing.
        if (exception instanceof MaintenanceException)
        {
            AlertDialogHelper.showDialog(fragment.getActivity());
        }

        if (exception instanceof WebConnectionException)
        {
            Snackbar.make(fragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string
                    .offline_mode, Snackbar
                    .LENGTH_SHORT).show();
        }

        if (exception instanceof ServerErrorException)
        {
            AlertDialogHelper.showServerErrorDialog(context);
        }

        super.onCancelled();
    }


    @Override
    protected void onPostExecute(List<TimeTrack> timeTracks) {
        ((TimeTrackingPageFragment)fragment).updateTimetrack(timeTracks);
        super.onPostExecute(timeTracks);
    }

}
