/*
 * Hosts the incident-management filter screen in a dialog-styled fragment and fetches the data it
 * needs in the background. When the dialog is created, a GetAvailableDataForIncident task runs at
 * most once per fragment instance. On success only the urgency list is kept, in a static field
 * read as FilterDialogFragment.urgencyList; on failure the network connection is checked.
 * onCreateView nests an IncidentManagementFilterFragment into the container through the child
 * fragment manager.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.supportArea.AvailableDataForIncident;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.services.support.GetAvailableDataForIncident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter.IncidentManagementFilterFragment;

public class FilterDialogFragment extends DialogFragment {
    public final static String SUPPORT_MODEL = "supportModel";
    public final static String AS_DIALOG_ATTRIBUTE = "asDialog";
    /**
     * Shared by all instances and null until the first successful download; each later success
     * replaces it.
     */
    public static List<Urgency> urgencyList = null;
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    /**
     * Stops this instance from starting a second download. The flag is not saved in any state, so
     * a recreated fragment downloads again.
     */
    private boolean downloadedOnce = false;

    public static FilterDialogFragment getInstance(Boolean asDialog){
        FilterDialogFragment f = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        dialog.setCanceledOnTouchOutside(false);
        // Runs on the thread pool, so the download is not queued behind other AsyncTasks on the
        // default serial executor.
        if(!downloadedOnce) {
            GetAvailableDataForIncident task = createDataDownloader();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        }
        // Only a true flag calls setShowsDialog; the dialog variant drops the title, the other
        // uses the normal style with a no-title-bar theme.
        if(asDialog) {
            setShowsDialog(asDialog);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        }
        else {
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_incident_management_dialog_fragment, container, false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A new filter fragment is created on each view creation and replaces whatever the
        // container held.
        IncidentManagementFilterFragment incidentManagementFilterFragment = new IncidentManagementFilterFragment();
        ft.replace(R.id.container, incidentManagementFilterFragment, "IncidentManagementFilterFragment");
        ft.commit();

        TextView doneButton = (TextView)viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));

        return viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with this tag is already attached.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relabels the back control as cancel on every resume.
        TextView backButtonTv = (TextView)viewFragment.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));
    }

    private GetAvailableDataForIncident createDataDownloader() {
        // The flag is set before the task is built, so it is already true even if the download
        // later fails.
        downloadedOnce = true;
        return new GetAvailableDataForIncident(getActivity(), new CallbackAsyncTask.Callback<AvailableDataForIncident>() {
            @Override
            public void onSuccess(AvailableDataForIncident result) {
                // Only the urgency list is taken from the result.
                FilterDialogFragment.urgencyList = result.getUrgencyList();
            }
        }, new CallbackAsyncTask.ErrorListener<AvailableDataForIncident>() {
            @Override
            public void onError(CallbackAsyncTask.ErrorTask<AvailableDataForIncident> error) {
                // A failed download leaves urgencyList unchanged and passes the connection check
                // to NetworkConnectionHelper.
                NetworkConnectionHelper.checkConnection(getActivity(), true);
            }
        });
    }
}
