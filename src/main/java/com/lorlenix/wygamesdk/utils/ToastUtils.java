package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts over the application context. Callers on other threads (web page bridges, network
 * callbacks) are moved to the main thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper at class load, so posting works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    private static void showToast(final String message, final int duration) {
        // A background thread without a looper has myLooper() null and so always posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ResUtils.getContext(), message, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ResUtils.getContext(), message, duration).show();
                }
            });
        }
    }
}
