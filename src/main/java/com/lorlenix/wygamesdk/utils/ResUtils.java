package com.lorlenix.wygamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * The application context, resources looked up by name, and small shared helpers.
 */
public class ResUtils {

    public static String wyChannelId = "";

    private static Context context;
    private static long lastClickTime;

    /**
     * Must run before everything else here, since every method dereferences context. Keeps the
     * application context so the static never holds an activity; ctx itself only when that is
     * null.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns 0 when no resource of that name and type exists; getString(0) then throws
     * Resources.NotFoundException.
     */
    public static int getResId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(int resId) {
        return context.getResources().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    public static float getDimension(int resId) {
        return context.getResources().getDimension(resId);
    }

    public static int getInteger(int resId) {
        return context.getResources().getInteger(resId);
    }

    public static boolean isDebug() {
        // This is the host app's debuggable flag, not the SDK's own build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the main process matches; a secondary process named "package:suffix" does not.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when the value is empty or made only of the given character, like an all-zero id.
     */
    public static boolean isInvalid(String value, String c) {
        // replace drops every occurrence, e.g. isInvalid("0000", "0") is true and
        // isInvalid("0010", "0") false.
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.replace(c, ""));
    }

    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * A url from a message or an init answer, decoded and trimmed.
     */
    public static String formatUrl(String url) {
        return decodeUrl(url).trim();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    public static boolean isValidAccount(String account) {
        return account != null && account.matches("^[A-Za-z0-9_]{6,20}$");
    }

    /**
     * An 18-digit mainland id card: birth date and the ISO 7064 check digit.
     */
    public static boolean isIdCardValid(String id) {
        if (id == null || !id.matches("^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // Example: sum % 11 == 2 requires the last character to be X or x.
        return checks.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * True when the last click was less than a second ago.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The window runs from the last accepted tap, so a burst does not extend it: after an
        // accepted tap, taps at +600 and +1100 ms are fast and accepted.
        boolean fast = now - lastClickTime < 1000;
        if (!fast) lastClickTime = now;
        return fast;
    }

    public static void callPhone(String phone) {
        startView(Intent.ACTION_DIAL, "tel:" + phone);
    }

    public static void openBrowser(String url) {
        startView(Intent.ACTION_VIEW, url);
    }

    private static void startView(String action, String uri) {
        Intent intent = new Intent(action, Uri.parse(uri));
        // Needed because the activity starts from the application context.
        // ActivityNotFoundException, when no app handles the uri, is caught below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
