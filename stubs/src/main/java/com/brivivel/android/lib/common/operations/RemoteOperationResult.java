/*
 * Stand-in for RemoteOperationResult of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: success, the HTTP status (-1 when no answer came), the exception that stopped the operation
 * and the data it read (for a folder read: the RemoteFile of the folder, then one per child).
 */
package com.brivivel.android.lib.common.operations;

import java.util.ArrayList;

public class RemoteOperationResult {

    private final boolean mSuccess;
    private final int mHttpCode;
    private final Exception mException;
    private ArrayList<Object> mData = new ArrayList<Object>();

    public RemoteOperationResult(boolean success, int httpCode) {
        mSuccess = success;
        mHttpCode = httpCode;
        mException = null;
    }

    public RemoteOperationResult(Exception e) {
        mSuccess = false;
        mHttpCode = -1;
        mException = e;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public Exception getException() {
        return mException;
    }

    public ArrayList<Object> getData() {
        return mData;
    }

    public void setData(ArrayList<Object> data) {
        mData = data != null ? data : new ArrayList<Object>();
    }

    public String getLogMessage() {
        if (mException != null) {
            return "Operation failed: " + mException.getClass().getSimpleName() + ": " + mException.getMessage();
        }
        if (mHttpCode < 0) {
            return mSuccess ? "Operation finished without a server request (success)" : "Operation failed without a server answer";
        }
        return "Operation finished with HTTP status code " + mHttpCode + (mSuccess ? " (success)" : " (fail)");
    }
}
