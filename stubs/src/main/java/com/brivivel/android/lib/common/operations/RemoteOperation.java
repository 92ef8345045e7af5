/*
 * Stand-in for RemoteOperation of the ownCloud-style client library (com.brivivel.android.lib), which no registry
 * serves. execute(client) runs the operation on the calling thread and returns its result; execute(client,
 * listener, handler) runs it on a new thread and hands the result to the listener, posted through the handler
 * when one is given, otherwise called on that thread.
 */
package com.brivivel.android.lib.common.operations;

import android.os.Handler;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.utils.Log_OC;

public abstract class RemoteOperation implements Runnable {

    private static final String TAG = RemoteOperation.class.getSimpleName();

    protected OwnCloudClient mClient;
    private OnRemoteOperationListener mListener;
    private Handler mListenerHandler;

    /** Does the work of the operation with the given client; never throws. */
    protected abstract RemoteOperationResult run(OwnCloudClient client);

    public RemoteOperationResult execute(OwnCloudClient client) {
        if (client == null) {
            throw new IllegalArgumentException("Trying to execute a remote operation with a NULL OwnCloudClient");
        }
        mClient = client;
        return runSafely(client);
    }

    public Thread execute(OwnCloudClient client, OnRemoteOperationListener listener, Handler listenerHandler) {
        if (client == null) {
            throw new IllegalArgumentException("Trying to execute a remote operation with a NULL OwnCloudClient");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Trying to execute a remote operation asynchronously without a listener to notify the result");
        }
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
        final OnRemoteOperationListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (mListenerHandler != null) {
            mListenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRemoteOperationFinish(RemoteOperation.this, result);
                }
            });
        } else {
            listener.onRemoteOperationFinish(this, result);
        }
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
