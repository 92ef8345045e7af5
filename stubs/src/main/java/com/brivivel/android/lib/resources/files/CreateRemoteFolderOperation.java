/*
 * Stand-in for CreateRemoteFolderOperation of the ownCloud-style client library (com.brivivel.android.lib), which
 * no registry serves: MKCOL through jackrabbit-webdav, successful on 201. With createFullPath, a missing parent
 * (409) is created first and the folder tried once more. A name with a character that ownCloud forbids fails
 * without a request.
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
    private static final String FORBIDDEN_CHARACTERS = "\\:?*\"<>|";

    private final String mRemotePath;
    private final boolean mCreateFullPath;

    public CreateRemoteFolderOperation(String remotePath, boolean createFullPath) {
        mRemotePath = remotePath;
        mCreateFullPath = createFullPath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        if (mRemotePath == null || mRemotePath.replace("/", "").trim().length() == 0) {
            return new RemoteOperationResult(new IllegalArgumentException("No folder name in " + mRemotePath));
        }
        for (int i = 0; i < mRemotePath.length(); i++) {
            if (FORBIDDEN_CHARACTERS.indexOf(mRemotePath.charAt(i)) >= 0) {
                return new RemoteOperationResult(new IllegalArgumentException("Invalid character '" + mRemotePath.charAt(i) + "' in " + mRemotePath));
            }
        }
        RemoteOperationResult result = createFolder(client, mRemotePath);
        if (!result.isSuccess() && mCreateFullPath && result.getHttpCode() == HttpStatus.SC_CONFLICT) {
            RemoteOperationResult parentResult = createParents(client, parentOf(mRemotePath));
            if (!parentResult.isSuccess()) {
                return parentResult;
            }
            result = createFolder(client, mRemotePath);
        }
        return result;
    }

    private RemoteOperationResult createParents(OwnCloudClient client, String path) {
        if (path.equals("/")) {
            return new RemoteOperationResult(true, -1);
        }
        RemoteOperationResult result = createFolder(client, path);
        if (!result.isSuccess() && result.getHttpCode() == HttpStatus.SC_CONFLICT) {
            RemoteOperationResult parentResult = createParents(client, parentOf(path));
            if (!parentResult.isSuccess()) {
                return parentResult;
            }
            result = createFolder(client, path);
        }
        // an existing folder on the way (405) is fine
        if (!result.isSuccess() && result.getHttpCode() == HttpStatus.SC_METHOD_NOT_ALLOWED) {
            return new RemoteOperationResult(true, result.getHttpCode());
        }
        return result;
    }

    private RemoteOperationResult createFolder(OwnCloudClient client, String path) {
        MkColMethod mkcol = null;
        try {
            mkcol = new MkColMethod(client.getWebdavUri() + WebdavUtils.encodePath(path));
            int status = client.executeMethod(mkcol);
            if (status != HttpStatus.SC_CREATED) {
                Log_OC.e(TAG, "Creating folder " + path + " failed with HTTP status " + status);
            }
            return new RemoteOperationResult(status == HttpStatus.SC_CREATED, status);
        } catch (Exception e) {
            Log_OC.e(TAG, "Creating folder " + path + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (mkcol != null) {
                mkcol.releaseConnection();
            }
        }
    }

    /** "/a/b/c" and "/a/b/c/" both give "/a/b/". */
    private static String parentOf(String path) {
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int slash = p.lastIndexOf('/');
        return slash <= 0 ? "/" : p.substring(0, slash + 1);
    }
}
