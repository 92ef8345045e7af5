/*
 * Stand-in for RemoveRemoteFileOperation of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: DELETE through jackrabbit-webdav of a file or a folder with its content, successful on 200 or
 * 204.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;

public class RemoveRemoteFileOperation extends RemoteOperation {

    private static final String TAG = RemoveRemoteFileOperation.class.getSimpleName();

    private final String mRemotePath;

    public RemoveRemoteFileOperation(String remotePath) {
        mRemotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        DeleteMethod delete = null;
        try {
            delete = new DeleteMethod(client.getWebdavUri() + WebdavUtils.encodePath(mRemotePath));
            int status = client.executeMethod(delete);
            boolean success = status == HttpStatus.SC_OK || status == HttpStatus.SC_NO_CONTENT;
            if (!success) {
                Log_OC.e(TAG, "Removing " + mRemotePath + " failed with HTTP status " + status);
            }
            return new RemoteOperationResult(success, status);
        } catch (Exception e) {
            Log_OC.e(TAG, "Removing " + mRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (delete != null) {
                delete.releaseConnection();
            }
        }
    }
}
