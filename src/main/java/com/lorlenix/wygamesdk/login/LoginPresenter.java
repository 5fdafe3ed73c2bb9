/*
 * Drives the login dialog: it picks the first screen and runs token login through the model. It
 * then reads the server's answer to choose the next screen. start shows the first-login screen or
 * asks the view for a delayed login, whose task calls checkToken, which then calls performLogin. A
 * successful response goes to handleLoginResult. That method stores the token and account in
 * GameConfig, saves the account, and turns the response's action list into a key that selects a
 * phone-binding, real-name or finished-login step. Every failure path hides the loading dialog and
 * shows the switch-account screen.
 */
package com.lorlenix.wygamesdk.login;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class LoginPresenter implements LoginContract.LoginPresenterContract {
    private LoginContract.LoginViewContract view;
    private LoginContract.LoginModelContract model;

    public LoginPresenter(LoginContract.LoginViewContract view, LoginContract.LoginModelContract model) {
        this.view = view;
        this.model = model;
        // Registers itself with the view in the constructor, so creating a presenter is enough to
        // connect it; the dialog relies on this before it calls any presenter method.
        this.view.setPresenter(this);
    }

    /**
     * Called only for a response with status ok and a user object; it closes the loading dialog
     * first so the next screen is not covered.
     */
    private void handleLoginResult(AccountInfo checkedAccount, ResultLoginBody loginBody) {
        view.dismissLoading();
        //GameConfig 一些值存下来
        GameConfig.token = checkedAccount.getToken();
        GameConfig.account = checkedAccount.getAccount();
        // The account is saved before routing, so it is stored whichever screen comes next.
        model.saveAccount(checkedAccount);

        List<ResulLoginActions> actions = loginBody.getActions();
        String mobileAction = "";
        String realNameAction = "";
        String actionKey = "";
        boolean subscribe = false;
        // Scans every action: any subscribe entry sets the flag, and mobile or real_name becomes
        // its _must form when force equals "1". A later entry of the same type overwrites an
        // earlier one.
        if (actions != null && actions.size() > 0) {
            for (ResulLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    subscribe = true;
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

            // Joins the two parts with & when both are set, and otherwise uses whichever one is
            // set. For example, mobile with force "1" plus real_name with force "0" gives
            // mobile_must&real_name, and real_name alone gives real_name.
            actionKey = (!mobileAction.equals("") && !realNameAction.equals(""))
                    ? (mobileAction + "&" + realNameAction)
                    : ((mobileAction.equals("") && realNameAction.equals("")) ? "" : (mobileAction + realNameAction));
        }
        // Set on every successful login, so a response without a subscribe action clears an
        // earlier true value.
        GameConfig.isSubscribe = subscribe;
        //根据登录返回的动作决定后续页面
        if (!actionKey.equals("")) {
            switch (actionKey) {
                case "mobile":
                    // When the user chose not to be reminded, the phone prompt is skipped for 24
                    // hours after the saved time (86,400,000 ms) and login finishes at once; after
                    // that the prompt shows again.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long lastNoRemindTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - lastNoRemindTime < 24 * 60 * 60 * 1000L) {
                            view.notifyLoginResult(true, checkedAccount, "");
                        } else {
                            view.showAskBindPhone(checkedAccount, "mobile");
                        }
                    } else {
                        view.showAskBindPhone(checkedAccount, "mobile");
                    }
                    break;

                case "mobile_must":
                    view.showAskBindPhone(checkedAccount, "mobile_must");
                    break;

                case "real_name":
                    view.showRealName(checkedAccount, false);//跳转Frgment
                    break;

                case "real_name_must":
                    view.showRealName(checkedAccount, true);
                    break;

                // Within the same 24-hour window the phone prompt is skipped and the optional
                // real-name step is shown directly; outside it, the prompt receives the combined
                // action so it can continue to real name.
                case "mobile&real_name":
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long lastNoRemindTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - lastNoRemindTime < 24 * 60 * 60 * 1000L) {
                            view.showRealName(checkedAccount, false);
                        } else {
                            view.showAskBindPhone(checkedAccount, "mobile&real_name");
                        }
                    } else {
                        view.showAskBindPhone(checkedAccount, "mobile&real_name");
                    }
                    break;

                // Same as above, but the real-name step that follows is forced.
                case "mobile&real_name_must":
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long lastNoRemindTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - lastNoRemindTime < 24 * 60 * 60 * 1000L) {
                            view.showRealName(checkedAccount, true);
                        } else {
                            view.showAskBindPhone(checkedAccount, "mobile&real_name_must");
                        }
                    } else {
                        view.showAskBindPhone(checkedAccount, "mobile&real_name_must");
                    }
                    break;

                // A forced phone binding ignores the no-remind setting; this also holds for the
                // case below.
                case "mobile_must&real_name":
                    view.showAskBindPhone(checkedAccount, "mobile_must&real_name");
                    break;

                case "mobile_must&real_name_must":
                    view.showAskBindPhone(checkedAccount, "mobile_must&real_name_must");
                    break;

                default:
                    view.notifyLoginResult(true, checkedAccount, "");
                    break;
            }
        } else {
            view.notifyLoginResult(true, checkedAccount, "");
        }
    }

    /**
     * Sends the account, password and login type to the model. The response body is decompressed
     * with GzipCodec and parsed, and the Observer reports back on this view.
     */
    private void performLogin(final AccountInfo checkedAccount, String fromType) {
        model.login(checkedAccount.getAccount(), checkedAccount.getPwd(), fromType, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    ResultLoginBody loginBody = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultLoginBody.class);
                    if (loginBody != null) {
                        // A null status makes equals throw; the catch below then treats it like a
                        // network failure.
                        if (loginBody.getStatus().equals("ok")) {
                            if (loginBody.getUser() != null) {
                                checkedAccount.setUid(loginBody.getUser().getId());
                                checkedAccount.setToken(loginBody.getUser().getToken());
                                checkedAccount.setPhone("");
                                handleLoginResult(checkedAccount, loginBody);
                            } else {
                                view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                                view.dismissLoading();
                                view.showSwitchAccount(checkedAccount);
                            }
                        } else {
                            // A status other than ok shows the server's errmsg and logs it, then
                            // falls back to the switch-account screen.
                            view.showToast(loginBody.getErrmsg());
                            view.dismissLoading();
                            view.showSwitchAccount(checkedAccount);
                            Logger.logLong(loginBody.getErrmsg());
                        }
                    } else {
                        view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                        view.dismissLoading();
                        view.showSwitchAccount(checkedAccount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                    view.dismissLoading();
                    view.showSwitchAccount(checkedAccount);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                view.dismissLoading();
                view.showSwitchAccount(checkedAccount);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void checkToken() {
        // Uses the account the model currently has selected, together with the token-check login
        // type read from string resources.
        AccountInfo checkedAccount = model.getCheckedAccount();
        String loginType = ResUtils.getString(ResUtils.getResId("login_type_check_token", "string"));
        //token
        GameConfig.token = checkedAccount.getToken();
        //使用token方式进行自动登录
        performLogin(checkedAccount, loginType);
    }

    @Override
    public void onRealNameChecked(String isNeedRealName) {
        AccountInfo checkedAccount = model.getCheckedAccount();
        // Only the string "1" makes real name forced; any other value shows it as optional.
        view.showRealName(checkedAccount, isNeedRealName.equals("1"));
    }

    @Override
    public void onSwitchAccount() {
        AccountInfo checkedAccount = model.getCheckedAccount();
        view.showSwitchAccount(checkedAccount);
    }

    @Override
    public void onChangePwd() {
        view.showChangePwd();
    }

    @Override
    public void onBindPhone() {
        view.showBindPhone();
    }

    @Override
    public void start() {
        //识别进入游戏后是否弹登录框
        if (model.isFirstLogin()) {
            //尚未有自动登录过且在第一次进入游戏
            view.showFirstLogin();
        } else {
            // 延时后用 token 自动登录，失败则显示切换账号界面
            view.delayLogin();
        }
    }
}
