/*
 * Stand-in for ReadRemoteFolderOperation of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: a depth-1 PROPFIND through jackrabbit-webdav. On success (207) the data holds the RemoteFile of
 * the folder itself first, then one RemoteFile per child.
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
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

import java.util.ArrayList;

public class ReadRemoteFolderOperation extends RemoteOperation {

    private static final String TAG = ReadRemoteFolderOperation.class.getSimpleName();

    public String mRemotePath;

    public ReadRemoteFolderOperation(String remotePath) {
        mRemotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        PropFindMethod query = null;
        try {
            query = new PropFindMethod(client.getWebdavUri() + WebdavUtils.encodePath(mRemotePath),
                    WebdavUtils.getFilePropSet(), DavConstants.DEPTH_1);
            int status = client.executeMethod(query);
            if (status != HttpStatus.SC_MULTI_STATUS) {
                Log_OC.e(TAG, "Reading folder " + mRemotePath + " failed with HTTP status " + status);
                return new RemoteOperationResult(false, status);
            }
            MultiStatus answer = query.getResponseBodyAsMultiStatus();
            String webdavPath = client.getWebdavUri().getPath();
            ArrayList<Object> folderAndFiles = new ArrayList<Object>();
            // When no response has the folder's own path, the list starts with a child in this
            // stub, unlike the library, which always takes the first response as the folder and
            // the rest as children.
            RemoteFile folder = null;
            for (MultiStatusResponse response : answer.getResponses()) {
                RemoteFile file = RemoteFile.fromResponse(response, webdavPath);
                if (folder == null && isSamePath(file.getRemotePath(), mRemotePath)) {
                    folder = file;
                } else {
                    folderAndFiles.add(file);
                }
            }
            if (folder != null) {
                folderAndFiles.add(0, folder);
            }
            RemoteOperationResult result = new RemoteOperationResult(true, status);
            result.setData(folderAndFiles);
            return result;
        } catch (Exception e) {
            Log_OC.e(TAG, "Reading folder " + mRemotePath + " failed: " + e);
            return new RemoteOperationResult(e);
        } finally {
            if (query != null) {
                query.releaseConnection();
            }
        }
    }

    private static boolean isSamePath(String a, String b) {
        return trim(a).equals(trim(b));
    }

    private static String trim(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
