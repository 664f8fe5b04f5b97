/*
 * Sends messages to Android's log under one tag, in debug, info and error levels under several
 * method names. Also holds one static switch that the config handling reads.
 */
package com.jaltalor.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "jaltalor";
    /** When set, a failed or refused config request still counts as a valid config. */
    public static boolean isCacheValid = false;

    public static void logDebug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
