package com.welnolor.shark.util;

import android.util.Log;

/**
 * Log wrapper used by the app.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
