/*
 * Stand-in for UploadRemoteFileOperation of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: PUT through commons-httpclient of a local file to remotePath, with the given MIME type, telling
 * the progress listeners of every block sent. Successful on 200, 201 or 204; a missing local file fails without a
 * request.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

public class UploadRemoteFileOperation extends RemoteOperation {

    private static final String TAG = UploadRemoteFileOperation.class.getSimpleName();

    private final String mLocalPath;
    private final String mRemotePath;
    private final String mMimeType;
    private final Set<OnDatatransferProgressListener> mDataTransferListeners = new LinkedHashSet<OnDatatransferProgressListener>();

    public UploadRemoteFileOperation(String localPath, String remotePath, String mimeType) {
        mLocalPath = localPath;
        mRemotePath = remotePath;
        mMimeType = mimeType;
    }

    /** Listeners are added before execute, so the operation's thread sees them all. */
    public void addDatatransferProgressListener(OnDatatransferProgressListener listener) {
        mDataTransferListeners.add(listener);
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        File file = new File(mLocalPath);
        if (!file.isFile()) {
            Log_OC.e(TAG, "Uploading " + mLocalPath + " failed: no such file");
            return new RemoteOperationResult(new FileNotFoundException(mLocalPath));
        }
        PutMethod put = null;
        try {
            put = new PutMethod(client.getWebdavUri() + WebdavUtils.encodePath(mRemotePath));
            put.addRequestHeader("OC-Total-Length", String.valueOf(file.length()));
            put.setRequestEntity(new ProgressFileEntity(file, mMimeType));
            int status = client.executeMethod(put);
            boolean success = status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED || status == HttpStatus.SC_NO_CONTENT;
            if (!success) {
                Log_OC.e(TAG, "Uploading " + mLocalPath + " to " + mRemotePath + " failed with HTTP status " + status);
            }
            return new RemoteOperationResult(success, status);
        } catch (Exception e) {
            Log_OC.e(TAG, "Uploading " + mLocalPath + " to " + mRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (put != null) {
                put.releaseConnection();
            }
        }
    }

    private void notifyProgress(long progressRate, long transferred, long totalToTransfer, String fileName) {
        for (OnDatatransferProgressListener listener : mDataTransferListeners) {
            listener.onTransferProgress(progressRate, transferred, totalToTransfer, fileName);
        }
    }

    /** The file as request body, reporting each block written to the connection. */
    private class ProgressFileEntity implements RequestEntity {

        private final File mFile;
        private final String mContentType;

        ProgressFileEntity(File file, String contentType) {
            mFile = file;
            mContentType = contentType;
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public void writeRequest(OutputStream out) throws IOException {
            long total = mFile.length();
            long transferred = 0;
            InputStream in = new FileInputStream(mFile);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    transferred += read;
                    notifyProgress(read, transferred, total, mFile.getAbsolutePath());
                }
            } finally {
                in.close();
            }
            if (total == 0) {
                notifyProgress(0, 0, 0, mFile.getAbsolutePath());
            }
        }

        @Override
        public long getContentLength() {
            return mFile.length();
        }

        @Override
        public String getContentType() {
            return mContentType;
        }
    }
}
