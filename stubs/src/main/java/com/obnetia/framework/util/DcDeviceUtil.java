// Plain stand-in for the aggregation framework's device helper.
package com.obnetia.framework.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.obnetia.openapi.JyslSDK;

import java.util.List;
import java.util.UUID;

public class DcDeviceUtil {
    private static final String PREFS = "dc_device";
    private static final String KEY_GUID = "guid";

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getGUIDDeviceId() {
        SharedPreferences prefs = JyslSDK.getInstance().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_GUID, guid).apply();
        }
        return guid;
    }

    /** True when this process's name is the package name. */
    public static boolean isMainProcess() {
        Context context = JyslSDK.getInstance().getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
