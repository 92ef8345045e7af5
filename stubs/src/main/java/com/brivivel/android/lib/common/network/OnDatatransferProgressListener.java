/*
 * Stand-in for OnDatatransferProgressListener of the ownCloud-style client library (com.brivivel.android.lib),
 * which no registry serves: told of the bytes moved by a download or an upload, on the transfer's own thread.
 */
package com.brivivel.android.lib.common.network;

public interface OnDatatransferProgressListener {

    void onTransferProgress(long progressRate, long totalTransferredSoFar, long totalToTransfer, String fileAbsoluteName);
}
