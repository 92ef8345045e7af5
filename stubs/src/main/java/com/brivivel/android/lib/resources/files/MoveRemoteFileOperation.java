/*
 * Stand-in for MoveRemoteFileOperation of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: MOVE through jackrabbit-webdav, successful on 201 or 204.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.jackrabbit.webdav.client.methods.MoveMethod;

public class MoveRemoteFileOperation extends RemoteOperation {

    private static final String TAG = MoveRemoteFileOperation.class.getSimpleName();

    private final String mSrcRemotePath;
    private final String mTargetRemotePath;
    private final boolean mOverwrite;

    public MoveRemoteFileOperation(String srcRemotePath, String targetRemotePath, boolean overwrite) {
        mSrcRemotePath = srcRemotePath;
        mTargetRemotePath = targetRemotePath;
        mOverwrite = overwrite;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        MoveMethod move = null;
        try {
            move = new MoveMethod(client.getWebdavUri() + WebdavUtils.encodePath(mSrcRemotePath),
                    client.getWebdavUri() + WebdavUtils.encodePath(mTargetRemotePath), mOverwrite);
            int status = client.executeMethod(move);
            boolean success = status == HttpStatus.SC_CREATED || status == HttpStatus.SC_NO_CONTENT;
            if (!success) {
                Log_OC.e(TAG, "Moving " + mSrcRemotePath + " to " + mTargetRemotePath + " failed with HTTP status " + status);
            }
            return new RemoteOperationResult(success, status);
        } catch (Exception e) {
            Log_OC.e(TAG, "Moving " + mSrcRemotePath + " to " + mTargetRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (move != null) {
                move.releaseConnection();
            }
        }
    }
}
