/*
 * Stand-in for CreateRemoteFolderOperation of the ownCloud-style client library (com.brivivel.android.lib), which
 * no registry serves: MKCOL through jackrabbit-webdav, successful on 201. The app always passes createFullPath
 * false, so missing parent folders are not created.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;

public class CreateRemoteFolderOperation extends RemoteOperation {

    private static final String TAG = CreateRemoteFolderOperation.class.getSimpleName();

    private final String mRemotePath;

    /**
     * createFullPath is ignored in this stub, so a missing parent folder makes MKCOL fail, unlike
     * the library, which creates the parent folders and tries again when it is true.
     */
    public CreateRemoteFolderOperation(String remotePath, boolean createFullPath) {
        mRemotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        MkColMethod mkcol = null;
        try {
            mkcol = new MkColMethod(client.getWebdavUri() + WebdavUtils.encodePath(mRemotePath));
            int status = client.executeMethod(mkcol);
            if (status != HttpStatus.SC_CREATED) {
                Log_OC.e(TAG, "Creating folder " + mRemotePath + " failed with HTTP status " + status);
            }
            return new RemoteOperationResult(status == HttpStatus.SC_CREATED, status);
        } catch (Exception e) {
            Log_OC.e(TAG, "Creating folder " + mRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (mkcol != null) {
                mkcol.releaseConnection();
            }
        }
    }
}
