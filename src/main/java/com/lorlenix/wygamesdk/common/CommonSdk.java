/*
 * Central static entry point that ties SDK setup, login, payment, logout and exit to the overlay
 * views shown over the game. initSdk stores the credentials and starts InitUtil, whose result
 * arrives through initCallback and sets the initialized flag that startLogin requires. A
 * successful login reaches loginCallback, which sets loggedIn, the flag that gates logout,
 * payment, role upload and event reporting. Each of these flows branches on FusionUtil's
 * channelNum: an empty value or "3" hands the work to the channel's own UI, and any other value
 * uses this SDK's dialogs. Dialogs hide the floating ball and set InitUtil.isShowFloatBall to
 * false when they open, and set it to true and show the ball again when they close.
 */
package com.lorlenix.wygamesdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.fast.FastLoginManager;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ChannelInfo;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

import okhttp3.ResponseBody;

/**
 * Holds all state in static fields, so one login session and one set of views is shared across
 * every caller in the process.
 */
public final class CommonSdk {

    /**
     * Replaced by initSdk and startLogin, and used as the host for the test-environment alerts,
     * the login view and the channel login started by logout.
     */
    public static Activity currentActivity;

    /**
     * Created by createFloatBall after a login through the SDK's own channel, and set to null by
     * removeFloatBall so the next login builds a new view.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatingView floatingView;

    private static PayDialogFrame payDialog;

    private static PopupDialogFrame popupDialog;

    private static LoginViewDialogFrame loginDialog;

    /**
     * When false, startLogin shows the not-initialized toast instead of any login UI.
     */
    private static boolean initialized = false;
    private static boolean pauseFlag = false;
    /**
     * Gates logout, startPay, sendRoleInfo, reportEvent and logoutOnLoginLost, each of which shows
     * a toast or does nothing when it is false.
     */
    private static boolean loggedIn = false;

    /**
     * When true, both outcomes of initialization show an alert over currentActivity.
     */
    public static boolean testEnv = false;
    @SuppressLint("StaticFieldLeak")
    private static TestFrameView testFrameView;
    /**
     * startPay refuses a new payment while this is true, and resumePayDelayed reopens the pay
     * dialog only while it is true.
     */
    public static boolean paying = false;
    /**
     * Passed to every pay dialog. resumePayDelayed also needs it to be non-empty before reopening
     * the dialog.
     */
    public static String orderId = "";
    /**
     * When true, startLogin skips the fast-login initialization and opens the login view directly.
     */
    public static boolean fastLoginDone = false;
    /**
     * Counts failed attempts in retryFastLogin and goes back to 0 after the fourth consecutive
     * failure.
     */
    private static int fastLoginRetryCount = 0;

