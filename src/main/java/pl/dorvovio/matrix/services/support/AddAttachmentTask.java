/*
 * Uploads a set of attachments to one incident in the background, one SupportService request per
 * attachment. onPreExecute shows the progress bar, raises the shared support loading flag and, if
 * asked, shows a snackbar. doInBackground loops over the files, and on a failure it stores the
 * exception and cancels. onCancelled then lowers the bar and flag and picks feedback from the
 * stored exception, while onPostExecute only lowers them.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

public class AddAttachmentTask extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private String incidentId;
    /**
     * Copy of the caller's list taken in the constructor, so adding or removing items in the
     * caller's list afterwards does not change what is uploaded.
     */
    List<Attachment> attachmentList;
    /**
     * Only the four-argument constructor can set this; the other leaves it false, so no snackbar
     * appears.
     */
    private boolean showToast = false;
    private Exception exception;

    public AddAttachmentTask(Activity activity, String incidentId, List<Attachment> attachmentsNew) {
        super();

        this.incidentId = incidentId;
        this.activity = activity;

        attachmentList = new ArrayList<>(attachmentsNew);
    }

    public AddAttachmentTask(Activity activity, String incidentId, List<Attachment> attachmentsNew, boolean showToast) {
        super();
        this.incidentId = incidentId;
        this.activity = activity;
        this.attachmentList = new ArrayList<>(attachmentsNew);
        this.showToast = showToast;
    }

    @Override
    protected void onPreExecute() {
        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.VISIBLE);
        DataContext.support.setLoadingOnProgress(true);
        if (showToast) {
            // Shown before any upload starts, so it announces the attempt, not its success; a
            // count of exactly one picks the singular text, any other count, zero included, the
            // plural.
            if (attachmentList.size() == 1) {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.added_attachment, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.added_attachments, Snackbar.LENGTH_SHORT).show();
            }
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        SupportService client = new SupportService(activity);
        // Only the last response survives the loop; with an empty list no request is made and the
        // empty string is returned.
        String resString = "";

        try {
            for (Attachment a : attachmentList) {
                File file = new File(a.getFilePath());
                resString = client.addAttachment(file, incidentId, file.getName(), a.getComment());
                // Each response is checked for maintenance, and a thrown MaintenanceException
                // leaves the loop at once.
                MaintenanceException.isMaintenanceMode(resString);
            }
        } catch (MaintenanceException e) {
            // A failure ends the loop, so attachments after the failing one are never sent while
            // those before it stay uploaded.
            this.cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            this.cancel(true);
            exception = e;
        } catch (IOException e) {
            this.exception = e;
            this.cancel(true);
        }
        return resString;
    }

    @Override
    protected void onCancelled() {
        ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);
        DataContext.support.setLoadingOnProgress(false);
        super.onCancelled();
        // An IOException gets no message here; the user only sees the progress bar disappear.
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(activity);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);
        DataContext.support.setLoadingOnProgress(false);
        super.onPostExecute(result);
    }

}
