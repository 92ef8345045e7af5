/*
 * Stand-in for DownloadRemoteFileOperation of the ownCloud-style client library (com.brivivel.android.lib), which
 * no registry serves: GET through commons-httpclient into localFolderPath + remotePath (parent folders are made),
 * telling the progress listeners of every block. Successful on 200 with the whole body saved; a failed download
 * leaves an earlier copy of the file as it was.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

public class DownloadRemoteFileOperation extends RemoteOperation {

    private static final String TAG = DownloadRemoteFileOperation.class.getSimpleName();

    private final String mRemotePath;
    private final String mLocalFolderPath;
    private final Set<OnDatatransferProgressListener> mDataTransferListeners = new LinkedHashSet<OnDatatransferProgressListener>();

    public DownloadRemoteFileOperation(String remotePath, String localFolderPath) {
        mRemotePath = remotePath;
        mLocalFolderPath = localFolderPath;
    }

    /** Listeners are added before execute, so the operation's thread sees them all. */
    public void addDatatransferProgressListener(OnDatatransferProgressListener listener) {
        mDataTransferListeners.add(listener);
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        File target = new File(mLocalFolderPath + mRemotePath);
        File partial = new File(target.getPath() + ".part");
        GetMethod get = null;
        try {
            get = new GetMethod(client.getWebdavUri() + WebdavUtils.encodePath(mRemotePath));
            int status = client.executeMethod(get);
            if (status != HttpStatus.SC_OK) {
                Log_OC.e(TAG, "Downloading " + mRemotePath + " failed with HTTP status " + status);
                return new RemoteOperationResult(false, status);
            }
            File folder = target.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create the folder " + folder);
            }
            long totalToTransfer = get.getResponseContentLength();
            long transferred = 0;
            boolean reportedEnd = false;
            InputStream in = new BufferedInputStream(get.getResponseBodyAsStream());
            FileOutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    transferred += read;
                    reportedEnd = transferred == totalToTransfer;
                    notifyProgress(read, transferred, totalToTransfer, target.getAbsolutePath());
                }
            } finally {
                out.close();
                in.close();
            }
            if (totalToTransfer >= 0 && transferred != totalToTransfer) {
                throw new IOException("Download of " + mRemotePath + " stopped after " + transferred + " of " + totalToTransfer + " bytes");
            }
            if (!reportedEnd) {
                // unknown length or an empty file: the listeners still learn that the transfer is complete
                notifyProgress(0, transferred, transferred, target.getAbsolutePath());
            }
            if (target.isDirectory() || (target.exists() && !target.delete()) || !partial.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
            return new RemoteOperationResult(true, status);
        } catch (Exception e) {
            Log_OC.e(TAG, "Downloading " + mRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (partial.exists()) {
                partial.delete();
            }
            if (get != null) {
                get.releaseConnection();
            }
        }
    }

    private void notifyProgress(long progressRate, long transferred, long totalToTransfer, String fileName) {
        for (OnDatatransferProgressListener listener : mDataTransferListeners) {
            listener.onTransferProgress(progressRate, transferred, totalToTransfer, fileName);
        }
    }
}
