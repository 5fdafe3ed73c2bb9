package com.lorlenix.wygamesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.lorlenix.wygamesdk.app.WyApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Screen sizes and device facts, and the small reports the SDK sends about the app's use:
 * open/close times to the open_close address and ad views to the adview address.
 */
public class ScreenUtil {

    private static double latitude;
    private static double longitude;

    public static int dp2px(int dp) {
        float density = ResUtils.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 3 dp at density 1.5
        // is 4.5 and gives 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Width of the app's window area in the current orientation.
     */
    public static int getScreenWidth() {
        return ResUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ResUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the whole display, system bars included.
     */
    public static int getRealScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getRealScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    public static int getLongSide() {
        // Independent of orientation: the same window gives the same long side whether held
        // upright or sideways.
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static int getShortSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    private static DisplayMetrics getRealMetrics() {
        WindowManager wm = (WindowManager) ResUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics covers the whole display including system bars, unlike getDisplayMetrics.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /**
     * Lays the window out under the status bar and keeps the bar hidden, as the game's own
     * immersive screen does (WebGameActivity.applyImmersiveMode).
     */
    public static void fitStatusBar(View decorView) {
        // ORs onto the current flags so flags set earlier, for example by fitNavigationBar, stay
        // on; calling both combines them.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Lays the window out under the navigation bar and keeps the bar hidden (sticky immersive).
     */
    public static void fitNavigationBar(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The app's label, shown as the title of the SDK pages when no logo is configured.
     */
    public static String getAppName() {
        Context context = ResUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getOaid() {
        return WyApplication.getOaid();
    }

    /**
     * The device IMEI, "" where the system does not hand it out (no READ_PHONE_STATE, or Android
     * 10 and later for ordinary apps).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) ResUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26; older systems use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Takes the newest last-known position of the GPS and network providers, once a location
     * permission is granted.
     */
    @SuppressLint("MissingPermission")
    public static void refreshLocation() {
        try {
            LocationManager lm = (LocationManager) ResUtils.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the newest fix by time wins. With none, the
            // previous position is kept.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                latitude = best.getLatitude();
                longitude = best.getLongitude();
            }
        } catch (SecurityException e) {
            // Without location permission the previous position stays as it was.
            Logger.logLong("refreshLocation: " + e);
        }
    }

    /**
     * The last position refreshLocation found, as "latitude,longitude"; "" before any.
     */
    public static String getLocation() {
        // A real fix at exactly 0,0 is also reported as "".
        return latitude == 0 && longitude == 0 ? "" : latitude + "," + longitude;
    }

    /**
     * Reports when the app came to the front (openTime) or left it (closeTime), as milliseconds
     * since the epoch; the other one is "". Sent to the open_close address init gave, if any.
     */
    public static void saveTimes(String openTime, String closeTime) {
        // Fire and forget: ReportObserver only logs, so the caller learns nothing of success or
        // failure.
        RetrofitUtils.getInstance().openCloseApp(RequestBodyBuilder.getInstance().openCloseAppRequest(openTime, closeTime),
                new ReportObserver("openCloseApp"));
    }

    /**
     * Reports a watched ad to the adview address init gave.
     */
    public static void sendEvent(String rewardName, String rewardType, String rewardAmount, String adUnitId, String customData) {
        RetrofitUtils.getInstance().adView(RequestBodyBuilder.getInstance().adViewRequest(rewardName, rewardType, rewardAmount, adUnitId, customData),
                new ReportObserver("adView"));
    }

    /**
     * The reports need no answer; the outcome is only logged.
     */
    private static class ReportObserver implements Observer<ResponseBody> {
        private final String name;

        ReportObserver(String name) {
            this.name = name;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ResponseBody responseBody) {
            // A failure reading the body is logged here rather than thrown out of onNext.
            try {
                Logger.logLong(name + ": " + GzipCodec.readResponseBody(responseBody));
            } catch (Exception e) {
                Logger.logLong(name + ": " + e);
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.logLong(name + " error: " + e);
        }

        @Override
        public void onComplete() {
        }
    }
}
