/*
 * Stand-in for ReadRemoteFileOperation of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: a depth-0 PROPFIND through jackrabbit-webdav. On success (207) the data holds the one
 * RemoteFile read; a missing file fails with 404.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

import java.util.ArrayList;

public class ReadRemoteFileOperation extends RemoteOperation {

    private static final String TAG = ReadRemoteFileOperation.class.getSimpleName();

    private final String mRemotePath;

    public ReadRemoteFileOperation(String remotePath) {
        mRemotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        PropFindMethod query = null;
        try {
            query = new PropFindMethod(client.getWebdavUri() + WebdavUtils.encodePath(mRemotePath),
                    WebdavUtils.getFilePropSet(), DavConstants.DEPTH_0);
            int status = client.executeMethod(query);
            if (status != HttpStatus.SC_MULTI_STATUS) {
                Log_OC.e(TAG, "Reading file " + mRemotePath + " failed with HTTP status " + status);
                return new RemoteOperationResult(false, status);
            }
            MultiStatus answer = query.getResponseBodyAsMultiStatus();
            if (answer.getResponses().length == 0) {
                return new RemoteOperationResult(false, HttpStatus.SC_NOT_FOUND);
            }
            ArrayList<Object> files = new ArrayList<Object>();
            files.add(RemoteFile.fromResponse(answer.getResponses()[0], client.getWebdavUri().getPath()));
            RemoteOperationResult result = new RemoteOperationResult(true, status);
            result.setData(files);
            return result;
        } catch (Exception e) {
            Log_OC.e(TAG, "Reading file " + mRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (query != null) {
                query.releaseConnection();
            }
        }
    }
}
