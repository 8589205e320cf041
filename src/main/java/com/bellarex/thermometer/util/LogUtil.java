/*
 * Writes info and warning messages to the Android log under one fixed tag.
 */
package com.bellarex.thermometer.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GrillNow";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
