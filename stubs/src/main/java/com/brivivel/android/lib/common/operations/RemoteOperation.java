/*
 * Stand-in for RemoteOperation of the ownCloud-style client library (com.brivivel.android.lib), which no registry
 * serves. execute(client, listener, handler) runs the operation on a new thread and posts the result to the
 * listener through the handler.
 */
package com.brivivel.android.lib.common.operations;

import android.os.Handler;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.utils.Log_OC;

public abstract class RemoteOperation implements Runnable {

    private static final String TAG = RemoteOperation.class.getSimpleName();

    private OwnCloudClient mClient;
    private OnRemoteOperationListener mListener;
    private Handler mListenerHandler;

    /** Does the work of the operation with the given client; never throws. */
    protected abstract RemoteOperationResult run(OwnCloudClient client);

    public Thread execute(OwnCloudClient client, OnRemoteOperationListener listener, Handler listenerHandler) {
        mClient = client;
        mListener = listener;
        mListenerHandler = listenerHandler;
        Thread runner = new Thread(this, getClass().getSimpleName());
        runner.start();
        return runner;
    }

    @Override
    public final void run() {
        final RemoteOperationResult result = runSafely(mClient);
        mListenerHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRemoteOperationFinish(RemoteOperation.this, result);
            }
        });
    }

    private RemoteOperationResult runSafely(OwnCloudClient client) {
        try {
            return run(client);
        } catch (RuntimeException e) {
            Log_OC.e(TAG, getClass().getSimpleName() + " failed: " + e);
            return new RemoteOperationResult(e);
        }
    }
}
