/*
 * Copies a download stream into a local file on a background thread while driving the shared
 * DocumentProgress dialog, then reports the outcome to a service listener. onPreExecute sizes the
 * progress bar from the expected length. doInBackground copies in 4096-byte chunks and publishes
 * the running byte count, and onProgressUpdate forwards that count and cancels the task once the
 * dialog reports a cancel. On success a result string tagged with the action goes to onSuccess; on
 * failure or cancellation the item's Realm record is marked not downloaded and not cached before
 * onError or onCancel. The listener must be set before execution, because every outcome calls it.
 */
package com.cyravia.mcm.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFileTask extends AsyncTask<InputStream, Integer, Long> {
    private Context context;
    /**
     * Expected byte count, used as the progress maximum; zero or less switches the bar to
     * indeterminate mode.
     */
    private long totalLength;
    ServiceInterface.serviceResultListener listener;
    /**
     * Set by doInBackground when reading or writing fails, and read in onPostExecute to choose
     * between success and error.
     */
    private IOException exception;
    private String pathToSave;
    private ItemAction action;
    private Realm realm;
    private String itemId;

    public DownloadFileTask(Context context, long length, String savedPath, ItemAction action, Realm realm, String id) {
        this.totalLength = length;
        this.context = context;
        this.pathToSave = savedPath;
        this.action = action;
        this.realm = realm;
        this.itemId = id;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ServiceInterface.serviceResultListener getListener() {
        return listener;
    }

    public void setListener(ServiceInterface.serviceResultListener listener) {
        this.listener = listener;
    }

    public Realm getRealm() {
        return realm;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The context must be an Activity, since it is cast before each DocumentProgress call.
        DocumentProgress.getInstance((Activity) context);
        DocumentProgress.setProgress(values[0]);
        DocumentProgress.getInstance((Activity) context);
        // Cancelling makes the copy loop stop at its next check, and AsyncTask then runs
        // onCancelled instead of onPostExecute.
        if (DocumentProgress.isCancelProgress()) {
            this.cancel(true);
        }
    }

    @Override
    protected Long doInBackground(InputStream... params) {
        Log_OC.i("DownloadFileTask", "here");

        long actuallWeight = 0;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(pathToSave);
            byte[] buff = new byte[4096];
            int readd;
            // Only the first stream is read; the loop ends at end of stream or as soon as the task
            // is cancelled.
            while (!isCancelled() && (readd = params[0].read(buff, 0, buff.length)) != -1) {
                fileOutputStream.write(buff, 0, readd);
                actuallWeight += readd;
                // Progress is the cumulative byte count, not a percentage, so it matches the
                // maximum set from totalLength; after three full reads it is 12288.
                publishProgress((int) actuallWeight);
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            exception = e;
        } finally {
            // Both streams are closed whatever happened; a failure while closing is only printed
            // and does not set exception.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (params[0] != null)
                    params[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For multiselect downloads the dialog stays shown; every other action hides it once
            // copying ends.
            if (action.compareTo(ItemAction.MULTISELECT_DOWNLOAD) != 0) {
                DocumentProgress.getInstance((Activity) context);
                DocumentProgress.hideProgressDialog();
            }
        }


        // The result is ignored by onPostExecute, which relies on the exception field instead.
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (exception == null) {
            // The message starts as "downloadFile-" followed by the action's value; multiselect
            // also appends the item id, and copy appends the saved path and item name.
            StringBuilder success = new StringBuilder().append("downloadFile").append("-");
            if(action.equals(ItemAction.OPEN))
                success.append(ItemAction.OPEN.getValue());
            if(action.equals(ItemAction.DOWNLOAD_TO_LOCAL))
                success.append(ItemAction.DOWNLOAD_TO_LOCAL.getValue());
            if(action.equals(ItemAction.CHECK_OUT))
                success.append(ItemAction.CHECK_OUT.getValue());
            if(action.equals(ItemAction.MULTISELECT_DOWNLOAD))
                success.append(ItemAction.MULTISELECT_DOWNLOAD.getValue() + itemId);
            if(action.equals(ItemAction.DOWNLOAD_FOR_COPY))
            {
                // A fresh Realm instance replaces the constructor's one so the item can be looked
                // up by id to read its name.
                realm = Realm.getInstance(RealmConfig.getConfig(context));
                Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
                success.append(ItemAction.DOWNLOAD_FOR_COPY.getValue() + "savedPath:" + pathToSave + "itemName:" + i.getName());
            }

            listener.onSuccess(success.toString());
        } else {
            // On failure the item's download and cache flags are cleared inside one transaction,
            // so the item is not treated as available locally.
            realm = Realm.getInstance(RealmConfig.getConfig(context));
            Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
            realm.beginTransaction();
            i.getFile().setDownloaded(false);
            i.setCached(false);
            realm.commitTransaction();
            realm.close();
            listener.onError("downloadFile", exception.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {
        DocumentProgress.getInstance((Activity) context);
        // The maximum is the expected length cast to int, in the same byte units that
        // onProgressUpdate later reports.
        DocumentProgress.setMaxProgress((int) getTotalLength());
        if (getTotalLength() > 0) {
            DocumentProgress.getInstance((Activity) context);
            DocumentProgress.getProgressBar().setIndeterminate(false);
        } else {
            DocumentProgress.getInstance((Activity) context);
            DocumentProgress.getProgressBar().setIndeterminate(true);
        }
        // Only non-multiselect actions replace the dialog text with the downloading message.
        if (action.compareTo(ItemAction.MULTISELECT_DOWNLOAD) != 0) {
            DocumentProgress.getInstance((Activity) context);
            DocumentProgress.setTextView(context.getResources().getString(R.string.FileDownloading));
        }
    }

    @Override
    protected void onCancelled() {
        // On cancel the partial file is removed while the transaction clearing the item's flags is
        // open, then the listener is told.
        realm = Realm.getInstance(RealmConfig.getConfig(context));
        Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
        realm.beginTransaction();
        i.getFile().setDownloaded(false);
        i.setCached(false);
        Tools.removeFile(pathToSave);
        realm.commitTransaction();
        realm.close();
        listener.onCancel();
    }
}
