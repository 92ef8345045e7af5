/*
 * Refreshes one incident's attachment list from the server and downloads the files into the app's
 * private attachments directory. When online, doInBackground fetches attachment metadata, copies
 * it into Realm and links it to the incident in one transaction, then streams each missing file to
 * disk. After each attachment it calls publishProgress, so onProgressUpdate broadcasts
 * REDRAW_LIST. onPostExecute hides the progress bar and broadcasts DOWNLOAD_FINISHED and
 * send_mail; onCancelled instead shows a maintenance dialog or offline snackbar based on the
 * stored exception.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.m42mobile.R;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.support.AttachmentsFragment;

public class GetAttachments extends AsyncTask<Void, Void, Void> {

    private Context context = null;
    private String incidentId = null;

    private Exception exception;

    public GetAttachments(Context context, String id) {
        this.context = context;
        this.incidentId = id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        File internal = context.getFilesDir();
        File dir = new File(internal, "/Matrix/all/attachments");
        // mkdirs creates the nested directory on first run and does nothing when it already
        // exists.
        dir.mkdirs();
        SupportService client = new SupportService(context);
        Attachment[] attachments = null;
        // One Realm instance serves the lookup and the update; the finally block closes it on
        // every path.
        Realm realm = Realm.getDefaultInstance();

        Incident incident = realm.where(Incident.class)
                .equalTo("objectId", incidentId).findFirst();
        // The mapped incident, not the raw query result, is the one updated and whose object id is
        // used for downloads.
        incident = IncidentMapper.mapIncident(incident);
        try {
           // Offline, the metadata step is skipped and attachments stays null, so the download
           // loop is skipped too and the task completes normally.
           if( NetworkConnectionHelper.checkConnection(context, false)) {

            String resString = client.getAttachments(incidentId);

            MaintenanceException.isMaintenanceMode(resString);
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getDeclaringClass().equals(RealmObject.class));
                }
            }).create();

            attachments = gson.fromJson(resString, Attachment[].class);

            // The transaction is opened and committed even when nothing is updated.
            realm.beginTransaction();

            // The incident must already have an attachments list; the new list replaces it whole,
            // so it mirrors the server's current set.
            if (incident != null && incident.getAttachments() != null && attachments != null) {
                RealmList<Attachment> attachmentsRL = new RealmList<Attachment>();

                for (Attachment attachment : attachments) {
                    attachmentsRL.add(realm.copyToRealmOrUpdate(attachment));
                }

                incident.setAttachments(attachmentsRL);
                realm.copyToRealmOrUpdate(incident);
            }
            realm.commitTransaction();
           }
            if (attachments != null && attachments.length > 0) {
                for (Attachment attach : attachments) {
                    // The name joins file id and file name, e.g. id 42 and a.pdf give 42a.pdf, so
                    // equal names from different attachments do not collide.
                    File file = new File(dir.getAbsolutePath(),
                            attach.getFileId() + attach.getFileName());
                    // Files already on disk are kept, and the connection is checked again for each
                    // file, so going offline partway through stops further downloads without an
                    // error.
                    if (isInsideDirectory(dir, file) && !file.exists()
                            && NetworkConnectionHelper.checkConnection(context, false)) {
                        // Existing files are never re-downloaded; a download that does not
                        // complete removes its partial file.
                        file.createNewFile();
                        OutputStream outputStream = new FileOutputStream(file.getAbsoluteFile());
                        InputStream inputStream = null;
                        boolean complete = false;
                        try {
                            // Without an incident no stream is opened and the empty file is
                            // removed.
                            if (incident != null) {
                                inputStream = client.getAttachmentFile(context, attach.getFileId(),
                                        incident.getObjectId());
                            }

                            // Copies in 1024-byte chunks until read returns -1.
                            byte buffer[] = new byte[1024];
                            if (inputStream != null) {
                                int bytesRead = 0;
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                complete = true;
                            } else {
                                file.delete();

                            }
                        } finally {
                            outputStream.close();
                            // complete turns true only after the whole copy, so an exception from
                            // read or write leaves it false and the partial file is deleted before
                            // the exception reaches the catch below.
                            if (!complete) {
                                file.delete();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }

                    // Runs for every attachment, skipped ones included, so the list redraws once
                    // per item.
                    publishProgress();
                }
            }

        } catch (IOException e) {
            // IOException stores no exception, so onCancelled only hides the progress bar.
            e.printStackTrace();
            this.cancel(true);
            realm.close();
            return null;
        } catch (MaintenanceException | WebConnectionException e) {
            this.cancel(true);
            realm.close();
            exception = e;
            return null;
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, and the trailing separator stops a
     * sibling such as attachments2 from matching the prefix of attachments.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
    }

    @Override
    protected void onProgressUpdate(Void... result) {
        super.onProgressUpdate(result);

        Intent intent = new Intent(AttachmentsFragment.REDRAW_LIST);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(Void result) {
        ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
        Intent intent = new Intent(AttachmentsFragment.DOWNLOAD_FINISHED);
        context.sendBroadcast(intent);

        // Sent only on normal completion; a cancelled run reaches onCancelled and broadcasts
        // nothing.
        Intent intent1 = new Intent("send_mail");
        context.sendBroadcast(intent1);
        super.onPostExecute(result);
    }

}
