/*
 * Reports the outcome of one DownloadManager download to a serviceResultListener. On the
 * completion broadcast it looks the download up by id and reads its status and reason. It then
 * unregisters itself and calls either onSuccess or onError with DOWNLOAD_FILE_TO_DEVICE.
 */
package com.cyravia.mcm.rest;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Waits for the system DownloadManager to finish a download started by downloadFileToDevice and
 * tells the listener whether the file arrived. It is registered just before the download is
 * enqueued and unregisters itself after the first completion it sees.
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * May be null; the receiver then still unregisters but reports nothing.
     */
    private ServiceInterface.serviceResultListener listener;

    public DownloadReceiver(ServiceInterface.serviceResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts return here without unregistering, so the receiver keeps waiting.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 marks a broadcast without an id; the query below is then skipped and the outcome
        // stays a failure.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        // These defaults make a missing manager, a missing id or an unknown download report as a
        // failure with reason 0.
        int status = DownloadManager.STATUS_FAILED;
        int reason = 0;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null && downloadId != -1) {
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null) {
                try {
                    // An empty cursor, as for a download that no longer exists, keeps the failure
                    // defaults.
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        try {
            // This runs before the listener is called, so a listener that throws cannot leave the
            // receiver registered; no later broadcast reaches it.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Registered on another context, or already unregistered.
        }

        if (listener == null) {
            return;
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            listener.onSuccess(ServiceInterface.DOWNLOAD_FILE_TO_DEVICE);
        } else {
            // reason is the COLUMN_REASON code, so a download with no row gives "Download failed,
            // reason 0".
            listener.onError(ServiceInterface.DOWNLOAD_FILE_TO_DEVICE, "Download failed, reason " + reason);
        }
    }
}
