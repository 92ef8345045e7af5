/*
 * Callbacks for reporting upload start, progress and completion, and for polling cancellation.
 */
package com.cyravia.mcm.rest;

public interface ProgressListener {
    void transferred(long byteSent, long totalBytes);
    void finishing(long totalBytes);
    void start();
    boolean isCancel();
}
