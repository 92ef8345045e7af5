/*
 * Stand-in for OnRemoteOperationListener of the ownCloud-style client library (com.brivivel.android.lib), which
 * no registry serves: receives the result of an operation started with RemoteOperation.execute(client, listener,
 * handler).
 */
package com.brivivel.android.lib.common.operations;

public interface OnRemoteOperationListener {

    void onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result);
}