    /**
     * Receives the initialization result, updates the initialized flag and then forwards the
     * result to the game's listener.
     */
    public static ICallBack<String> initCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String s) {
            // Set before the game's listener runs, so that listener can call startLogin straight
            // away.
            initialized = true;
            //快登相关
            if (GameConfig.fastLoginEnabled && !TextUtils.isEmpty(GameConfig.fastLoginKey)) {
                // Starts only when fast login is enabled and a key is present, and runs alongside
                // the game's callback below.
                retryFastLogin(); //失败时重试
            }
            //执行初始化成功后的回调方法
            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onSuccess(s);
            }

            if (testEnv) { //测试环境
                // The OK listener does nothing because an AlertDialog button already dismisses its
                // dialog.
                new AlertDialog.Builder(currentActivity)
                        .setTitle(ResUtils.getString(ResUtils.getResId("wy_env_test", "string")))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭弹窗
                            }
                        }).create().show();
            }
        }

        @Override
        public void onFail(String e) {
            // A failed initialization clears the flag even if an earlier one succeeded, so
            // startLogin is blocked again.
            initialized = false;
            ToastUtils.show(e);
            //执行初始化失败后的回调方法
            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onFail(e);
            }

            if (testEnv) { //测试使用
                new AlertDialog.Builder(currentActivity)
                        .setTitle(ResUtils.getString(ResUtils.getResId("wy_env_test", "string")))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭弹窗
                            }
                        }).create().show();
            }
        }
    };

    /**
     * Receives the outcome of both the SDK login view and the channel login, and records the
     * session before notifying the game.
     */
    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            //设置uid
            GameConfig.uid = loginInfo.getUid();
            // Set before any other step, so the game's listener and the later steps already see a
            // logged-in session.
            loggedIn = true;

            // An empty channelNum or "3" means the channel provides its own UI, so the floating
            // ball is only created for the SDK's own channel.
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                //创建浮动球
                createFloatBall();
            }

            //融合登录
            FusionUtil.getInstance().fusionLogin();

            //订阅Mqtt
            if (GameConfig.isSubscribe) {
                // The MQTT subscription is keyed by the uid and token of this login, and only
                // happens when subscription is enabled.
                WyMqttService.subscribe(loginInfo.getUid(), loginInfo.getToken());
            }

            //执行登录请求回调方法
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onSuccess(loginInfo);
            }

            // Counted after the game's listener has run, so that listener still sees the count
            // from before this login.
            WyGame.sLoginSuccessTimes ++;
            Log.i("WkGameTimes","登录成功次数: "+WyGame.sLoginSuccessTimes);

            if (currentActivity != null) {
                // GameConfig.runEnv is dereferenced directly, so it must be non-null by the time a
                // login succeeds.
                if (GameConfig.runEnv.equals("test")) { //测试使用
                    showTestView();
                }
            }
        }

        @Override
        public void onFail(String e) {
            loggedIn = false;
            //执行登录请求回调方法
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onFail(e);
            }
        }
    };

    /**
     * Sends the payment result to the coin-pay listener when PayDialogFrame.skipParamCheck is set
     * and to the regular pay listener otherwise. If the chosen listener is null, the result is
     * dropped.
     */
    public static ICallBack<String> payCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String s) { //支付成功
            if (PayDialogFrame.skipParamCheck) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onSuccess(s);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onSuccess(s);
                }
            }
        }

        @Override
        public void onFail(String e) {
            if (PayDialogFrame.skipParamCheck) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onFail(e);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onFail(e);
                }
            }
        }
    };

    /**
     * 初始化sdk方法
     *
     * @param appId     app id
     * @param appSecret app secret
     * @param activity  activity
     */
    protected static void initSdk(String appId, String appSecret, @NonNull Activity activity, boolean screenOrientation) {
        // Stored before the credential check, so the activity is replaced even when initialization
        // is refused.
        currentActivity = activity;
        // Both values must be non-empty. Otherwise nothing is stored and InitUtil is never
        // started.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            GameConfig.appId = appId;
            // Also saved to SpUtils, so the credentials outlive this process.
            SpUtils.getInstance().put("WY_APP_ID", appId);
            GameConfig.appSecret = appSecret;
            SpUtils.getInstance().put("WY_APP_SECRET", appSecret);
            // The channel ids of this build, which init checks against their placeholders
            GameConfig.campaignId = ChannelInfo.getInstance().getCampaignId();
            GameConfig.versionId = ChannelInfo.getInstance().getVersionId();
            GameConfig.packageId = ChannelInfo.getInstance().getPackageId();
            GameConfig.defaultSdkVersion = ChannelInfo.getInstance().getSdkVersion();
            GameConfig.versionCode = ChannelInfo.getInstance().getVersionCode();
            // Runs last, once every GameConfig field above is filled in, because initialization
            // reads them.
            InitUtil.getsInstance().onCreate(activity, screenOrientation); //初始化Sdk
            Logger.logInfo("WyGameHandler", "init: startActivity");
        } else {
            // Shows whether each value was present. For example, an empty appId with a secret of
            // "x" shows the message followed by ":false  true".
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error", "string")) + ":" + !TextUtils.isEmpty(appId)
                    + "  "
                    + !TextUtils.isEmpty(appSecret));
            Logger.logLong("Failed init, passed parameter exception:appId is " + !TextUtils.isEmpty(appId) + "  appSecret is " + !TextUtils.isEmpty(appSecret));
        }
    }

    /**
     * 登录方法，调用该方法弹出登录/注册页面
     *
     * @param activity activity
     */
    protected static void startLogin(@NonNull Activity activity) {
        // Replaced even when login is refused, so later dialogs attach to this activity.
        currentActivity = activity;
        if (initialized) {
            // A non-empty channelNum other than "3" selects the SDK's own login page. Every other
            // value goes to the channel's login.
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                // Fast login is prepared once, before the first login view, while a key exists and
                // fastLoginDone is still false.
                if (!TextUtils.isEmpty(GameConfig.fastLoginKey) && !fastLoginDone) {
                    //先初始化快速登录，无论结果如何都显示登录页面
                    FastLoginManager.getInstance().initAuthHelper(new IResult<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // Both outcomes open the same view, so a failed fast-login setup never
                            // blocks the normal login.
                            showLoginView("0");
                        }

                        @Override
                        public void onFail(String s) {
                            showLoginView("0");
                        }
                    });
                } else {
                    showLoginView("0");
                }
            } else { //融合渠道
                // The channel takes over the whole login, and its result is expected back through
                // loginCallback.
                FusionUtil.getInstance().fusionLogin(activity);
            }
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_un_init", "string")));
        }
    }

    /**************************** SDK消息订阅  ****************************/
    /**
     * 显示跑马灯
     */
    public static void showMarquee(Context context, String id, String groupId, String priority, String url, String color, String link, String icon, String linkContent,
                                   boolean needLogin, String activityId, String activityInfo) {
        // The first call creates the marquee view through get().add(...). Later calls add to the
        // same instance until removeMarquee(true) releases it.
        if (marqueeView == null) {
            marqueeView = MarqueeFrameView.get()
                    .add(context, id, groupId, priority, url, color, link, icon, linkContent, needLogin, activityId, activityInfo);
        } else {
            marqueeView.add(context, id, groupId, priority, url, color, link, icon, linkContent, needLogin, activityId, activityInfo);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marqueeView;

    /**
     * Always removes the current content. Only when all is true is the reference dropped, so that
     * the next showMarquee builds a new view.
     */
    public static void removeMarquee(boolean all) {
        if (marqueeView != null) {
            marqueeView.remove();
            if (all) {
                marqueeView = null;
            }
        }
    }

    /**
     * 显示弹窗公告，url为空时不显示
     */
    public static void showPopupView(int PopupWidth, int PopupHeight, String PopupUrl, boolean PopupClose, boolean PopupNontransparentMask, boolean PopupIsLoadDialog,
                                     String PopupLinkContent, boolean PopupIsSaveToDocker) {
        // With an empty url the request is ignored and no view is created.
        if (!TextUtils.isEmpty(PopupUrl)) {
            // Created lazily in the same way as the marquee, and kept until removePopupView(true)
            // sets it to null.
            if (popupView == null) {
                popupView = PopupFrameView.get().add(PopupWidth, PopupHeight, PopupUrl, PopupClose, PopupNontransparentMask, PopupIsLoadDialog, PopupLinkContent, PopupIsSaveToDocker);
            } else {
                popupView.add(PopupWidth, PopupHeight, PopupUrl, PopupClose, PopupNontransparentMask, PopupIsLoadDialog, PopupLinkContent, PopupIsSaveToDocker);
            }
        }
    }

    /**
     * Each call creates a new PopupDialogFrame in popupDialog, replacing any earlier reference.
     * dismissPopupDialog later removes it and shows the floating ball again.
     */
    public static void showPayPopup(Activity activity, int PopupWidth, int PopupHeight, String PopupUrl, boolean PopupClose, boolean PopupNontransparentMask, boolean PopupIsLoadDialog,
                                       String PopupLinkContent, String addition, IResult<String> action) {
        popupDialog = new PopupDialogFrame();
        // false is passed in the save-to-docker position, and addition and action are passed
        // through to the dialog.
        popupDialog.showPopupDialog(activity, PopupWidth, PopupHeight, PopupUrl, PopupClose, PopupNontransparentMask, PopupIsLoadDialog, PopupLinkContent,
                false, addition, action);

        InitUtil.isShowFloatBall = false; //弹框弹出时，需要把浮动球隐藏
        hideFloatBall();
    }

    /**
     * Reads the popup settings from the query parameters of uri. An action of "close" hides the
     * current popup, and any other action shows a popup when a url parameter is present.
     */
    public static void openPopupFromUri(String uri) {
        Uri url = Uri.parse(uri);
        String action = UriUtil.getParam(url, "action");
        String PopupUrl = UriUtil.getParam(url, "url");
        // The landscape parameter is passed on as the link-content argument of showPopupView.
        String PopupLinkContentOrientation = UriUtil.getParam(url, "landscape");
        // Only the exact value "1" turns an option on, for both is_alpha and close_button.
        boolean PopupNontransparentMask = UriUtil.getParam(url, "is_alpha").equals("1");
        boolean PopupIsLoadDialog = UriUtil.getParam(url, "close_button").equals("1");
        // Closing passes false, so the popup view is kept and can be reused by the next request.
        if (action.equals("close")) {
            removePopupView(false);
        } else {
            // Sizes default to 0 and are converted from dp to px only when their parameter is
            // present.
            int PopupWidth = 0, PopupHeight = 0;
            boolean PopupClose, PopupIsSaveToDocker;
            // A parse failure keeps whatever was already set. With width=300 and height=abc, width
            // becomes dp2px(300) and height stays 0.
            try {
                if (!TextUtils.isEmpty(UriUtil.getParam(url, "width"))) {
                    PopupWidth = ScreenUtil.dp2px((Integer.parseInt(UriUtil.getParam(url, "width"))));
                }

                if (!TextUtils.isEmpty(UriUtil.getParam(url, "height"))) {
                    PopupHeight = ScreenUtil.dp2px(Integer.parseInt(UriUtil.getParam(url, "height")));
                }
            } catch (Exception e) {
                Logger.logLong("popup宽度异常，重置为0");
            }

            // A missing shade_close counts as false, and so does any value other than "1".
            if (!TextUtils.isEmpty(UriUtil.getParam(url, "shade_close"))) {
                PopupClose = (UriUtil.getParam(url, "shade_close")).equals("1");
            } else {
                PopupClose = false;
            }

            if (!TextUtils.isEmpty(UriUtil.getParam(url, "close_docker"))) {
                PopupIsSaveToDocker = (UriUtil.getParam(url, "close_docker")).equals("1");
            } else {
                PopupIsSaveToDocker = false;
            }

            // The url is passed through ResUtils.formatUrl before display. A missing url skips
            // display, even though the size and flag parameters were read.
            if (!TextUtils.isEmpty(PopupUrl)) {
                showPopupView(PopupWidth, PopupHeight, ResUtils.formatUrl(PopupUrl)
                        , PopupClose, PopupNontransparentMask, PopupIsLoadDialog, PopupLinkContentOrientation, PopupIsSaveToDocker);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popupView;

    /**
     * 移除弹窗公告
     *
     * @param all 为true时同时释放弹窗公告视图
     */
    public static void removePopupView(boolean all) {
        // all is passed down to the view, and the reference is cleared only when all is true.
        if (popupView != null) {
            popupView.remove(all);
            if (all) {
                popupView = null;
            }
        }
    }

    /**
     * 显示浮动球方法
     */
    public static void showFloatBall() {
        // floatBallDisabled takes priority, so this never makes the ball visible while it is set.
        if (!GameConfig.floatBallDisabled && floatingView != null) {
            floatingView.setVisibility(true);
        }
    }

    /**
     * 隐藏浮动球方法
     */
    public static void hideFloatBall() {
        // Unlike showFloatBall, this ignores floatBallDisabled, so hiding always works.
        if (floatingView != null) {
            floatingView.setVisibility(false);
        }
    }

    /**
     * 移除浮动球方法
     */
    public static void removeFloatBall(){
        // Setting the field to null makes the next createFloatBall build a new view through
        // FloatingView.get().
        if (floatingView != null) {
            floatingView.remove();
            floatingView = null;
        }
    }

    /**
     * 浮动球消息通知
     */
    public static void floatBallNotify(String id, String icon){
        // Forwarded only while a ball exists. Otherwise the notification is dropped.
        if (floatingView != null){
            floatingView.floatBallNotification(id, icon);
        }
    }

    /**
     * 注销当前账号
     */
    protected static void logout() {

        // Cleared even when no one is logged in, before the loggedIn check.
        GameConfig.loginVerified = false;

        if (loggedIn) {

            // Cleared first, so a second logout during the steps below only shows the please-login
            // toast.
            loggedIn = false;

            clearAccountInfo();

            // Drops the MQTT connection that loginCallback subscribed for the old uid.
            WyMqttService.getInstance().disconnect();

            // The same test as in startLogin, written the other way round: an empty channelNum
            // or channel "3" goes to the channel's login, any other to the SDK's login page.
            // Change both places together.
            if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("3")) { //如果走的渠道，则显示渠道UI
                if (WyGame.sSwitchAccountListener!= null){
                    // Only the channel path tells the game's switch-account listener about the
                    // logout.
                    WyGame.sSwitchAccountListener.onLogout();
                }
                FusionUtil.getInstance().fusionLogin(currentActivity); //显示渠道登录页面
            } else {
                // The SDK's own channel reopens its login page in style "1". The result comes back
                // through onLoginViewResult.
                showLoginViewStyle1();
            }

            if (!TextUtils.isEmpty(GameConfig.fastLoginKey)) {
                // Runs on both paths whenever a fast-login key exists.
                FastLoginManager.getInstance().checkEnvironment();
            }
        } else {
            // Shown only when no login is active. loginVerified is still cleared above in that
            // case.
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("please_login_first", "string")));
        }

    }

    /**
     * 退出游戏方法 （该方法会弹出退出游戏窗口）
     *
     * @param activity activity
     */
    protected static void showExitDialog(@NonNull final Activity activity) {
        // The channel path hands the whole exit to the channel. No confirmation dialog is built
        // here.
        if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("3")) { //如果走的渠道，则显示渠道UI
            FusionUtil.getInstance().exitGame(activity);
        } else {
            new CommonDialog(activity, true, ResUtils.getResId("my_dialog", "style"), ResUtils.getString(ResUtils.getResId("are_you_sure_quit_game", "string")),
                    new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                //操作结束时间
                                ScreenUtil.saveTimes("", String.valueOf(System.currentTimeMillis()));

                                // The exit steps run only when the game has registered
                                // sOnExitListener. Without one, confirming only closes the dialog.
                                if (WyGame.sOnExitListener != null) {
                                    //退出游戏 证明用户确定退出
                                    WyGame.sOnExitListener.onExit();

                                    //关闭浮动球
                                    removeFloatBall();

                                    //渠道退出游戏
                                    FusionUtil.getInstance().exitGame(activity);

                                    // Disconnects before the activities are finished and the
                                    // process is killed, which are the last steps.
                                    WyMqttService.getInstance().disconnect();

                                    //关闭Activity
                                    WyActivityManager.getInstance().appExit(ResUtils.getPackageName());

                                    //杀死当前进程
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                            // Runs for both buttons, so the dialog closes whether or not the exit
                            // happens.
                            dialog.dismiss();
                        }
                    }).setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string"))).setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                    .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string")))
                    .show();
        }
    }

    /**
     * 支付方法
     *
     * @param activity activity
     */
    protected static void startPay(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo, boolean isFromPayCenter) {
        // A payment starts only while logged in and while no other payment is marked as in
        // progress.
        if (loggedIn && !paying) {
            if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("3")) { //如果走的渠道，则显示渠道UI
                FusionUtil.getInstance().fusionPayAction(activity, paymentInfo);
            } else {
                //显示支付页面
                showPayDialog(activity, paymentInfo, isFromPayCenter);
            }
        } else {
            // The in-progress message wins. A caller who is both logged out and mid-payment sees
            // the retry toast.
            if (paying)
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_paying_please_retry", "string")));
            else
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("please_login_first", "string")));
        }
    }

    /**
     * 支付中且有订单号时，延迟重新显示支付页面
     *
     * @param activity activity
     */
    public static void resumePayDelayed(@NonNull Activity activity, boolean isFromPayCenter) {
        // Only reopens the dialog when a payment is in progress and an order id is known.
        if (paying && !TextUtils.isEmpty(orderId)) {
            // The no-argument Handler posts to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reopens the dialog with no PaymentInfo. showPayDialog reads orderId when the
                    // 700 ms delay ends, not when this call was made.
                    showPayDialog(activity, null, isFromPayCenter);
                }
            }, 700);
        }
    }

    /**
     * 融合支付
     *
     * @param paymentInfo paymentInfo
     */
    protected static void fusionPay(PaymentInfo paymentInfo) {
        // Passed straight to the Api without checking login or payment state.
        Api.getInstance().fusionPay(paymentInfo);
    }

    /**
     * 上传角色信息
     *
     * @param roleInfo roleInfo
     */
    protected static void sendRoleInfo(@NonNull final RoleInfo roleInfo) {
        // The upload is skipped, with a toast, when no one is logged in.
        if (loggedIn) {
            RetrofitUtils.getInstance().sendRoleInfo(RequestBodyBuilder.getInstance().sendRoleInfoRequest(roleInfo), new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    try {
                        // The response body is read through GzipCodec before being parsed as JSON.
                        String body = GzipCodec.readResponseBody(responseBody);
                        ResultSendRoleInfoBody resultSendRoleInfoBody = JsonFormatter.parse(body, ResultSendRoleInfoBody.class);
                        if (resultSendRoleInfoBody != null) {
                            // A null status throws inside the try block and is only printed by the
                            // catch below.
                            String status = resultSendRoleInfoBody.getStatus();
                            if (status.equals("ok")) {
                                // This check forwards to the channel for any non-empty channelNum,
                                // including "3", unlike the branches elsewhere in this class.
                                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                                    FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                }

                                // In the test environment, stores a summary such as "name:Hero;
                                // id:42; Lev:7".
                                if (GameConfig.runEnv.equals("test")) { //测试环境
                                    GameConfig.testEnvInfo = "name:" + roleInfo.getRoleName()
                                            + "; id:" + roleInfo.getRoleId()
                                            + "; Lev:" + roleInfo.getRoleLev();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network errors are ignored, so a failed upload gives no callback and no toast.
                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("please_login_first", "string")));
        }
    }

    /**
     * 融合登录
     */
    protected static void fusionLogin(String src, String gameId, String ssoid, String token) {
        // Passed straight to the Api without checking initialization or login state.
        Api.getInstance().fusionLogin(src, gameId, ssoid, token);
    }

    /**
     * 用户打点上传，仅在登录后上传
     */
    protected static void reportEvent(@NonNull String eventCategory, @NonNull String eventAction,
                                      @NonNull String extra1, @NonNull String extra2, @NonNull String extra3) {
        // Events are dropped without notice while logged out.
        if (loggedIn) {
            ScreenUtil.sendEvent(eventCategory, eventAction, extra1, extra2, extra3);
        }
    }

    /**
     * 退出当前用户，并隐藏浮动球
     */
    protected static void logoutOnLoginLost() {
        // Unlike logout, this opens no login UI and leaves GameConfig.loginVerified unchanged.
        if (loggedIn) {
            loggedIn = false;
            clearAccountInfo();
            WyMqttService.getInstance().disconnect();
            // The ball is hidden rather than removed, so the next login's createFloatBall reuses
            // the same view.
            hideFloatBall();
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("please_login_exit", "string")));
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("please_login_first", "string")));
        }
    }

    /**
     * Each public style helper opens the SDK login view with a fixed style code and is subject to
     * the same one-open-at-a-time latch.
     */
    public static void showLoginViewStyle2() {
        showLoginView("2");
    }

    public static void showLoginViewStyle3() {
        showLoginView("3");
    }

    public static void showLoginViewStyle4() {
        showLoginView("4");
    }

    /**
     * Closes the login view, shows the floating ball again and, when the view was opened for a
     * login, passes the result to loginCallback.
     */
    public static void onLoginViewResult(boolean success, AccountInfo accountInfo, String message) {

        // Closed and released before the result is delivered, so showLoginView can open a new one.
        if(loginDialog != null){
            loginDialog.dismissDialog();
            loginDialog = null;
        }

        InitUtil.isShowFloatBall = true; //弹框关闭时，根据需求需要把浮动球显示
        showFloatBall();

        // When shouldDelayLogin is false the result is ignored. The else branch then resets both
        // flags so that the next result is delivered.
        if (LoginViewDialogFrame.shouldDelayLogin) {
            // Only a login started through showLoginView, which set this latch, reaches
            // loginCallback.
            if (LoginViewDialogFrame.autoSwitchLogin) {
                // Clearing the latch here, before the game's callback, re-enables showLoginView
                // whether login succeeded or failed, so a callback may log in again at once.
                LoginViewDialogFrame.autoSwitchLogin = false;
                if (success) { //登录成功
                    // A success with null accountInfo produces no callback. The game is not told
                    // about that result.
                    if ((loginCallback != null) && (accountInfo != null)) {
                        LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
                        loginCallback.onSuccess(loginInfo);
                    }
                } else { //登录失败
                    // A failure with an empty message is also not forwarded, and loggedIn keeps
                    // its previous value.
                    if (!TextUtils.isEmpty(message)) {
                        if (loginCallback != null) {
                            loginCallback.onFail(message);
                        }
                    }
                }
            }

        } else {
            // The latch is cleared and shouldDelayLogin is set back to true, so later results are
            // handled by the branch above.
            LoginViewDialogFrame.autoSwitchLogin = false;
            LoginViewDialogFrame.shouldDelayLogin = true;
        }
    }

    /**
     * 显示浮动球
     */
    private static void createFloatBall(){
        // When the ball is disabled no view is created, so the show, hide and notify calls have no
        // effect.
        if (!GameConfig.floatBallDisabled) { //悬浮球显示
            if (floatingView == null) {
                floatingView = FloatingView.get().add();
            } else {
                floatingView.add();
            }
        }
    }

    /**
     * Also restores the floating ball when no popup dialog exists.
     */
    public static void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.onRemove();
            popupDialog = null;
        }

        InitUtil.isShowFloatBall = true; //弹框关闭时，根据需求需要把浮动球显示
        showFloatBall();
    }

    /**
     * 显示支付页面
     *
     * @param activity    activity
     * @param paymentInfo 订单参数
     */
    private static void showPayDialog(Activity activity, PaymentInfo paymentInfo, boolean isFromPayCenter) {

        // Closing the old dialog also shows the ball for a moment. The code below creates the new
        // dialog and hides the ball again.
        if (payDialog != null) {
            dismissPayDialog();
            payDialog = null;
        }

        // Obtained through getInstance, then shown with the order id that is current at this
        // moment.
        payDialog = PayDialogFrame.getInstance();
        payDialog.showPay(activity, paymentInfo, orderId, isFromPayCenter);

        InitUtil.isShowFloatBall = false; //弹框弹出时，需要把浮动球隐藏
        hideFloatBall();
    }

    /**
     * autoSwitchLogin works as a latch: it is set here and cleared by onLoginViewResult, so only
     * one login view can be open at a time.
     */
    private static void showLoginView(String style) {
        if (!LoginViewDialogFrame.autoSwitchLogin) {
            LoginViewDialogFrame.autoSwitchLogin = true;
            // The old reference is dropped without calling dismissDialog. onLoginViewResult is
            // where dismissDialog is called.
            if (loginDialog != null) {
                loginDialog = null;
            }

            loginDialog = LoginViewDialogFrame.getInstance();
            // Shown on currentActivity, so it depends on startLogin or initSdk having set that
            // field.
            loginDialog.show(currentActivity, style);

            InitUtil.isShowFloatBall = false; //弹框弹出时，需要把浮动球隐藏
            hideFloatBall();
        } else {
            // Shown while the latch is set, which means a login view is already open or its result
            // has not arrived yet.
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_logging_please_retry", "string")));
        }
    }

    /**
     * Empties the token, account and uid together, so that no part of the previous session is left
     * in GameConfig.
     */
    private static void clearAccountInfo() {
        GameConfig.token = "";
        GameConfig.account = "";
        GameConfig.uid = "";
    }

    /**
     * Private because only logout uses style "1".
     */
    private static void showLoginViewStyle1() {
        showLoginView("1");
    }

    /**
     * Also restores the floating ball when no pay dialog exists.
     */
    public static void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.dismissDialog();
            payDialog = null;
        }

        InitUtil.isShowFloatBall = true; //弹框关闭时，根据需求需要把浮动球显示
        showFloatBall();
    }

    /**
     * Created lazily through TestFrameView.get().add() and reused on later calls until
     * removeTestView sets it to null.
     */
    public static void showTestView() {
        if (testFrameView == null) {
            testFrameView = TestFrameView.get().add();
        } else {
            testFrameView.add();
        }
    }

    public static void removeTestView() {
        if (testFrameView != null) {
            testFrameView.remove();
            testFrameView = null;
        }
    }

    /**
     * Calls itself again after each failure. With repeated failures, attempts run at about 0 s, 1
     * s, 2 s and 3 s, and the fourth failure resets the count to 0 and stops. A success leaves the
     * count as it is for the next call.
     */
    private static void retryFastLogin() {
        /*初始化快速登录，如果失败，最多重试3次*/
        FastLoginManager.getInstance().initAuthHelper(new IResult<String>() {
            @Override
            public void onSuccess(String loginInfo) {
            }

            @Override
            public void onFail(String e) {
                fastLoginRetryCount++;
                if (fastLoginRetryCount > 3) { /*最多重试3次*/
                    fastLoginRetryCount = 0; //清0
                } else {
                    // Each retry is posted one second later on the calling thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logLong("fast login init:重试" + fastLoginRetryCount + "次");
                            retryFastLogin();
                        }
                    }, 1000);
                }
            }
        });
    }
}
