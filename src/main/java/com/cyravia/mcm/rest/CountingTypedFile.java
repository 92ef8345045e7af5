/*
 * Upload body that streams a file to the request output in 4096-byte chunks and reports progress
 * to a ProgressListener as it goes. writeTo calls start first, then calls transferred after each
 * chunk with the running byte count. It stops early once isCancel returns true, and it always
 * calls finishing with the bytes actually written.
 */
package com.cyravia.mcm.rest;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class CountingTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 4096;

    private final ProgressListener listener;
    private Context context;

    public CountingTypedFile(String mimeType, File file, ProgressListener listener, Context context) {
        super(mimeType, file);
        this.listener = listener;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long total = 0;
        FileInputStream in = null;
        listener.start();
        try {
            in = new FileInputStream(super.file());
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // Taken before the first read, the number of bytes left to read stands for the file's
            // full size in each progress report.
            int totalToSend = in.available();
            while ((read = in.read(buffer)) != -1) {
                total += read;
                out.write(buffer, 0, read);
                listener.transferred(total, totalToSend);
                if (listener.isCancel())
                    break;
            }
        } catch (FileNotFoundException e) {
            // Read and write failures are logged and rethrown to the caller.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs after success, cancel or failure alike, so the listener learns how many bytes
            // went out, e.g. 8192 after two full chunks.
            listener.finishing(total);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
