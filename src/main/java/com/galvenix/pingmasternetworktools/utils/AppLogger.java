/*
 * Debug logging for the whole app: one static log(tag, message) that forwards to android.util.Log
 * at debug level.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
