/*
 * Stand-in for Log_OC of the ownCloud-style client library (com.brivivel.android.lib), which no registry serves:
 * the calls that the app makes, written through android.util.Log.
 */
package com.brivivel.android.lib.common.utils;

import android.util.Log;

public class Log_OC {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, String.valueOf(message), throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
