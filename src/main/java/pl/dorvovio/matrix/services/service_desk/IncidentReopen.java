/*
 * Reopens one or more incidents with a single ServiceDeskService call and a shared reason, in one
 * of two modes. The fragment constructor ties the task to a DialogFragment. The dialog constructor
 * ties it to a SupportReopenDialog and an activity. The task never cancels: a caught exception
 * sets failed, and onPostExecute branches on that flag. On failure it closes dialogs and shows a
 * server error dialog. On success it broadcasts list refreshes, flags support data as changed,
 * closes the details activity when that is the caller, and in fragment mode also refreshes the
 * single incident and shows a Snackbar.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.SupportSection;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.fragments.support.SupportReopenDialog;

public class IncidentReopen extends AsyncTask<Void, Void, String> {

    /**
     * Sent in one request; the fragment constructor copies the caller's array element by element,
     * while the dialog constructor keeps the caller's array.
     */
    private String[]                objectIds       = null;
    private String                  reason          = null;
    private Activity                activity        = null;
    private SupportReopenDialog     dialog          = null;
    private Fragment                parent          = null;
    /**
     * First id, used for the fragment-mode broadcasts; never set by the dialog constructor, so it
     * stays null there.
     */
    private String                  incidentId;
    /**
     * Stands in for cancellation: onPostExecute reads it to choose the failure branch.
     */
    private boolean                 failed          = false;

    /**
     * incidentIds must hold at least one id, or reading incidentIds[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public IncidentReopen(Fragment parent, String[] incidentIds, String reason) {
        this.parent = parent;
        this.objectIds = new String[incidentIds.length];
        for(int i=0;i<incidentIds.length;i++) {
            this.objectIds[i] = incidentIds[i];
        }
        this.reason = reason;
        this.incidentId = incidentIds[0];
        this.activity = parent.getActivity();
    }

    /**
     * Dialog mode: parent stays null, so onPostExecute skips the fragment-only block and uses the
     * dialog's hideProgress and dismiss.
     */
    public IncidentReopen(String[] incidentIds, String reason, SupportReopenDialog dialog, Activity context) {
        this.objectIds = incidentIds;
        this.reason = reason;
        this.activity = context;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Errors are logged and recorded, so onPostExecute skips the success handling.
        ServiceDeskService client = new ServiceDeskService(activity);

        String res = null;
        try {
            // All ids go in one call, so the task sees a single outcome for the whole batch; res
            // is returned but onPostExecute decides only by failed.
            res = client.incidentReopen(objectIds, reason);
        } catch (WebConnectionException e) {
            e.printStackTrace();
            failed = true;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } catch (ServerErrorException e) {
            e.printStackTrace();
            failed = true;
        }

        return res;
    }

    @Override
    protected void onPostExecute(String s) {
        DataContext.isInApp = true;
        // The early return after closing the dialogs skips every success broadcast and flag below.
        if(failed) {
            if(dialog != null) {
                dialog.hideProgress();
            }
            if(parent != null && ((DialogFragment) parent).getDialog() != null) {
                ((DialogFragment) parent).getDialog().dismiss();
            }
            // isFinishing keeps the error dialog from being shown on an activity that is already
            // closing.
            if(activity != null && !activity.isFinishing()) {
                AlertDialogHelper.showServerErrorDialog(activity);
            }
            super.onPostExecute(s);
            return;
        }
        // Both modes set an activity, so the list refresh is broadcast after every successful run.
        if(activity != null) {
            SupportSection.isChanged = true;
            Intent intent = new Intent("downloadList");
            activity.sendBroadcast(intent);
        }

        if(dialog != null) {
            dialog.hideProgress();
            dialog.dismiss();
        }

        DataContext.SUPPORT_CHANGE = true;
        if(activity != null) {
            // When the reopen was started from the incident details screen, that screen is closed
            // after success.
            if(activity instanceof IncidentManagementOverviewDetailsActivity) {
                activity.finish();
            }
        }
        // Only the fragment mode refreshes the single incident, the element and the dashboard, and
        // shows the Snackbar.
        if(parent != null) {
            SupportSection.isChanged = true;
            Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
            intent.putExtra("incidentId", incidentId);
            parent.getActivity().sendBroadcast(intent);
            Intent intent1 = new Intent("downloadElement");
            intent1.putExtra("downloadElementId", incidentId);
            parent.getActivity().sendBroadcast(intent1);
            Intent intent2 = new Intent("dashboard_refresh");
            parent.getActivity().sendBroadcast(intent2);
            Snackbar.make(parent.getActivity().getWindow().getDecorView().findViewById(android.R.id.content), parent.getResources().getString(R.string.incident_was_reopened), Snackbar.LENGTH_SHORT).show();
            // parent must be a DialogFragment for this cast, or it throws ClassCastException.
            if(((DialogFragment) parent).getDialog() != null) {
                ((DialogFragment) parent).getDialog().dismiss();
            }
        }
        super.onPostExecute(s);
    }
}
