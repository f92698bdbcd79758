/*
 * Wraps android.util.Log, using the app's tag when none is given and turning a null message into
 * the text "null" through String.valueOf.
 */
package com.belmelix.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "colourmedia";

    public static void error(String msg) {
        error(msg, TAG);
    }

    public static void error(String msg, String tag) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(msg, TAG);
    }

    public static void debug(String msg, String tag) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Unlike error and debug, info has no overload that uses the default tag, so callers must pass
     * one.
     */
    public static void info(String msg, String tag) {
        Log.i(tag, String.valueOf(msg));
    }
}
