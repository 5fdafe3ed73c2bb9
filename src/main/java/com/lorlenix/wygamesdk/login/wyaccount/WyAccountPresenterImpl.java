/*
 * Drives account login and registration for the view. validateAndSubmit checks the typed account
 * and password and, if they pass, only asks the view to start; the view then calls requestAccount,
 * which encrypts the password and sends it through the model. Each response observer unzips and
 * parses the body. On status "ok" with a user, it stores the token and account in GameConfig and
 * through the model, then handleActions picks phone binding, real-name verification or a finished
 * login. Every failure path shows a toast and hides the logging-in dialog.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.CryptoUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class WyAccountPresenterImpl implements WyAccountContract.WyAccountPresenter {
    /**
     * Injected by the constructor; used for the network requests and for recording a successful
     * login.
     */
    private WyAccountContract.WyAccountModel model;
    /**
     * Injected by the constructor; supplies the typed input and receives every result, toast and
     * navigation call.
     */
    private WyAccountContract.WyAccountView view;

    /**
     * Nothing to prepare; all work begins at validateAndSubmit or requestAccount.
     */
    @Override
    public void start() {

    }

    public WyAccountPresenterImpl(WyAccountContract.WyAccountView view, WyAccountContract.WyAccountModel model) {
        this.view = view;
        this.model = model;
        // Registering with the view here is what wires the fragment to this presenter, so the
        // object must be built before the user can submit.
        this.view.setPresenter(this);
    }

    /**
     * 分析后台返回的 actions 字段
     *
     * @param loginBody 登陆信息
     */
    private void handleActions(AccountInfo accountInfo, ResultLoginBody loginBody) {
        // Reduces the action list to one key: a mobile or real_name entry sets its part, a force
        // value of "1" adds the _must suffix, and a later entry of the same type overwrites an
        // earlier one.
        List<ResulLoginActions> loginActions = loginBody.getActions();
        String actionStr = "";
        if (loginActions != null && loginActions.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";
            // Set when any entry has type "subscribe", independent of the mobile and real_name
            // handling.
            boolean hasSubscribe = false;
            for (ResulLoginActions action : loginActions) {
                if (action.getType().equals("subscribe")) {
                    hasSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    mobileAction = "mobile";
                    if (action.getForce().equals("1")) {
                        mobileAction = "mobile_must";
                    }
                } else if (action.getType().equals("real_name")) {
                    realNameAction = "real_name";
                    if (action.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    }
                }
            }
            // Written on every call, including the empty-list branch below, so a flag left by an
            // earlier login is cleared when no subscribe action arrives.
            GameConfig.isSubscribe = hasSubscribe;
            // Example: mobile with force "1" plus real_name with force "0" gives
            // "mobile_must&real_name"; only real_name with force "1" gives "real_name_must";
            // neither type leaves the key empty.
            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                actionStr = mobileAction + "&" + realNameAction;
            } else if (mobileAction.equals("") && realNameAction.equals("")) {
                actionStr = "";
            } else {
                actionStr = mobileAction + realNameAction;
            }
        } else {
            GameConfig.isSubscribe = false;
        }
        // The dialog is hidden before any follow-up screen opens or the login result is reported.
        if (!actionStr.equals("")) {
            view.hideLoggingIn();
            switch (actionStr) {
                // 非强制绑定手机号
                case "mobile":
                    // 用户先选择了“该帐号不再提醒”选项，只要一天期限未到，登陆成功时都不触发手机绑定功能
                    boolean isNoRemindAgain = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false);
                    if (isNoRemindAgain) {
                        // The stored time marks when the user chose not to be reminded; 86400000
                        // ms is 24 hours, so a choice made 23 hours ago skips binding and finishes
                        // the login directly.
                        long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - noRemindAgainTime < 86400000L) {
                            view.handleLoginResult(true, accountInfo, "");
                            return;
                        }
                    }
                    // Reached when the flag is unset or at least 24 hours have passed since it was
                    // set.
                    view.openBindPhone(accountInfo, "mobile");
                    break;
                // 强制绑定手机号
                case "mobile_must":
                    view.openBindPhone(accountInfo, "mobile_must");
                    break;
                // 非强制实名认证
                case "real_name":
                    view.openRealName(accountInfo, false);
                    break;
                // 强制实名认证
                case "real_name_must":
                    view.openRealName(accountInfo, true);
                    break;
                // 非强制绑定手机号，非强制实名认证
                case "mobile&real_name":
                    // 用户先选择了“该帐号不再提醒”选项，只要一天期限未到，登陆成功时不触发手机绑定功能，只进行实名认证
                    boolean isNoRemindAgain1 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false);
                    // Within the 24 hours only the phone step is skipped; real-name verification
                    // still opens, here as non-forced.
                    if (isNoRemindAgain1) {
                        long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTime = System.currentTimeMillis();
                        // 只要没超过一天就不触发手机绑定
                        if (currentTime - noRemindAgainTime < 86400000L) {
                            view.openRealName(accountInfo, false);
                            return;
                        }
                    }
                    // 触发绑定手机号
                    view.openBindPhone(accountInfo, "mobile&real_name");
                    break;
                // 非强制绑定手机号，强制实名认证
                case "mobile&real_name_must":
                    // 用户先选择了“该帐号不再提醒”选项，只要一天期限未到，登陆成功时不触发手机绑定功能，只进行实名认证
                    boolean isNoRemindAgain2 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false);
                    if (isNoRemindAgain2) {
                        long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTime = System.currentTimeMillis();
                        // 只要没超过一天就不触发手机绑定
                        if (currentTime - noRemindAgainTime < 86400000L) {
                            // Same skip as above, but the real-name screen opens as forced.
                            view.openRealName(accountInfo, true);
                            return;
                        }
                    }
                    // 触发绑定手机号
                    view.openBindPhone(accountInfo, "mobile&real_name_must");
                    break;
                // 强制绑定手机号，非强制实名认证
                case "mobile_must&real_name":
                    view.openBindPhone(accountInfo, "mobile_must&real_name");
                    break;
                // 强制绑定手机号，强制实名认证
                case "mobile_must&real_name_must":
                    view.openBindPhone(accountInfo, "mobile_must&real_name_must");
                    break;
                // The loop can only build the keys handled above; any other value still completes
                // the login.
                default:
                    view.handleLoginResult(true, accountInfo, "");
                    break;
            }
        } else {
            // 隐藏登陆中弹窗
            view.hideLoggingIn();
            // 无需执行绑定手机，实名认证等功能
            view.handleLoginResult(true, accountInfo, "");
        }
    }

    /**
     * 登陆成功之后保存 token 以及登陆用户信息
     *
     * @param loginId       登录信息对应的 Id
     * @param account       用户名
     * @param encodePwd     加密后的密码
     * @param token         token
     * @param extraJsonData 额外信息
     */
    private void saveLoginState(String loginId, String account, String encodePwd, String token, String extraJsonData) {
        // GameConfig is updated before the model records the login, and encodePwd is the encrypted
        // value from requestAccount, not the typed password.
        GameConfig.token = token;
        GameConfig.account = account;
        model.reportLogin(loginId, account, encodePwd, token, ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")), extraJsonData);
    }

    @Override
    public void validateAndSubmit() {
        // Both values come back already trimmed from the view.
        String account = view.getAccountName();
        String password = view.getPassword();
        // Checks stop at the first failure, in this order: account format, empty password, then a
        // length below the pwd_min_length resource.
        if (!ResUtils.isValidAccount(account)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_correct_account", "string")));

        } else if (TextUtils.isEmpty(password)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_pwd", "string")));
        } else if (password.length() < ResUtils.getInteger(ResUtils.getResId("pwd_min_length", "integer"))) {
            view.showToast(ResUtils.getString(ResUtils.getResId("pwd_length", "string")));
        } else {
            // Passing the checks sends nothing yet; the view shows loading and calls
            // requestAccount after a delay.
            view.onLoginStart();
        }
    }

    @Override
    public void requestAccount(final boolean isLoginView) {
        // The fields are read again here, so edits made during the view's delay are what get sent.
        final String account = view.getAccountName();
        // Encrypted once; this same value is sent to the server and stored in AccountInfo and in
        // the saved login.
        final String password = CryptoUtils.encrypt(view.getPassword());
        if (isLoginView) {
            model.login(account, password, new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                // A helper rather than an Observer method; it puts parsing inside the try below so
                // that bad bodies end like network errors, with a toast and the dialog hidden.
                public void handleResponse(ResponseBody responseBody) {
                    try {
                        // The body is read through GzipCodec before being parsed as JSON into
                        // ResultLoginBody.
                        ResultLoginBody loginBody = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultLoginBody.class);
                        if (loginBody != null) {
                            if (loginBody.getStatus().equals("ok")) {
                                if (loginBody.getUser() != null) {
                                    // AccountInfo holds the server user id and token, the typed
                                    // account, the encrypted password, the account login type, an
                                    // empty string and the current time.
                                    AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(),
                                            account,
                                            password,
                                            loginBody.getUser().getToken(),
                                            ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")),
                                            "", System.currentTimeMillis());
                                    // The login state is saved before the actions are handled, so
                                    // the next screen and the result callback see the new token.
                                    saveLoginState(loginBody.getUser().getId(), account, password, loginBody.getUser().getToken(), "");
                                    handleActions(accountInfo, loginBody);
                                } else {
                                    view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                                    view.hideLoggingIn();
                                }
                            } else {
                                // Any status other than "ok" shows the server's errmsg text as the
                                // toast.
                                Logger.logLong(loginBody.getErrmsg());
                                view.showToast(loginBody.getErrmsg());
                                view.hideLoggingIn();
                            }
                        } else {
                            view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                            view.hideLoggingIn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                        view.hideLoggingIn();
                    }
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    handleResponse(responseBody);
                }

                @Override
                public void onError(Throwable e) {
                    // Transport failures use the same message as a parse failure for login.
                    view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                    view.hideLoggingIn();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Mirrors the login observer, except that a new account is reported to the fusion
            // layer and failures use register messages.
            model.register(account, password, new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                public void handleResponse(ResponseBody responseBody) {
                    try {
                        ResultLoginBody loginBody = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultLoginBody.class);
                        if (loginBody != null) {
                            if (loginBody.getStatus().equals("ok")) {
                                if (loginBody.getUser() != null) {
                                    // 上报注册成功事件
                                    if (loginBody.getUser().getCreated().equals("1")) {
                                        FusionUtil.getInstance().fusionRegister("WyAccount");
                                    }
                                    AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(),
                                            account,
                                            password,
                                            loginBody.getUser().getToken(),
                                            ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")),
                                            "", System.currentTimeMillis());
                                    // A successful register is saved and routed exactly like a
                                    // login, so the user ends up logged in.
                                    saveLoginState(loginBody.getUser().getId(), account, password, loginBody.getUser().getToken(), "");
                                    handleActions(accountInfo, loginBody);
                                } else {
                                    view.showToast(ResUtils.getString(ResUtils.getResId("register_exception", "string")));
                                    view.hideLoggingIn();
                                }
                            } else {
                                view.showToast(loginBody.getErrmsg());
                                view.hideLoggingIn();
                                Logger.logLong(loginBody.getErrmsg());
                            }
                        } else {
                            view.showToast(ResUtils.getString(ResUtils.getResId("register_exception", "string")));
                            view.hideLoggingIn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showToast(ResUtils.getString(ResUtils.getResId("register_exception", "string")));
                        view.hideLoggingIn();
                    }
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    handleResponse(responseBody);
                }

                @Override
                public void onError(Throwable e) {
                    // Transport failures show register_fail, while parse and status problems above
                    // show register_exception.
                    view.showToast(ResUtils.getString(ResUtils.getResId("register_fail", "string")));
                    view.hideLoggingIn();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
