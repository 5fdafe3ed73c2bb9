/*
 * Filters Android logcat output by a level read once from the show_log_level integer resource:
 * logInfo writes when that level is at most 3, logError and logLong when it is at most 5, and
 * logLong also requires ResUtils.isDebug().
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "DDDD";

    /**
     * Read during class initialisation, so ResUtils must already have its context when Logger is
     * first touched.
     */
    private static final int logLevel = ResUtils.getInteger(ResUtils.getResId("show_log_level", "integer"));

    public static void logInfo(String tag, String msg) {
        if (logLevel <= 3)
            Log.i(tag, msg);
    }

    public static void logError(String msg) {
        if (logLevel <= 5)
            Log.e(TAG, msg);
    }


    public static void logLong(String msg) {
        if (ResUtils.isDebug()) {
            if (logLevel <= 5) {
                // Long messages are split into 4000-character chunks. A 9000-character message
                // gives count 2 and chunks covering 0 to 4000, 4000 to 8000 and 8000 to 9000.
                int width = 4000;

                if (msg.length() > width) {
                    Log.e(TAG, "msg.length = " + msg.length());
                    int count = msg.length() / width;
                    for (int i = 0; i <= count; i++) {
                        String subMessage = "";
                        if ((i + 1) * width >= msg.length()) {
                            subMessage = msg.substring(i * width);
                        } else {
                            subMessage = msg.substring(i * width, (i + 1) * width);
                        }
                        Log.e(TAG, "chunk " + i + " of " + count + ":" + subMessage);
                    }
                } else {
                    Log.e(TAG, msg);
                }
            }
        }
    }
}
