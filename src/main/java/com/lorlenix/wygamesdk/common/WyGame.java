/*
 * Static facade that a game calls for SDK init, login, payment, exit, real-name checks and
 * activity lifecycle events. Each request method stores its result callback in a public static
 * field and then hands the work to CommonSdk, so calling the same method again replaces the
 * earlier callback. The lifecycle hooks forward events to FusionUtil, InitUtil and CommonSdk.
 * onStop and onResume work as a pair through isForeground: onStop drops the MQTT subscription and
 * records a time when the app leaves the foreground, and onResume restores them when it comes
 * back. On Android 10 and later, init waits for an OAID by retrying itself before it starts
 * CommonSdk.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.evlarix.sxzr.wxapi.WXEntryActivity;

/**
 * sdk功能类
 */
public class WyGame {
    /**
     * Result callbacks for each flow are kept in these static fields, one per flow; each is
     * overwritten by the next call that sets it.
     */
    public static OnExitListener sOnExitListener;
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String> sIResultPay;
    public static IResult<String> sIResultInit;
    public static IResult<String> sIResultCoinPay;
    public static IResult<String> sIResultFusionPay;
    public static IResult<LoginInfo> sIResultFusionSdkLogin;
    public static IResult<RealNameInfo> sIResultRealName;
    public static SwitchAccountListener sSwitchAccountListener;
    /**
     * Set from ResUtils.isAppForeground in onStop and reset to true in onResume, so it reflects
     * the whole app, not one activity.
     */
    public static boolean isForeground = true;//是否处于前台
    /**
     * getWyApi falls back to WXEntryActivity.createWxApi while this is null; the created instance
     * is not stored here.
     */
    public static IWXAPI iwxapi;
    /**
     * Only used to number the login log line.
     */
    private static int sInvokeLoginTimes = 0;
    public static int sLoginSuccessTimes = 0;
    /**
     * Retry counter for the OAID wait, shared by both init overloads and reset only when the retry
     * limit forces initialization.
     */
    private static int connectTimes = 0;

    public static IWXAPI getWyApi() {
        return iwxapi != null ? iwxapi : WXEntryActivity.createWxApi();
    }

    /**
     * 获取活动Id
     *
     * @return
     */
    public static String getWyCampaignId() {

        Logger.logError("getWyCampaignId");

        return GameConfig.campaignId;
    }

    /**
     * 广告开关
     *
     * @return
     */
    public static boolean isSurportAds() {

        Logger.logError("isSurportAds");

        // Always false; GameConfig is not consulted.
        return false;
    }

