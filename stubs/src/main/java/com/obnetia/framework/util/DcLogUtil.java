// Plain stand-in for the aggregation framework's logger (android.util.Log).
package com.obnetia.framework.util;

import android.util.Log;

public class DcLogUtil {
    private static final String TAG = "DcLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
