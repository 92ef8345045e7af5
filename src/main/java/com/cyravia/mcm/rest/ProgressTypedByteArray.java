/*
 * Request body for one part of a file that is uploaded in fixed-size parts, turning progress
 * within the part into progress over the whole file. writeTo writes the part's bytes in 4096-byte
 * slices and reports an absolute file offset after each slice. It tells the listener the upload
 * has finished only when it writes the last part.
 */
package com.cyravia.mcm.rest;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedByteArray;

public class ProgressTypedByteArray extends TypedByteArray {
    public static final int DEFAULT_BUFFER_SIZE = 4096;
    // Part size in bytes
    public static final int UPLOAD_FILE_PART_SIZE = 7208960;
    private final ProgressListener listener;
    private long fileSize;
    private int actualPart;
    private int totalParts;

    public ProgressTypedByteArray(String mimeType, byte[] bytes, ProgressListener listener, int actualPart, int totalParts, long fileSize) {
        super(mimeType, bytes);
        this.listener = listener;
        this.fileSize = fileSize;

        this.totalParts = totalParts;
        this.actualPart = actualPart;

    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public int getActualPart() {
        return actualPart;
    }

    public void setActualPart(int actualPart) {
        this.actualPart = actualPart;
    }


    private void init() {
        Log_OC.i("init c t", getActualPart() + " " + getTotalParts());
        listener.transferred(getActualPart(), getTotalParts());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // For every part transferred, copy the buffer in slices of DEFAULT_BUFFER_SIZE to write callback
        byte[] bytes = this.getBytes();
        // Parts are numbered from 1: for part 2, after its first slice the reported offset is
        // 7208960 + 4096 = 7213056, out of the file size.
        int count, totalTransferred = 0;
        do {
            // The loop ends with a zero-length slice once all bytes are out, so the final offset
            // is reported twice; an empty array writes and reports only once.
            count = Math.min(DEFAULT_BUFFER_SIZE, (bytes.length - totalTransferred));
            out.write(bytes, totalTransferred, count);
            // total bytes transferred
            totalTransferred += count;
            // (part-1) to start with 0, for first part
            listener.transferred((getActualPart() - 1) * UPLOAD_FILE_PART_SIZE + totalTransferred, getFileSize());
        } while (!listener.isCancel() && count > 0);

        // If is final part, notify the listener
        if (actualPart == totalParts) {
            // Called even when a cancel stopped the last part early.
            listener.finishing(getFileSize());
        }
    }
}