    /**
     * 初始化SDK
     *
     * @param appId
     * @param clientkey
     * @param activity
     * @param sIResultInit
     */
    public static void init(final String appId, final String clientkey, @NonNull final Activity activity, final IResult<String> sIResultInit) {

        // Runtime guard despite @NonNull: shows a toast and returns before the callback is stored,
        // so nothing is started.
        if (activity == null) {

            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error", "string")));

            return;
        }

        Logger.logError("init: " + activity.toString());

        // Stored before the version branch, so each delayed retry stores the same callback again.
        WyGame.sIResultInit = sIResultInit;

        // Only Android 10 (Q) and later wait for an OAID; older versions initialize at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (WyApplication.isSupportOaid() && !TextUtils.isEmpty(WyApplication.getOaid())) {

                CommonSdk.initSdk(appId, clientkey, activity, true);
            } else {

                // Trace from connectTimes = 0: calls one to three raise it to 1, 2 and 3 and each
                // schedules a retry; call four raises it to 4, resets it and initializes anyway,
                // so the wait is at most three 500 ms delays, about 1.5 s.
                if (++connectTimes > 3) {

                    connectTimes = 0;
                    CommonSdk.initSdk(appId, clientkey, activity, true);
                } else {

                    // A no-argument Handler binds to the calling thread's Looper, so init must run
                    // on a thread that has one, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Retries through the same public method, so the null check, callback
                            // store and OAID test run again on each attempt.
                            init(appId, clientkey, activity, sIResultInit);
                        }
                    }, 500);
                }
            }
        } else {

            CommonSdk.initSdk(appId, clientkey, activity, true);
        }
    }

    /**
     * 初始化SDK
     *
     * @param appId
     * @param clientkey
     * @param activity
     * @param isDebug
     * @param sIResultInit
     */
    public static void init(final String appId, final String clientkey, @NonNull final Activity activity, final boolean isDebug, final IResult<String> sIResultInit) {

        // Same flow as the four-argument overload, except isDebug is passed through; the other
        // overload always passes true.
        if (activity == null) {

            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error", "string")));

            return;
        }

        Logger.logError("init: " + activity.toString());

        WyGame.sIResultInit = sIResultInit;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (WyApplication.isSupportOaid() && !TextUtils.isEmpty(WyApplication.getOaid())) {

                CommonSdk.initSdk(appId, clientkey, activity, isDebug);
            } else {

                // Shares connectTimes with the other overload, so mixing the two overloads counts
                // toward one limit.
                if (++connectTimes > 3) {

                    connectTimes = 0;
                    CommonSdk.initSdk(appId, clientkey, activity, isDebug);
                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Retries with this overload so isDebug is kept.
                            init(appId, clientkey, activity, isDebug, sIResultInit);
                        }
                    }, 500);
                }
            }
        } else {

            CommonSdk.initSdk(appId, clientkey, activity, isDebug);
        }
    }

    /**
     * 登录sdk
     *
     * @param activity
     * @param sIResultLoginInfo
     */
    public static void login(@NonNull final Activity activity, final IResult<LoginInfo> sIResultLoginInfo) {

        if (activity == null) {

            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));

            return;
        }

        sInvokeLoginTimes++;
        Logger.logError("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());

        WyGame.sIResultLoginInfo = sIResultLoginInfo;

        // The login callback is already stored, before the login flow starts.
        CommonSdk.startLogin(activity);
    }

    /**
     * 支付方法
     *
     * @param activity
     * @param paymentInfo
     * @param sIResultPay
     */
    public static void pay(@NonNull final Activity activity, @NonNull final PaymentInfo paymentInfo, final IResult<String> sIResultPay) {

        if (activity == null) {

            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_order_parameter_error", "string")));

            return;
        }

        // Regular payments use sIResultPay and startPay with false; h5CoinPay uses sIResultCoinPay
        // and true, so the two flows keep separate callbacks.
        WyGame.sIResultPay = sIResultPay;

        CommonSdk.startPay(activity, paymentInfo, false);
    }

    /**
     * h5支付方法
     *
     * @param activity
     * @param paymentInfo
     * @param sIResultPay
     */
    public static void h5CoinPay(@NonNull final Activity activity, @NonNull final PaymentInfo paymentInfo, final IResult<String> sIResultPay) {

        if (activity == null) {

            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_order_parameter_error", "string")));

            return;
        }

        WyGame.sIResultCoinPay = sIResultPay;

        CommonSdk.startPay(activity, paymentInfo, true);
    }

    /**
     * SDK退出接口
     *
     * @param activity
     */
    public static void exit(@NonNull final Activity activity, OnExitListener sOnExitListener) {

        Logger.logError("exit");

        // Unlike the other entry points, no null check on the activity is made before the exit
        // dialog is shown.
        WyGame.sOnExitListener = sOnExitListener;

        CommonSdk.showExitDialog(activity);
    }

    /**
     * 角色数据提交
     *
     * @param roleInfo
     */
    public static void commitRoleInfo(@NonNull RoleInfo roleInfo) {

        Logger.logError("commitRoleInfo");

        CommonSdk.sendRoleInfo(roleInfo);
    }

    /**
     * onCreate
     *
     * @param activity
     */
    public static void onCreate(@NonNull final Activity activity) {

        Logger.logError("onCreate: ");

        // fusionOnCreate runs first, then the OAID from ScreenUtil is passed to FusionUtil.
        FusionUtil.getInstance().fusionOnCreate(activity);

        FusionUtil.getInstance().setOaid(ScreenUtil.getOaid());
    }

    /**
     * onResume
     *
     * @param activity
     */
    public static void onResume(@NonNull final Activity activity) {

        Logger.logError("onResume: ");

        FusionUtil.getInstance().fusionOnResume(activity);

        // Only true after an onStop that found the whole app in the background, so switching
        // between the game's own activities does not resubscribe.
        if (!isForeground) {

            WyMqttService.getInstance().subUnTopic();

            // Records the resume time in the first argument and leaves the second empty; onStop
            // does the opposite.
            ScreenUtil.saveTimes(String.valueOf(System.currentTimeMillis()), "");

            isForeground = true;
        }

        // Runs on every resume, whether or not the app came back from the background.
        InitUtil.getsInstance().initOnResume(activity);

        // Resumes any delayed payment, using the flag PayDialogFrame.skipParamCheck.
        CommonSdk.resumePayDelayed(activity, PayDialogFrame.skipParamCheck);
    }

    /**
     * onPause
     *
     * @param activity
     */
    public static void onPause(@NonNull final Activity activity) {

        // Only logs; onStart, onNewIntent and onRestart do the same.
        Logger.logError("onPause: ");

    }

    /**
     * onStart
     *
     * @param activity
     */
    public static void onStart(@NonNull final Activity activity) {

        Logger.logError("onStart: ");

    }

    /**
     * onStop
     *
     * @param activity
     */
    public static void onStop(@NonNull final Activity activity) {

        Logger.logError("onStop: ");

        // Re-checked on every stop, so a stop while another of the app's activities is shown
        // leaves isForeground true.
        isForeground = ResUtils.isAppForeground();

        // Leaving the background clears the subscription, marquee and float-ball sidebar, and
        // records the stop time.
        if (!isForeground) {

            WyMqttService.getInstance().unsub();

            CommonSdk.removeMarquee(true);

            ScreenUtil.saveTimes("", String.valueOf(System.currentTimeMillis()));

            FloatingMagnetView.removeFloatBallSidebar();
        }

        // Called on every stop, foreground or not.
        InitUtil.getsInstance().initOnStop();
    }

    /**
     * onDestroy
     *
     * @param activity
     */
    public static void onDestroy(@NonNull final Activity activity) {

        Logger.logError("onDestroy: ");

        // Removes the float ball on each destroyed activity passed in.
        CommonSdk.removeFloatBall();
    }

    /**
     * onNewIntent
     *
     * @param activity
     */
    public static void onNewIntent(@NonNull final Activity activity, @NonNull final Intent intent) {

        Logger.logError("onNewIntent: ");

    }

    /**
     * onRestart
     *
     * @param activity
     */
    public static void onRestart(@NonNull final Activity activity) {

        Logger.logError("onRestart: ");

    }

    /**
     * onActivityResult
     *
     * @param activity
     */
    public static void onActivityResult(@NonNull final Activity activity, @NonNull final int requestCode, @NonNull final int resultCode, @NonNull final Intent data) {

        // Only logs the codes; the result is not forwarded.
        Logger.logError("onActivityResult: " + " requestCode: " + requestCode + "resultCode: " + resultCode);


    }

    /**
     * onWindowFocusChanged
     *
     * @param activity
     * @param hasFocus
     */
    public static void onWindowFocusChanged(@NonNull final Activity activity, boolean hasFocus) {

        Logger.logError("onWindowFocusChanged：" + hasFocus);

    }

    /**
     * onConfigurationChanged
     *
     * @param activity
     * @param newConfig
     */
    public static void onConfigurationChanged(@NonNull final Activity activity, Configuration newConfig) {

        Logger.logError("onConfigurationChanged");

    }

    /**
     * switchAccount
     */
    public static void switchAccount() {

        Logger.logError("switchAccount");

        // Only logs out; the game hears of the switch through a listener set with
        // setSwitchAccountListener.
        CommonSdk.logout();
    }

    /**
     * setSwitchAccountListener
     */
    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {

        Logger.logError("setSwitchAccountListener");

        WyGame.sSwitchAccountListener = switchAccountListener;
    }

    /**
     * 实名认证
     *
     * @param iResultRealName
     */
    public static void realName(IResult<RealNameInfo> iResultRealName) {

        Logger.logError("realName");

        WyGame.sIResultRealName = iResultRealName;

        // The real-name result goes to sIResultRealName, which is stored just before this view is
        // shown.
        CommonSdk.showLoginViewStyle4();
    }

    /**
     * logout
     */
    public static void logout() {

        Logger.logError("logout");

        // Uses the login-lost logout path, not CommonSdk.logout as switchAccount does.
        CommonSdk.logoutOnLoginLost();
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {

        Logger.logError("onRequestPermissionsResult:" + "requestCode:" + requestCode);

        // Forwarded to both InitUtil and FusionUtil, in that order.
        InitUtil.getsInstance().onRequestPermissionsResult(requestCode, permissions, grantResult);

        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    public static void adView(@NonNull String rewardName, @NonNull String rewardType, @NonNull String rewardAmount, @NonNull String adUnitId, @NonNull String customData) {

        Logger.logError("adView");

        // The ad reward details are passed to CommonSdk.reportEvent unchanged.
        CommonSdk.reportEvent(rewardName, rewardType, rewardAmount, adUnitId, customData);
    }

    /**
     * 游戏广告
     */
    public static void wyShowAds(Activity affAct, String removeTime, String isRemoveTip, IResult<String> sIResultAd) {

        // Only logs; the callback is not stored and no ad is shown.
        Logger.logError("wyShowAds adType:" + isRemoveTip);
    }

    /**
     * 获取oaid
     */
    public static String getWyOaid() {

        String oaid = ScreenUtil.getOaid();

        // Dashes are removed before the ResUtils.isInvalid check against "0"; when it flags the
        // value, an empty string is returned instead.
        if (ResUtils.isInvalid(oaid.replace("-", ""), "0")) {

            return "";
        }

        return oaid;
    }

    public static String getH5GameUrl() {

        // Returns the value of GameConfig.trampolineUrl as it is, with no logging.
        return GameConfig.trampolineUrl;
    }

    /**
     * 获取包Id
     */
    public static String getWyPackageId() {

        Logger.logError("getWyPackageId");

        return GameConfig.packageId;
    }

    /**
     * Fusion Sdk pay
     *
     * @param fusionPayParams
     * @param sIResultFusionPay
     */
    public static void fusionSdkPayInit(PaymentInfo fusionPayParams, IResult<String> sIResultFusionPay) {

        // The fusion payment callback is kept apart from sIResultPay and sIResultCoinPay.
        WyGame.sIResultFusionPay = sIResultFusionPay;

        CommonSdk.fusionPay(fusionPayParams);
    }

    /**
     * Fusion Sdk login
     *
     * @param src
     * @param gameId
     * @param ssoid
     * @param token
     * @param sIResultFusionSdkLogin
     */
    public static void fusionSdkLogin(String src, String gameId, String ssoid, String token, IResult<LoginInfo> sIResultFusionSdkLogin) {

        // The fusion login callback is kept apart from sIResultLoginInfo, so a normal login and a
        // fusion login each keep their own.
        WyGame.sIResultFusionSdkLogin = sIResultFusionSdkLogin;

        CommonSdk.fusionLogin(src, gameId, ssoid, token);
    }

    /**
     * 弹窗通知
     */
    public static void floatBallNotification(String title, String text) {

        // Only forwards the title and text to CommonSdk.floatBallNotify.
        CommonSdk.floatBallNotify(title, text);
    }
}
