/*
 * Wraps android.util.Log and drops debug and error lines unless Log.isLoggable allows the tag at
 * that level or force is true. The shorter overloads pass through to the three-argument ones with
 * force false, and d(msg) uses the fixed tag XLog.
 */
package com.garvivex.core;

import android.util.Log;

/**
 * Logging through android.util.Log. A plain call prints only when the tag is loggable at that
 * level (debug lines are off by default on a device; "setprop log.tag.TAG DEBUG" turns them on);
 * a call with force set to true always prints.
 */
public class XLog {

    private static final String TAG = "XLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean force) {
        if (force || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean force) {
        if (force || Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }
}
