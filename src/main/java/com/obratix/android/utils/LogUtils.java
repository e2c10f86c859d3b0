/*
 * Logs exceptions at warning level under one tag, so all SDK traces can be filtered together.
 */
package com.obratix.android.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ObraTix";

    public static void printExceptionStackTrace(Exception e) {
        Log.w(TAG, e);
    }

    public static void printThrowableStackTrace(Throwable t) {
        Log.w(TAG, t);
    }
}
