/*
 * Drives one-tap phone-number login. initAuthHelper builds a token listener and configures the
 * authorization page. startFastLogin opens that page behind a loading dialog, and when the
 * listener receives a token, loginWithToken sends it to the login server. A successful reply is
 * saved to the account store, and handleLoginActions then adds a bind-phone or real-name fragment
 * under parentFragment or reports success to the game through CommonSdk. The singleton's fields
 * carry state between these steps, and initAuthHelper must run first, because startFastLogin,
 * accelerateLoginPage and checkEnvironment do nothing while authHelper is null.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.CryptoUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 一键登录管理
 */
public class FastLoginManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile FastLoginManager instance;
    /**
     * Null until initAuthHelper runs; startFastLogin replaces it with a fresh getInstance result
     * bound to the same tokenListener.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Built once in initAuthHelper and reused by every later startFastLogin, so all token results
     * for this manager land in the same two callbacks.
     */
    private TokenResultListener tokenListener;
    /**
     * Holds only the most recent dialog, which both token callbacks close through
     * dismissLoadingDialog.
     */
    private ProgressDialog loadingDialog;
    private int titleBarHeight = 64;
    private int switchAccHeight = 40;
    //登录按钮偏移
    private int logBtnOffsetY = 60;
    private int logoTopOffset = 100;
    private int dialogMargin = 40;
    private int sloganOffsetX = 20;
    private int navTextOffset = 20;
    private int privacyMarginX = 10;
    private int protocolPadding = 20;
    private int navHeight = 45;
    private int dialogPadding = 20;
    //是否正在登录中
    private boolean loginInProgress = false;
    //token是否有效
    public boolean tokenValid = false;
    //初始化回调
    private IResult<String> fastLoginCallback;
    //登录弹窗回调
    private IResult<String> pendingCallback;
    //Fragment
    private Fragment parentFragment;
    //是否提示一键登录失败
    private boolean showFailToast = false;

    /**
     * The unsynchronized first check skips locking once the instance exists. The second check
     * inside the lock makes sure that two threads racing past the first check still create only
     * one instance.
     */
    public static FastLoginManager getInstance() {
        if (instance == null) {
            synchronized (FastLoginManager.class) {
                if (instance == null) {
                    instance = new FastLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存账号
     */
    private void reportLogin(@NonNull String id, @NonNull String name, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String phoneNumber) {
        // Arguments pass straight through in the order id, name, password, token, login type,
        // phone; the caller supplies the password already encrypted.
        AccountDatabase.saveAccount(id, name, password, token, loginType, phoneNumber);
    }

    /**
     * 关闭一键登录页面并回调登录结果
     */
    private void finishLogin(boolean isSuccess, AccountInfo info, String msg) {
        // The null check lets the game still get its result when the auth helper was never set up.
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
        //游戏回调
        CommonSdk.onLoginViewResult(isSuccess, info, msg);
    }

    /**
     * 登录成功后执行动作
     */
    private void onLoginSuccess(AccountInfo info, ResultLoginBody resultLoginBody) {
        // Dereferences getUser() without a check; loginWithToken calls this only after confirming
        // the user is non-null.
        GameConfig.token = resultLoginBody.getUser().getToken();
        String name = resultLoginBody.getUser().getName();
        GameConfig.account = name;
        String password = resultLoginBody.getUser().getPassword();
        // The password is passed through CryptoUtils.encrypt before it is saved, and the phone
        // number is stored as empty. GameConfig.token is set before saving, so it holds the
        // new token even if the later action handling fails.
        reportLogin(resultLoginBody.getUser().getId(), name, CryptoUtils.encrypt(password), resultLoginBody.getUser().getToken(), "6", "");
        // From here the flow either opens a follow-up fragment or ends in finishLogin.
        handleLoginActions(info, resultLoginBody);
    }

    /**
     * 显示提示
     *
     * @param msg
     */
    private void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 关闭一键登录页面
     */
    private void quitLoginPage() {
        // Closes only the authorization page, without the game callback that finishLogin also
        // sends.
        if (authHelper != null) authHelper.quitLoginPage();
    }

    /**
     * 预取号
     */
    public void accelerateLoginPage(int timeoutMs) {
        // Asks the auth SDK to prefetch the number within timeoutMs; onTokenSuccess calls it with
        // 5000. Success only logs the vendor, and failure is ignored.
        if (authHelper != null)
            authHelper.accelerateLoginPage(timeoutMs, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(String vendor) {
                    Logger.logLong("预取号成功: " + vendor);
                }

                @Override
                public void onTokenFailed(String vendor, String errorMsg) {
                }
            });
    }

    /*
    拉起一键登录页面，仅在已初始化时生效
     */
    public void startFastLogin(Activity mContext, Fragment parentFragment) {
        // Kept so showRealNameFragment and showAskBindPhoneFragment can add their fragments to its
        // FragmentManager. When it is null, they report success straight to the game instead.
        this.parentFragment = parentFragment;
        loginInProgress = true;
        if (authHelper != null) {
            //失败时允许提示一次
            showFailToast = true;
            // Passing tokenListener again makes sure this attempt's results reach the listener
            // built in initAuthHelper, including after onTokenSuccess removed it with
            // setAuthListener(null).
            authHelper = PhoneNumberAuthHelper.getInstance(ResUtils.getContext(), tokenListener);
            //拉起授权登录页面
            authHelper.getLoginToken(ResUtils.getContext(), 5000);
            showLoadingDialog(mContext, ResUtils.getString(ResUtils.getResId("wy_fast_login_loading_hide", "string")));
        }
    }

    public void showLoadingDialog(Context mContext, String loadingMsg) {
        // Any earlier dialog reference is simply replaced, so dismissLoadingDialog can reach only
        // the newest one.
        if (loadingDialog != null) loadingDialog = null;
        loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(loadingMsg);
        // Cancelable means the back key can hide the spinner; nothing here stops the pending token
        // request.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Folds the server's actions into one key and dispatches on it. Example: actions [mobile with
     * force "0", real_name with force "1"] give mobileStr "mobile" and realNameStr
     * "real_name_must", so acts becomes "mobile&real_name_must".
     */
    public void handleLoginActions(AccountInfo info, ResultLoginBody resultLoginBody) {
        List<ResulLoginActions> resulLoginActions = resultLoginBody.getActions();
        String acts = "";
        // Set when any action has type "subscribe", and stored in GameConfig.isSubscribe even when
        // no other action follows.
        boolean isSubscribeSuccess = false;
        if (resulLoginActions != null && resulLoginActions.size() > 0) {
            // 有动作列表
            String mobileStr = "";
            String realNameStr = "";
            // A later action of the same type overwrites the earlier value, so the last mobile or
            // real_name entry decides whether force applies.
            for (ResulLoginActions action : resulLoginActions) {
                if (action.getType().equals("subscribe")) {
                    //预约标志
                    isSubscribeSuccess = true;
                }
                if (action.getType().equals("mobile")) {
                    mobileStr = "mobile";
                    // 强制绑定手机
                    if (action.getForce().equals("1")) {
                        mobileStr = "mobile_must";
                    }
                } else if (action.getType().equals("real_name")) {
                    //实名制认证
                    realNameStr = "real_name";
                    // 强制实名
                    if (action.getForce().equals("1")) {
                        realNameStr = "real_name_must";
                    }
                }
            }

            // Join rule: both set gives "a&b", exactly one set gives that one alone, and neither
            // gives "". For example, only a forced real_name yields "real_name_must".
            if (!mobileStr.equals("") && !realNameStr.equals("")) {
                acts = mobileStr + "&" + realNameStr;
            } else if (mobileStr.equals("") && realNameStr.equals("")) {
                acts = "";
            } else {
                acts = mobileStr + realNameStr;
            }
        }
        //保存预约标志
        GameConfig.isSubscribe = isSubscribeSuccess;
        // An empty key means no follow-up page is needed, so success is reported at once.
        if (!acts.equals("")) {
            switch (acts) {
                // Mobile-only binding is skippable. With "no remind again" stored less than a day
                // ago, for example 2 hours = 7,200,000 ms < 86,400,000 ms, login finishes without
                // the prompt; otherwise the prompt is shown.
                case "mobile":
                    // 手机绑定
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long ltime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - ltime >= 24 * 60 * 60 * 1000) {
                            showAskBindPhoneFragment(info, acts);
                        } else {
                            finishLogin(true, info, "");
                        }
                    } else {
                        showAskBindPhoneFragment(info, acts);
                    }
                    break;
                // These three cases fall through to one branch: a forced binding ignores the
                // no-remind flag, and the full key is passed on so the bind fragment knows which
                // real-name step follows.
                case "mobile_must":
                    // 手机绑定强制
                case "mobile_must&real_name":
                    // 手机绑定强制 & 实名
                case "mobile_must&real_name_must":
                    // 手机绑定强制 & 实名强制
                    showAskBindPhoneFragment(info, acts);
                    break;
                // Optional real-name check, opened with isCoerce false; real_name_must below opens
                // the same page with true.
                case "real_name":
                    showRealNameFragment(info, false);
                    break;
                case "real_name_must":
                    //实名强制
                    showRealNameFragment(info, true);
                    break;
                case "mobile&real_name":
                    // 手机绑定 & 实名
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long ltime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // The real-name page opens directly only if "no remind again" was set less
                        // than 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) ago. Otherwise the
                        // bind-phone prompt comes first.
                        if (System.currentTimeMillis() - ltime < 24 * 60 * 60 * 1000) {
                            showRealNameFragment(info, false);
                        } else {
                            showAskBindPhoneFragment(info, acts);
                        }
                    } else {
                        showAskBindPhoneFragment(info, acts);
                    }
                    break;
                // Same timing rule as "mobile&real_name", but the real-name page opened directly
                // is the forced one.
                case "mobile&real_name_must":
                    // 手机绑定 & 实名强制
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long ltime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - ltime < 24 * 60 * 60 * 1000) {
                            showRealNameFragment(info, true);
                        } else {
                            showAskBindPhoneFragment(info, acts);
                        }
                    } else {
                        showAskBindPhoneFragment(info, acts);
                    }
                    break;
                default:
                    //游戏回调
                    finishLogin(true, info, "");
                    break;
            }
            // Runs for every non-empty key, so the authorization page is closed after the fragment
            // is added or the game has been called back.
            quitLoginPage();

        } else {
            //游戏回调
            finishLogin(true, info, "");
        }
    }

    /**
     * 显示实名认证页面
     *
     * @param info
     */
    public void showRealNameFragment(AccountInfo info, boolean isCoerce) {
        // Account info and the coerce flag travel under bundle keys read from string resources, so
        // the fragment must look them up through the same resource names.
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), info);
        args.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(args);
        // Without a host fragment, the real-name step is skipped and the login is reported as
        // successful.
        if (parentFragment != null)
            FragmentUtils.addFragment(parentFragment.getFragmentManager(), realNameFragment, ResUtils.getResId("content_fl", "id"));
        else
            CommonSdk.onLoginViewResult(true, info, "");
    }

    /**
     * 显示绑定手机提示页面
     */
    public void showAskBindPhoneFragment(AccountInfo info, String action) {
        // The action key, such as "mobile_must&real_name", goes into the arguments so the bind
        // fragment can decide what follows it.
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), info);
        args.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        askBindPhoneFragment.setArguments(args);
        // As with the real-name page, a missing host fragment means the game is told the login
        // succeeded.
        if (parentFragment != null)
            FragmentUtils.addFragment(parentFragment.getFragmentManager(), askBindPhoneFragment, ResUtils.getResId("content_fl", "id"));
        else
            CommonSdk.onLoginViewResult(true, info, "");
    }

    /**
     * 初始化一键登录
     */
    public void initAuthHelper(IResult<String> callback) {
        // One-shot: whichever token callback fires first reports to it and then clears it, so it
        // gets a single result after each init.
        this.fastLoginCallback = callback;
        // Both methods first settle the pending callbacks and the loading dialog, then handle the
        // specific outcome.
        tokenListener = new TokenResultListener() {
            /**
             * 获取token失败回调
             * @param s
             */
            @Override
            public void onTokenFailed(String s) {
                if (FastLoginManager.this.fastLoginCallback != null) {
                    FastLoginManager.this.fastLoginCallback.onFail("");
                    FastLoginManager.this.fastLoginCallback = null;
                }
                tokenValid = false;
                dismissLoadingDialog();
                // pendingCallback is notified only while LoginViewDialogFrame.isShowing; otherwise
                // it is kept for a later result.
                if (FastLoginManager.this.pendingCallback != null && LoginViewDialogFrame.isShowing) {
                    FastLoginManager.this.pendingCallback.onFail("");
                    FastLoginManager.this.pendingCallback = null;
                }
                //取消登录属于用户主动行为
                if (!s.contains("取消登录")) {
                    CommonSdk.fastLoginDone = false;
                    // Pulls the message fragment out of the raw result text. Example:
                    // {"a":"1","msg":"fail","b":"2"} split on the quote-comma gives {"a":"1,
                    // "msg":"fail and "b":"2"}; only the second contains msg and is shown with the
                    // hint appended.
                    String[] failArray = s.split("\",");
                    for (int i = 0; i < failArray.length; i++) {
                        // showFailToast is set only by startFastLogin, so failures before any
                        // login attempt never toast, and it is cleared after the first toast.
                        if (failArray[i].contains("msg") && showFailToast) {
                            ToastUtils.showLong(failArray[i] + "，" + ResUtils.getString(ResUtils.getResId("wy_fast_login_fail_hide", "string")));
                            //一次登录只提示一次
                            showFailToast = false;
                        }
                    }
                }
                // Runs on every failure, including user cancellation, so the in-progress flag is
                // always cleared and the page closed.
                loginInProgress = false;
                quitLoginPage();
            }

            @Override
            public void onTokenSuccess(String s) {
                // This fires for intermediate results too, not only when a token arrives, so
                // tokenValid and fastLoginDone turn true on any success callback.
                if (FastLoginManager.this.fastLoginCallback != null) {
                    FastLoginManager.this.fastLoginCallback.onSuccess("");
                    FastLoginManager.this.fastLoginCallback = null;
                }
                tokenValid = true;
                dismissLoadingDialog();
                CommonSdk.fastLoginDone = true;
                try {
                    // A parse failure is caught and printed so the pendingCallback notification
                    // below still runs.
                    TokenRet tokenRet = TokenRet.fromJson(s);

                    if ("600001".equals(tokenRet.getCode())) {
                        // 唤起授权页成功
                    }
                    if ("600024".equals(tokenRet.getCode())) {
                        //预取号
                        accelerateLoginPage(5000);
                    }

                    if ("600000".equals(tokenRet.getCode())) {
                        //获取token成功，移除监听
                        authHelper.setAuthListener(null);
                        loginInProgress = false;
                        //使用token登录
                        loginWithToken(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (FastLoginManager.this.pendingCallback != null && LoginViewDialogFrame.isShowing) {
                    FastLoginManager.this.pendingCallback.onSuccess("");
                    FastLoginManager.this.pendingCallback = null;
                }
            }
        };

        // Order: the listener is bound first, then the SDK key is set, then the environment is
        // checked, so fastLoginCallback receives whichever result reaches tokenListener first.
        authHelper = PhoneNumberAuthHelper.getInstance(ResUtils.getContext(), tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        //初始化sdk
        authHelper.setAuthSDKInfo(GameConfig.fastLoginKey);
        //检测环境
        authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);

        // Clearing configs that an earlier initAuthHelper call registered keeps a repeated init
        // from adding the custom title layout a second time.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        //xml的方式，直接使用调用addAuthRegisterXmlConfig方法
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResUtils.getResId("wy_include_title", "layout"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        //返回按钮关闭授权页
                        findViewById(ResUtils.getResId("back_iv", "id")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The back icon closes the page directly; no finishLogin or game
                                // callback is sent from this click.
                                authHelper.quitLoginPage();
                            }
                        });
                    }
                })
                .build());

        //设置授权页
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //用户协议
                .setAppPrivacyOne(ResUtils.getString(ResUtils.getResId("wy_user_agreement", "string")), GameConfig.userAgreementUrl != null ? GameConfig.userAgreementUrl : "")
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                //标题栏是否隐藏
                .setNavHidden(true)
                //是否隐藏勾选框
                .setCheckboxHidden(true)
                //logo是否隐藏
                .setLogoHidden(true)
                //标语是否隐藏
                .setSloganHidden(false)
                //切换按钮是否隐藏
                .setSwitchAccHidden(true)
                //手机号码x偏移
                .setNumberFieldOffsetX(0)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                //号码字体大小
                .setNumberSize(24)
                //手机号码y偏移
                .setNumFieldOffsetY(0)
                //隐私协议y偏移
                .setPrivacyOffsetY(130)
                .setPrivacyBefore(ResUtils.getString(ResUtils.getResId("wy_fast_login_hit", "string")))
                //授权页面背景图
                .setPageBackgroundPath("dialog_page_background")
                //登录按钮偏移
                .setLogBtnOffsetY(logBtnOffsetY)
                //标题栏文字
                .setNavText(ResUtils.getString(ResUtils.getResId("wy_fast_login_btn_tv", "string")))
                .setNavTextSize(15)
                .setSloganOffsetY(33)
                .setSloganTextSize(12)
                //登录按钮左右边距
                .setLogBtnMarginLeftAndRight(0)
                .setLogBtnWidth(290)
                //登录按钮居中
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setLogBtnHeight(51)
                .setLogBtnBackgroundPath("wy_yj_login_btn_bg")

                //弹窗宽高
                .setDialogWidth(350)
                .setDialogHeight(240)
                .setDialogBottom(false)
                //进入和退出动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                //协议名称前后缀
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                .create());
    }

    /**
     * 使用一键登录token请求登录接口
     *
     * @param token
     */
    protected void loginWithToken(@NonNull String token) {
        // Only the login type and the one-tap token are filled in the request body; the same
        // login-type string is passed again as the separate type argument. Results come back
        // through the Observer below, where onNext hands the body to onResponse.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest("",
                "", "", "", ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string")), "", "", "", token, null),
                ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string")), new Observer<ResponseBody>() {

                    @Override
                    public void onComplete() {
                    }

                    // Network or transport errors show a toast and report failure with a null
                    // account.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                        finishLogin(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                    }

                    // Decodes the body with GzipCodec and parses it into ResultLoginBody. A null
                    // body or an exception shows a toast and fails; a non-ok status passes the
                    // server's errmsg to the game without a toast; an ok status without a user
                    // fails without a toast.
                    public void onResponse(@NonNull ResponseBody responseBody) {
                        ResultLoginBody resultLoginBody = null;
                        try {
                            resultLoginBody = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultLoginBody.class);
                            if (resultLoginBody != null) {
                                if (resultLoginBody.getStatus().equals("ok")) {
                                    if (resultLoginBody.getUser() != null) {
                                        //新注册用户进行融合注册
                                        if (resultLoginBody.getUser().getCreated().equals("1")) {
                                            // A created flag of "1" marks a newly registered
                                            // account, which triggers the fusion registration
                                            // before the account is saved.
                                            FusionUtil.getInstance().fusionRegister("oneclick");
                                        }
                                        // Holds the password as the server returned it and the
                                        // current time in milliseconds; only the stored copy is
                                        // encrypted, in onLoginSuccess.
                                        AccountInfo info = new AccountInfo(resultLoginBody.getUser().getId(),
                                                resultLoginBody.getUser().getName(),
                                                resultLoginBody.getUser().getPassword(),
                                                resultLoginBody.getUser().getToken(),
                                                ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string")),
                                                "", System.currentTimeMillis());
                                        onLoginSuccess(info, resultLoginBody);
                                    } else {
                                        finishLogin(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                                    }
                                } else {
                                    // The server's own error text is logged and becomes the
                                    // message handed to the game.
                                    Logger.logLong(resultLoginBody.getErrmsg());
                                    finishLogin(false, null, resultLoginBody.getErrmsg());
                                }
                            } else {
                                showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                                //游戏回调
                                finishLogin(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                            //游戏回调
                            finishLogin(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable t) {
                    }

                    /**
                     * 请求响应回调
                     *
                     * @param o 响应体
                     */
                    @Override
                    public void onNext(@NonNull ResponseBody o) {
                        // The request emits its response through onNext. Any parse failure is
                        // handled by the catch inside onResponse.
                        onResponse(o);
                    }
                });
    }

    /**
     * Does nothing until a dialog has been created; called from both token callbacks.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * 检测一键登录环境是否可用
     */
    public void checkEnvironment() {
        // Repeats the environment check that initAuthHelper runs, and does nothing before
        // initAuthHelper has created the helper.
        if (authHelper != null) authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
    }
}
