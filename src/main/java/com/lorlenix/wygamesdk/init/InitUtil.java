package com.lorlenix.wygamesdk.init;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitActions;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitApiList;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.bean.result.ResultSendApl.ResultSendAplBody;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.utils.ExternalFileUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Singleton that runs the SDK's startup request, applies the server's init response to GameConfig
 * and SharedPreferences, and shows or hides the floating overlays as activities come and go. The
 * game receives the outcome through CommonSdk.initCallback.
 */
public class InitUtil {
    public static final int REQUEST_CODE_READ_PHONE_STATE = 33;
    /**
     * 页面恢复时是否显示悬浮球
     */
    public static boolean isShowFloatBall = true;
    private List<String> mAllActivities;
    private List<String> mHideFloatBallActivities;

    private static volatile InitUtil sInstance;
    private Activity mainActivity;
    private int connectTimes = 0;
    /**
     * The index of the base URL that last answered is stored as a decimal string, so a later start
     * begins with that server. Integer.parseInt throws while the instance is being built if the
     * stored text is not an integer.
     */
    private int baseUrlIndex = Integer.parseInt(SpUtils.getInstance().getString("base_url_index", "0"));
    private int initRetryTimes = 3;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The ball is shown first and may then be hidden. Later hide calls win: for activities
            // not declared in this package, and for the SDK screens that must hide it.
            if (isShowFloatBall) {
                CommonSdk.showFloatBall();
            }
            String topActivityName = activity.getClass().getName();
            // The overlays are attached to every resumed activity except the SDK's own
            // InitActivity.
            if (!topActivityName.equals("com.lorlenix.wygamesdk.init.InitActivity")) {
                FloatingView.get().attach(activity);//显示悬浮窗
                TestFrameView.get().attach(activity);
                MarqueeFrameView.get().attach(activity);
                PopupFrameView.get().attach(activity);
            }
            boolean pass = false;
            for (String name : mAllActivities) {
                if (topActivityName.equals(name)) {
                    pass = true;
                    break;
                }
            }
            if (!pass) {
                CommonSdk.hideFloatBall();
            }
            for (String name : mHideFloatBallActivities) {
                if (topActivityName.equals(name)) {
                    CommonSdk.hideFloatBall();
                    break;
                }
            }
        }



        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The ball is hidden only when the whole app has left the foreground, not on every
            // stop.
            if (!ResUtils.isAppForeground()) {
                CommonSdk.hideFloatBall();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

    };

    /**
     * Double-checked locking. The volatile field keeps a second thread from seeing a partly built
     * instance.
     */
    public static InitUtil getsInstance() {
        if (sInstance == null) {
            synchronized (InitUtil.class) {
                if (sInstance == null) {
                    sInstance = new InitUtil();
                }
            }
        }
        return sInstance;
    }

    private void handleInitData(ResultInitBody initRet) {
        boolean responseResult = false;
        {
            String defaultAppId = ResUtils.getString(ResUtils.getResId("default_app_id", "string"));
            String defaultAppSecretId = ResUtils.getString(ResUtils.getResId("default_app_secret_id", "string"));
            // Init fails if the game still passes the placeholder app id or secret found in the
            // string resources. A match on either one is enough.
            if (GameConfig.appId.equals(defaultAppId) || GameConfig.appSecret.equals(defaultAppSecretId)) {
                Logger.logLong("初始化失败，初始化传入参数为默认参数，请检查");
                initFail(ResUtils.getString(ResUtils.getResId("wy_init_fail_check_parameter", "string")));
                return;
            }
        }
        {
            String defaultVersionId = ResUtils.getString(ResUtils.getResId("default_version_id", "string"));
            String defaultPackageId = ResUtils.getString(ResUtils.getResId("default_package_id", "string"));
            String defaultCampaignId = ResUtils.getString(ResUtils.getResId("default_campaign_id", "string"));
            String defaultSdkVersion = ResUtils.getString(ResUtils.getResId("default_sdk_version", "string"));
            // Any one of the four config values still equal to its resource placeholder fails init
            // before the response is used.
            if (GameConfig.versionId.equals(defaultVersionId) ||
                    GameConfig.packageId.equals(defaultPackageId) ||
                    GameConfig.campaignId.equals(defaultCampaignId)||
                    GameConfig.defaultSdkVersion.equals(defaultSdkVersion)) {
                Logger.logLong("初始化失败，配置文件参数为默认参数，请检查");
                initFail(ResUtils.getString(ResUtils.getResId("wy_init_fail_check_config_parameter", "string")));
                return;
            }
        }
        {   //版本号
            // The SDK version in the config must equal the version compiled into GameConfig, or
            // init fails.
            if (!GameConfig.defaultSdkVersion.equals(GameConfig.sdkVersion)) {
                Logger.logLong("初始化失败，sdk版本号配置错误，请检查");
                initFail(ResUtils.getString(ResUtils.getResId("wy_init_fail_check_config_version_parameter", "string")));
                return;
            }
        }
        {   //投放渠道参数检查
            // Channel "0" skips this check. For other channels, invalid parameters are only logged
            // by channel number, and init goes on.
            if (!FusionUtil.getInstance().channelNum.equals("0") && !OtherUtils.getInstance().
                    checkFunsionParameter(FusionUtil.getInstance().channelNum)) {
                switch (FusionUtil.getInstance().channelNum) {
                    case "1":
                        //GDT
                        Logger.logLong("GDT参数异常，请检查 ");
                        break;
                    case "2":
                        //Tt
                        Logger.logLong("TT参数异常，请检查 ");
                        break;
                    case "3":
                        //Third Party
                        Logger.logLong("第三方参数异常，请检查 ");
                        break;
                    case "4":
                        //BD
                        Logger.logLong("BD参数异常，请检查 ");
                        break;
                    case "5":
                        //UC
                        Logger.logLong("UC参数异常，请检查 ");
                        break;
                    case "6":
                        //OTHER
                        Logger.logLong("其他投放渠道参数异常，请检查 ");
                        break;
                    default:
                        //UNKNOWN
                        Logger.logLong("未知渠道参数，请检查 ");
                        break;
                }
            }

        }
        {
            {//设备信息
                if (initRet.getDevice() != null) {
                    if (initRet.getDevice().getId() != null) {
                        GameConfig.deviceId = initRet.getDevice().getId();
                        // A device id of null leaves GameConfig unchanged. An empty id is kept in
                        // memory but is not written to either the preferences or the external
                        // file.
                        if (!TextUtils.isEmpty(initRet.getDevice().getId())) {
                            //sp File 两个文件夹都存
                            SpUtils.getInstance().putString("DEFAULT_FILENAME_DEVICE_ID", initRet.getDevice().getId());
                            ExternalFileUtils.writeFile("wysdkdatadeviceid.xml", initRet.getDevice().getId());
                        }
                    }
                }
            }
            {//行为列表
                if (initRet.getActions() != null) {
                    List<ResultInitActions> actionsList = initRet.getActions();
                    if (actionsList != null && actionsList.size() > 0) {
                        for (ResultInitActions actions : actionsList) {
                            if (TextUtils.isEmpty(actions.getType())) {
                                continue;
                            }
                            switch (actions.getType()) {
                                case "proxy":
                                    break;

                                case "update":
                                    GameConfig.updateUrl = actions.getTarget();
                                    if (!TextUtils.isEmpty(GameConfig.updateUrl)) {
                                        // Any value of force other than "1" shows the cancellable
                                        // dialog. getForce() is dereferenced without a null check,
                                        // so a missing field throws inside onSuccess and ends in
                                        // initFail.
                                        if (actions.getForce().equals("1")) {
                                            showForceUpdateDialog(GameConfig.updateUrl, actions.getMessage(), true);
                                        } else {
                                            showForceUpdateDialog(GameConfig.updateUrl, actions.getMessage(), false);
                                        }
                                        responseResult = true;
                                    }
                                    break;

                                case "close":
                                    final String finalTipMessage = actions.getMessage();
                                    showForceCloseDialog(finalTipMessage);
                                    responseResult = true;
                                    break;

                                case "trampoline":
                                    GameConfig.trampolineUrl = actions.getTarget();
                                    if (!TextUtils.isEmpty(GameConfig.trampolineUrl)) {
                                        GameConfig.trampolineEnabled = true;
                                        // The trampoline path bypasses the setConfig call at the
                                        // end of the action loop, so the config is applied here
                                        // before success is reported.
                                        setConfig(initRet);
                                        trampolineToWeb();
                                        responseResult = true;
                                    }
                                    break;

                                case "app_list":
                                    boolean needActiveMe;
                                    // A missing "system" field is read as not requesting the extra
                                    // activation data.
                                    if (actions.getSystem() == null) {
                                        needActiveMe = false;
                                    } else {
                                        needActiveMe = actions.getSystem().equals("1");
                                    }
                                    if (!TextUtils.isEmpty(actions.getTarget())) {
                                        sendAplist(actions.getTarget(), needActiveMe);
                                    } else {
                                        Logger.logLong("AppListUrl is null");
                                    }
                                    break;

                                case "open_close":
                                    //关闭的url，获取状态
                                    if (!TextUtils.isEmpty(actions.getTarget())) {
                                        GameConfig.openCloseAppUrl = actions.getTarget();
                                        sharedPrefPutString("BaseUrlOpenCloseApp", GameConfig.openCloseAppUrl);
                                    } else {
                                        Logger.logLong("OpenCloseUrl is null");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // A "close" action, or an "update" or "trampoline" action with a target, sets
            // responseResult. In that case the success or failure callback comes later from the
            // dialog or from trampolineToWeb, and the generic success here is skipped. "app_list"
            // and "open_close" do not set it, so they still end in setConfig and initSuccess.
            if (!responseResult) {
                setConfig(initRet);
                initSuccess();
            }
            {   //开关数据处理
                long initTime = System.currentTimeMillis();
                // An empty open/close URL also clears the copy kept in preferences. Otherwise the
                // time of this init in milliseconds is handed to ScreenUtil.saveTimes.
                if (TextUtils.isEmpty(GameConfig.openCloseAppUrl)) {
                    sharedPrefPutString("BaseUrlOpenCloseApp", "");
                } else {
                    ScreenUtil.saveTimes(String.valueOf(initTime), "");
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {
        RetrofitUtils.getInstance().init(RequestBodyBuilder.getInstance().initRequest(), new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                onSuccess(responseBody);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                //初始化回调异常信息
                connectTimes++;
                // Each base URL gets initRetryTimes + 1 attempts before the next one is tried.
                // With the default 3, the first URL is tried once and then retried three times,
                // one second apart. The fourth failure pushes connectTimes to 4, and only then
                // does the index advance.
                if (connectTimes > initRetryTimes) {
                    baseUrlIndex++;
                    // Once the index passes the last entry of BaseUrlLists, the game gets a
                    // server-error failure. The index goes back to 0 so a later call to init()
                    // starts again from the first URL.
                    if (baseUrlIndex > RetrofitUtils.BaseUrlLists.size() - 1) {
                        initFail(ResUtils.getString(ResUtils.getResId("wy_client_server_error", "string")));
                        Logger.logLong("Init onError: 回调初始化失败:" + e);
                        baseUrlIndex = 0;
                        connectTimes = 0;
                        RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(0));
                    } else {
                        // If this run started from a saved non-zero index, the first switch goes
                        // back to index 0 instead of moving on, and the saved value is cleared to
                        // "0". This way a start that began partway through the list still tries
                        // the earlier URLs.
                        if (!TextUtils.isEmpty(SpUtils.getInstance().getString("base_url_index")) && !SpUtils.getInstance().getString("base_url_index").equals("0")) {
                            baseUrlIndex = 0;
                            SpUtils.getInstance().putString("base_url_index", "0");
                        }
                        RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(baseUrlIndex));
                        // From the fourth URL on, initRetryTimes drops to 1, so each of those URLs
                        // gets two attempts. The value is never raised back within this instance.
                        if (baseUrlIndex > 2) {
                            initRetryTimes = 1;
                        }
                        // The counter is reset before the new domain's first attempt, so each URL
                        // is counted on its own.
                        connectTimes = 0;
                        init();
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logLong("Init onError:重试" + connectTimes + "次，" + String.valueOf(e));
                            init();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onComplete() {

            }

            public void onSuccess(@NonNull ResponseBody responseBody) {
                try {
                    // The current index is saved as soon as any response body arrives, whatever
                    // its status, so the next start goes straight to the server that answered.
                    SpUtils.getInstance().putString("base_url_index", String.valueOf(baseUrlIndex));
                    final ResultInitBody ret = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultInitBody.class);
                    if (null != ret) {
                        // getStatus() is dereferenced directly. A body without a status throws,
                        // and the catch below reports the exception text as the failure message.
                        if (ret.getStatus().equals("ok")) {
                            handleInitData(ret);
                        } else if (ret.getStatus().equals("redirect")) {
                            if (ret.getUrl() != null) {
                                GameConfig.redirectUrl = ret.getUrl();
                                sharedPrefPutString("wyRedirectUrl", GameConfig.redirectUrl);
                                // The redirect URL is kept both in memory and in preferences
                                // before the request is repeated against it.
                                redirectInit();
                            } else {
                                Logger.logLong(ResUtils.getString(ResUtils.getResId("init_fail", "string")));
                                initFail(ResUtils.getString(ResUtils.getResId("init_fail", "string")));
                            }
                        } else {
                            Logger.logLong(ret.getErrmsg());
                            initFail(ret.getErrmsg());
                        }
                    } else {
                        initFail(ResUtils.getString(ResUtils.getResId("init_fail", "string")));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logLong("Exception: 回调初始化失败:" + e);
                    // Any parse or handling exception, including NumberFormatException from the
                    // red-dot offsets in setConfig, reaches the game as a failure carrying the
                    // exception's text.
                    initFail("" + e);
                }
            }
        });
    }

    /**
     * CommonSdk.initCallback must be set before init runs, because every failure path calls it.
     */
    private void initFail(String failMsg) {
        CommonSdk.initCallback.onFail(failMsg);
    }

    /**
     * Rebuilt on each call from the app's declared activities. The list stays empty if the package
     * lookup fails.
     */
    private void initList() {
        mAllActivities = new ArrayList<>();
        try {
            PackageInfo pi = ResUtils.getContext().getPackageManager().getPackageInfo(ResUtils.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = pi.activities;
            for (ActivityInfo activity : activities) {
                mAllActivities.add(activity.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mHideFloatBallActivities = new ArrayList<>();
        // These SDK screens always hide the floating ball, even though they are declared in the
        // manifest.
        mHideFloatBallActivities.add(LoginViewDialogFrame.class.getName());
        mHideFloatBallActivities.add(PayDialogFrame.class.getName());
        mHideFloatBallActivities.add(FloatBallSidebarFrameLayout.class.getName());
    }

    private void initSuccess() {
        CommonSdk.initCallback.onSuccess(ResUtils.getString(ResUtils.getResId("init_success", "string")));
    }

    private void launcherBrower(String url) {
        ResUtils.openBrowser(url);
    }

    private void redirectInit() {
        RetrofitUtils.getInstance().redirectInit(RequestBodyBuilder.getInstance().initRequest(), new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                onSuccess(responseBody);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                //初始化回调异常信息
                connectTimes++;
                Logger.logLong("redirectInit onError:重试" + connectTimes + "次，" + e);
                // The redirect request uses the same connectTimes counter as init(), so it gets
                // only as many tries as remain below 3. Retries follow at once, with no delay.
                if (connectTimes >= 3) {
                    initFail(ResUtils.getString(ResUtils.getResId("wy_client_server_error", "string")));
                    Logger.logLong("redirectInit onError: 回调初始化失败:" + e);
                    connectTimes = 0;
                } else {
                    redirectInit();
                }
            }

            @Override
            public void onComplete() {

            }

            public void onSuccess(@NonNull ResponseBody responseBody) {
                try {
                    final ResultInitBody ret = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultInitBody.class);
                    if (null != ret) {
                        if (ret.getStatus().equals("ok")) {
                            handleInitData(ret);
                        } else if (ret.getStatus().equals("redirect")) {
                            // A second "redirect" from the redirect endpoint is followed as well.
                            GameConfig.redirectUrl = ret.getUrl();
                            redirectInit();
                        } else {
                            Logger.logLong(ret.getErrmsg());
                            initFail(ret.getErrmsg());
                        }
                    } else {
                        initFail(ResUtils.getString(ResUtils.getResId("init_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logLong("Exception: 回调初始化失败:" + e);
                    initFail("" + e);
                }
            }
        });
    }

    private void sendAplist(String url, boolean needActiveMe) {
        RetrofitUtils.getInstance().sendAplist(url, RequestBodyBuilder.getInstance().sendAplRequest(needActiveMe), new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                onSuccess(responseBody);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void onSuccess(@NonNull ResponseBody responseBody) {
                try {
                    final ResultSendAplBody ret = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultSendAplBody.class);
                    if (null != ret) {
                        if (ret.getStatus().equals("ok")) {


                        }
                    } else {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the server's endpoint list and UI settings into GameConfig. Most values are mirrored
     * into preferences too. Absent sections leave the earlier values in place.
     */
    private void setConfig(ResultInitBody initRet) {
        {//服务器列表
            if (initRet.getApi_list() != null) {
                ResultInitApiList apiLists = initRet.getApi_list();
                GameConfig.baseUrlRegister = apiLists.getRegister();
                // Each endpoint is stored even when the server sends null for it, replacing any
                // earlier saved value.
                sharedPrefPutString("BaseUrlRegister", GameConfig.baseUrlRegister);

                GameConfig.loginUrl = apiLists.getLogin();
                sharedPrefPutString("BaseUrlLogin", GameConfig.loginUrl);

                GameConfig.baseUrlGuestLogin = apiLists.getLogin_guest();
                sharedPrefPutString("BaseUrlGuestLogin", GameConfig.baseUrlGuestLogin);

                GameConfig.baseUrlTokenLogin = apiLists.getLogin_token();
                sharedPrefPutString("BaseUrlTokenLogin", GameConfig.baseUrlTokenLogin);

                GameConfig.baseUrlMobileLogin = apiLists.getLogin_mobile();
                sharedPrefPutString("BaseUrlMobileLogin", GameConfig.baseUrlMobileLogin);

                GameConfig.baseUrlOneClickLogin = apiLists.getLogin_one_click();
                sharedPrefPutString("BaseUrlOneClickLogin", GameConfig.baseUrlOneClickLogin);

                GameConfig.baseUrlWxLogin = apiLists.getLogin_weixin();
                sharedPrefPutString("BaseUrlWxLogin", GameConfig.baseUrlWxLogin);

                GameConfig.baseUrlSmsCode = apiLists.getSms_code();
                sharedPrefPutString("BaseUrlSmscode", GameConfig.baseUrlSmsCode);

                GameConfig.baseUrlBindPhone = apiLists.getMobile();
                sharedPrefPutString("BaseUrlBindPhone", GameConfig.baseUrlBindPhone);

                GameConfig.baseUrlCreateOrder = apiLists.getOrder();
                sharedPrefPutString("BaseUrlCreateOrder", GameConfig.baseUrlCreateOrder);

                GameConfig.baseUrlOrderExtra = apiLists.getOrder_extra();
                sharedPrefPutString("BaseUrlOrderExtra", GameConfig.baseUrlOrderExtra);

                GameConfig.baseUrlCheckOrder = apiLists.getOrder_check();
                sharedPrefPutString("BaseUrlCheckOrder", GameConfig.baseUrlCheckOrder);

                GameConfig.baseUrlSendRoleInfo = apiLists.getRole();
                sharedPrefPutString("BaseUrlSendRoleInfo", GameConfig.baseUrlSendRoleInfo);

                GameConfig.baseUrlRealName = apiLists.getReal_name();
                sharedPrefPutString("BaseUrlRealName", GameConfig.baseUrlRealName);

                GameConfig.baseUrlResetPassword = apiLists.getPassword_reset();
                sharedPrefPutString("BaseUrlResetPassword", GameConfig.baseUrlResetPassword);

                GameConfig.baseUrlChangePassword = apiLists.getPassword_change();
                sharedPrefPutString("BaseUrlChangePassword", GameConfig.baseUrlChangePassword);

                GameConfig.baseUrlWxBind = apiLists.getWeixin_auth();
                sharedPrefPutString("BaseUrlWxBind", GameConfig.baseUrlWxBind);

                GameConfig.baseUrlSubscribe = apiLists.getSubscribe();
                sharedPrefPutString("BaseUrlSubscribe", GameConfig.baseUrlSubscribe);

                GameConfig.baseUrlAdView = apiLists.getAdview();
                sharedPrefPutString("BaseUrlAdView", GameConfig.baseUrlAdView);

                GameConfig.coinOrderUrl = apiLists.getCoin_order();
                sharedPrefPutString("BaseUrlCoinOrder", GameConfig.coinOrderUrl);

                GameConfig.baseUrlCoinOrderCheck = apiLists.getCoin_order_check();
                sharedPrefPutString("BaseUrlCoinOrderCheck", GameConfig.baseUrlCoinOrderCheck);

                GameConfig.baseUrlCoinOrderExtra = apiLists.getCoin_order_extra();
                sharedPrefPutString("BaseUrlCoinOrderExtra", GameConfig.baseUrlCoinOrderExtra);
            }
        }
        {//一键登录秘钥
            if (initRet.getExtend() != null) {
                if (initRet.getExtend().getAliyun() != null) {
                    GameConfig.fastLoginKey = initRet.getExtend().getAliyun().getOne_click_secret();
                }
            }
        }
        {//配置信息
            if (initRet.getConfig() != null) {
                if (initRet.getConfig().getService() != null) {
                    if (initRet.getConfig().getService().getUrl() != null) {
                        // The literal text "null" from the server is treated the same as a missing
                        // value, so the current default stays.
                        if (!initRet.getConfig().getService().getUrl().equals("null")) {
                            GameConfig.customerServiceUrl = initRet.getConfig().getService().getUrl();
                        }
                    }
                    if (initRet.getConfig().getService().getQq() != null) {
                        if (!initRet.getConfig().getService().getQq().equals("null")) {
                            GameConfig.customerQq = initRet.getConfig().getService().getQq();
                        }
                    }
                    if (initRet.getConfig().getService().getTel() != null) {
                        if (!initRet.getConfig().getService().getTel().equals("null")) {
                            GameConfig.customerPhone = initRet.getConfig().getService().getTel();
                        }
                    }
                    if (initRet.getConfig().getService().getPrivacy() != null) {
                        if (!initRet.getConfig().getService().getPrivacy().equals("null")) {
                            GameConfig.privacyUrl = initRet.getConfig().getService().getPrivacy();
                        }
                    }
                    if (initRet.getConfig().getService().getAgreement() != null) {
                        if (!initRet.getConfig().getService().getAgreement().equals("null")) {
                            GameConfig.userAgreementUrl = initRet.getConfig().getService().getAgreement();
                        }
                    }
                    if (initRet.getConfig().getService().getOne_click_agreement() != null) {
                        if (!initRet.getConfig().getService().getOne_click_agreement().equals("null")) {
                            GameConfig.oneClickAgreementUrl = initRet.getConfig().getService().getOne_click_agreement();
                        }
                    }
                }
                if (initRet.getServer() != null) {
                    if (initRet.getServer().getVersion() != null) {
                        GameConfig.serverVersion = initRet.getServer().getVersion();
                    }
                    if (initRet.getServer().getRun_env() != null) {
                        GameConfig.runEnv = initRet.getServer().getRun_env();
                    }
                    if (initRet.getServer().getTimestamp() != null) {
                        GameConfig.serverTimestamp = initRet.getServer().getTimestamp();
                    }
                    if (initRet.getServer().getProduct_id() != null) {
                        GameConfig.serverProductId = initRet.getServer().getProduct_id();
                    }
                }
                if (initRet.getConfig().getUser_center() != null) {
                    // getType() is dereferenced without a null check. Only the "web" type sets the
                    // H5 URL and size, and an empty value also deletes the saved copy.
                    if (initRet.getConfig().getUser_center().getType().equals("web")) {
                        GameConfig.floatH5Url = initRet.getConfig().getUser_center().getUrl();
                        if (!TextUtils.isEmpty(GameConfig.floatH5Url)) {
                            sharedPrefPutString("sFloatH5Url", GameConfig.floatH5Url);
                        } else {
                            if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Url"))) {
                                SpUtils.getInstance().remove("sFloatH5Url");
                            }
                        }
                        GameConfig.floatH5Width = initRet.getConfig().getUser_center().getSize();
                        if (!TextUtils.isEmpty(GameConfig.floatH5Width)) {
                            sharedPrefPutString("sFloatH5Width", GameConfig.floatH5Width);
                        } else {
                            if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Width"))) {
                                SpUtils.getInstance().remove("sFloatH5Width");
                            }
                        }
                    }
                }
                if (initRet.getConfig().getAuto_login() != null) {
                    GameConfig.autoGuestLogin = initRet.getConfig().getAuto_login().equals("1");
                }
                if (initRet.getConfig().getDocker() != null) {
                    if (initRet.getConfig().getDocker().getImage() != null) {
                        GameConfig.floatImageUrl = initRet.getConfig().getDocker().getImage();
                        // A docker section without an image stores "" so a stale image URL is not
                        // reused later.
                        sharedPrefPutString("sFloatImageUrl", GameConfig.floatImageUrl);
                    } else {
                        sharedPrefPutString("sFloatImageUrl", "");
                    }
                    if (initRet.getConfig().getDocker().getLeft_image() != null) {
                        GameConfig.floatHideLeftImageUrl = initRet.getConfig().getDocker().getLeft_image();
                        sharedPrefPutString("sFloatHideLeftImageUrl", GameConfig.floatHideLeftImageUrl);
                    } else {
                        sharedPrefPutString("sFloatHideLeftImageUrl", "");
                    }
                    if (initRet.getConfig().getDocker().getRight_image() != null) {
                        GameConfig.floatHideRightImageUrl = initRet.getConfig().getDocker().getRight_image();
                        sharedPrefPutString("sFloatHideRightImageUrl", GameConfig.floatHideRightImageUrl);
                    } else {
                        sharedPrefPutString("sFloatHideRightImageUrl", "");
                    }

                    // This runs after the user-center block on purpose. With no H5 URL from this
                    // response, the ball stays hidden even when the status is not "0". An empty
                    // status leaves floatBallDisabled unchanged.
                    if (initRet.getConfig().getDocker().getStatus() != null && !TextUtils.isEmpty(initRet.getConfig().getDocker().getStatus())) {
                        if ("0".equals(initRet.getConfig().getDocker().getStatus()) || TextUtils.isEmpty(GameConfig.floatH5Url)) {
                            GameConfig.floatBallDisabled = true;
                        } else {
                            GameConfig.floatBallDisabled = false;
                        }
                    }
                    if (initRet.getConfig().getDocker() != null) {
                        if (initRet.getConfig().getDocker().getRed_dot() != null) {
                            if (initRet.getConfig().getDocker().getRed_dot().getImage() != null) {
                                GameConfig.redDotImageUrl = initRet.getConfig().getDocker().getRed_dot().getImage();
                                sharedPrefPutString("sFloatRedDotImageUrl", GameConfig.redDotImageUrl);
                            }
                            if (initRet.getConfig().getDocker().getRed_dot().getOffset() != null) {
                                if (initRet.getConfig().getDocker().getRed_dot().getOffset().getX() != null) {
                                    // The offsets must be integer strings. Anything else throws
                                    // and fails the whole init through the caller's catch.
                                    GameConfig.redDotOffsetX = Integer.parseInt(initRet.getConfig().getDocker().getRed_dot().getOffset().getX());
                                }
                                if (initRet.getConfig().getDocker().getRed_dot().getOffset().getY() != null) {
                                    GameConfig.redDotOffsetY = Integer.parseInt(initRet.getConfig().getDocker().getRed_dot().getOffset().getY());
                                }
                            }
                        }
                    }
                }
                if (initRet.getConfig().getAdaption() != null) {
                    if (initRet.getConfig().getAdaption().getSkin() != null) {
                        if (initRet.getConfig().getAdaption().getSkin().getLogo() != null) {
                            GameConfig.logoImUrl = initRet.getConfig().getAdaption().getSkin().getLogo();
                            sharedPrefPutString("wyLogoImUrl", GameConfig.logoImUrl);
                        } else {
                            sharedPrefPutString("wyLogoImUrl", "");
                        }
                        if (initRet.getConfig().getAdaption().getSkin().getTheme() != null) {
                            if (initRet.getConfig().getAdaption().getSkin().getTheme().getColor() != null) {
                                GameConfig.themeColor = initRet.getConfig().getAdaption().getSkin().getTheme().getColor();
                            }
                            if (initRet.getConfig().getAdaption().getSkin().getTheme().getFont() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getTheme().getFont().getColor() != null) {
                                    GameConfig.fontColor = initRet.getConfig().getAdaption().getSkin().getTheme().getFont().getColor();
                                }
                            }
                            if (initRet.getConfig().getAdaption().getSkin().getTheme().getBackground() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getTheme().getBackground().getColor() != null) {
                                    GameConfig.backgroundColor = initRet.getConfig().getAdaption().getSkin().getTheme().getBackground().getColor();
                                }
                            }
                        }
                        if (initRet.getConfig().getAdaption().getSkin().getLogin() != null) {
                            if (initRet.getConfig().getAdaption().getSkin().getLogin().getGuest() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getStatus() != null) {
                                    // Each login-method flag counts as on only for the exact
                                    // string "1". A missing status keeps the current value.
                                    GameConfig.guestLoginEnabled = initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getStatus().equals("1");
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getLabel() != null) {
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getLabel().getText() != null) {
                                        GameConfig.guestLoginText = initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getLabel().getText();
                                    }
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getLabel().getColor() != null) {
                                        GameConfig.guestLoginTextColor = initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getLabel().getColor();
                                    }
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getImage() != null) {
                                    GameConfig.guestLoginImUrl = initRet.getConfig().getAdaption().getSkin().getLogin().getGuest().getImage();
                                    sharedPrefPutString("wyGuestLoginImUrl", GameConfig.guestLoginImUrl);
                                } else {
                                    sharedPrefPutString("wyGuestLoginImUrl", "");
                                }
                            }
                            if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getStatus() != null) {
                                    GameConfig.accountRegisterEnabled = initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getStatus().equals("1");
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getLabel() != null) {
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getLabel().getText() != null) {
                                        GameConfig.accountRegisterText = initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getLabel().getText();
                                    }
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getLabel().getColor() != null) {
                                        GameConfig.accountRegisterTextColor = initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getLabel().getColor();
                                    }
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getImage() != null) {
                                    GameConfig.registerLoginImUrl = initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getImage();
                                    sharedPrefPutString("wyRegisterLoginImUrl", GameConfig.registerLoginImUrl);
                                } else {
                                    sharedPrefPutString("wyRegisterLoginImUrl", "");
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getOnly_login() != null) {
                                    GameConfig.hideRegister = initRet.getConfig().getAdaption().getSkin().getLogin().getRegister().getOnly_login().equals("1");
                                }
                            }
                            if (initRet.getConfig().getAdaption().getSkin().getLogin().getMobile() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getStatus() != null) {
                                    GameConfig.mobileLoginEnabled = initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getStatus().equals("1");
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getLabel() != null) {
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getLabel().getText() != null) {
                                        GameConfig.mobileLoginText = initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getLabel().getText();
                                    }
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getLabel().getColor() != null) {
                                        GameConfig.mobileLoginTextColor = initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getLabel().getColor();
                                    }
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getImage() != null) {
                                    GameConfig.mobileLoginImUrl = initRet.getConfig().getAdaption().getSkin().getLogin().getMobile().getImage();
                                    sharedPrefPutString("wyMobileLoginImUrl", GameConfig.mobileLoginImUrl);
                                } else {
                                    sharedPrefPutString("wyMobileLoginImUrl", "");
                                }
                            }
                            if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getStatus() != null) {
                                    GameConfig.wxLoginEnabled = initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getStatus().equals("1");
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getAppid() != null) {
                                    GameConfig.wxAppId = initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getAppid();
                                    sharedPrefPutString("wxAppId", GameConfig.wxAppId);
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getLabel() != null) {
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getLabel().getText() != null) {
                                        GameConfig.wxLoginText = initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getLabel().getText();
                                    }
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getLabel().getColor() != null) {
                                        GameConfig.wxLoginTextColor = initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getLabel().getColor();
                                    }
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getImage() != null) {
                                    GameConfig.wxLoginImUrl = initRet.getConfig().getAdaption().getSkin().getLogin().getWeixin().getImage();
                                    sharedPrefPutString("wyWxLoginImUrl", GameConfig.wxLoginImUrl);
                                } else {
                                    sharedPrefPutString("wyWxLoginImUrl", "");
                                }
                            }
                            if (initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click() != null) {
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getStatus() != null) {
                                    GameConfig.fastLoginEnabled = initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getStatus().equals("1");
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getLabel() != null) {
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getLabel().getText() != null) {
                                        GameConfig.fastLoginText = initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getLabel().getText();
                                    }
                                    if (initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getLabel().getColor() != null) {
                                        GameConfig.fastLoginTextColor = initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getLabel().getColor();
                                    }
                                }
                                if (initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getImage() != null) {
                                    GameConfig.oneClickLoginImUrl = initRet.getConfig().getAdaption().getSkin().getLogin().getOne_click().getImage();
                                    sharedPrefPutString("wyFastLoginImUrl", GameConfig.oneClickLoginImUrl);
                                } else {
                                    sharedPrefPutString("wyFastLoginImUrl", "");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void sharedPrefPutString(String key, String value) {
        SpUtils.getInstance().putString(key, value);
    }

    private void showForceCloseDialog(String message) {
        // The dialog needs an activity. With neither the one from onCreate nor
        // CommonSdk.currentActivity available, the process is killed instead.
        if (mainActivity == null) mainActivity = CommonSdk.currentActivity;
        if (mainActivity != null) {
            new AlertDialog.Builder(mainActivity).setTitle(message).setCancelable(false).setPositiveButton(ResUtils.getResId("confirm_exit", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closing here reports init as failed, using the exit text as the message.
                    initFail(ResUtils.getString(ResUtils.getResId("confirm_exit", "string")));
                }
            }).create().show();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void showForceUpdateDialog(final String url, String message, boolean force) {
        if (mainActivity == null) mainActivity = CommonSdk.currentActivity;
        if (mainActivity != null) {
            if (force) {
                new CommonDialog(mainActivity, true, ResUtils.getResId("my_dialog", "style"), message, new CommonDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // For a forced update, confirming opens the browser and reports failure.
                        // Closing without confirming only dismisses the dialog, so no callback is
                        // sent.
                        if (confirm) {
                            launcherBrower(url);
                            initFail(ResUtils.getString(ResUtils.getResId("update", "string")));
                        }
                        dialog.dismiss();
                    }
                })
                        .setPositiveButton(ResUtils.getString(ResUtils.getResId("update", "string")))
                        .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string")))
                        .show();
            } else {
                new CommonDialog(mainActivity, true, ResUtils.getResId("my_dialog", "style"), message, new CommonDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            launcherBrower(url);
                            initFail(ResUtils.getString(ResUtils.getResId("update", "string")));
                        } else {
                            // Cancelling the optional update lets init finish successfully.
                            initSuccess();
                        }
                        dialog.dismiss();
                    }
                })
                        .setPositiveButton(ResUtils.getString(ResUtils.getResId("update", "string")))
                        .setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                        .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string")))
                        .show();
            }

        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void showOptionalUpdateDialog(final String url) {
        if (mainActivity == null) mainActivity = CommonSdk.currentActivity;
        if (mainActivity != null) {
            new AlertDialog.Builder(mainActivity).setTitle(ResUtils.getResId("update_title", "string")).setCancelable(false).setPositiveButton(ResUtils.getResId("update", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launcherBrower(url);
                    initSuccess();
                }
            }).setNegativeButton(ResUtils.getResId("cancel", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    initSuccess();
                }
            }).create().show();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void trampolineToWeb() {
        // Success is reported before the web activity starts, so a failed launch shows only a
        // toast, and the game has already been told init succeeded.
        initSuccess();

        try {
            Intent intent = new Intent(ResUtils.getContext(), WebGameActivity.class);
            // Started from the application context, which requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResUtils.getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("init_fail", "string")));
            return;
        }
    }

    public void initOnResume(Activity activity) {
        // Sets up the overlays for the activity that is already showing, because the lifecycle
        // callbacks only fire for later changes. Unlike the callback path, InitActivity is not
        // excluded here.
        initList();
        if (isShowFloatBall) {
            CommonSdk.showFloatBall();
        }
        String topActivityName = activity.getClass().getName();
        FloatingView.get().attach(activity);//显示悬浮窗
        TestFrameView.get().attach(activity);
        MarqueeFrameView.get().attach(activity);
        PopupFrameView.get().attach(activity);
        boolean pass = false;
        for (String name : mAllActivities) {
            if (topActivityName.equals(name)) {
                pass = true;
                break;
            }
        }
        if (!pass) {
            CommonSdk.hideFloatBall();
        }
        for (String name : mHideFloatBallActivities) {
            if (topActivityName.equals(name)) {
                CommonSdk.hideFloatBall();
                break;
            }
        }
    }

    public void initOnStop() {
        if (!ResUtils.isAppForeground()) {
            CommonSdk.hideFloatBall();
        }
    }

    /**
     * Without a permission request, init starts at once. Otherwise it starts here when every
     * permission is already granted, else once from the answer in onRequestPermissionsResult.
     */
    public void onCreate(Activity activity, boolean requestPermission) {
        mainActivity = activity;
        // From here on the overlays follow every resumed activity
        activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        initList();
        if (!requestPermission) {
            init();
        } else {
            // The order of this array is a rule: onRequestPermissionsResult reads grantResults at
            // fixed positions 0 to 4 that match it.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            boolean missing = false;
            for (String permission : permissions
            ) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        GameConfig.writeStoragePermitted = false;
                    }
                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        GameConfig.readStoragePermitted = false;
                    }
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        GameConfig.readPhoneStatePermitted = false;
                    }
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        GameConfig.fineLocationPermitted = false;
                    }
                    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        GameConfig.coarseLocationPermitted = false;
                    }
                    missing = true;
                } else {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        GameConfig.writeStoragePermitted = true;
                    }
                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        GameConfig.readStoragePermitted = true;
                    }
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        GameConfig.fineLocationPermitted = true;
                        ScreenUtil.refreshLocation();
                    }
                    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        GameConfig.coarseLocationPermitted = true;
                        ScreenUtil.refreshLocation();
                    }
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        GameConfig.readPhoneStatePermitted = true;
                        String imei = ScreenUtil.getImei();
                        if (!TextUtils.isEmpty(imei)) {
                            // Spaces are stripped before the value is stored.
                            imei = imei.replaceAll(" ", "");
                            GameConfig.imei = imei;
                            SpUtils.getInstance().putString(ResUtils.getString(ResUtils.getResId("user_info_imei","string")),imei);
                            // The external-file copy is written only when both storage permissions
                            // are already known to be granted.
                            if (GameConfig.writeStoragePermitted && GameConfig.readStoragePermitted) {
                                ExternalFileUtils.writeFile("wysdkdataimei.xml", imei);
                            }
                        }
                        // READ_PHONE_STATE is last in the array, so the storage and location flags
                        // have already been set when init starts. With a permission missing, init
                        // starts from the answer to the one request below.
                        if (!missing) {
                            init();
                        }
                    }
                }
            }
            if (missing) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_READ_PHONE_STATE);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results under any other request code are ignored.
        if (requestCode == REQUEST_CODE_READ_PHONE_STATE && permissions.length > 0) {
            for (String permission : permissions
            ) {
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 如果请求被取消，则结果数组为空。
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被获取
                        GameConfig.writeStoragePermitted = true;
                    } else {
                        // 权限拒绝
                        GameConfig.writeStoragePermitted = false;
                    }
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 如果请求被取消，则结果数组为空。
                    if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被获取
                        GameConfig.readStoragePermitted = true;
                    } else {
                        // 权限拒绝
                        GameConfig.readStoragePermitted = false;
                    }
                } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 如果请求被取消，则结果数组为空。
                    if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被获取
                        GameConfig.fineLocationPermitted = true;
                        // The location is refreshed only once the grant is confirmed.
                        ScreenUtil.refreshLocation();
                    } else {
                        // 权限拒绝
                        GameConfig.fineLocationPermitted = false;
                    }
                } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // 如果请求被取消，则结果数组为空。
                    if (grantResults.length > 0 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被获取
                        GameConfig.coarseLocationPermitted = true;
                        ScreenUtil.refreshLocation();

                    } else {
                        // 权限拒绝
                        GameConfig.coarseLocationPermitted = false;
                    }
                } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    // 如果请求被取消，则结果数组为空。
                    if (grantResults.length > 0
                            && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被获取
                        GameConfig.readPhoneStatePermitted = true;
                        // Same IMEI handling as in onCreate. It runs only when the phone-state
                        // permission is granted.
                        String imei = ScreenUtil.getImei();
                        if (!TextUtils.isEmpty(imei)) {
                            imei = imei.replaceAll(" ", "");
                            GameConfig.imei = imei;
                            SpUtils.getInstance().putString(ResUtils.getString(ResUtils.getResId("user_info_imei","string")),imei);
                            if (GameConfig.writeStoragePermitted && GameConfig.readStoragePermitted) {
                                ExternalFileUtils.writeFile("wysdkdataimei.xml", imei);
                            }
                        }
                    }
                    // Init is started whether or not READ_PHONE_STATE was granted, so a denial
                    // does not block startup.
                    init();
                }
            }
        }
    }
}
