/*
 * Drives the switch-account screen: it fills the view with the model's saved accounts, logs in
 * with the account the user picks, and turns the login reply into the next screen. A login runs
 * loginWithAccount, then requestLogin. The observer in requestLogin parses the body and, for an ok
 * status with a user, hands over to handleLoginBody; every other outcome ends in a toast or a
 * failed onLoginFinished. handleLoginBody saves the account and sets the shared GameConfig token,
 * account and subscribe flag. It then folds the reply's actions into one key that chooses phone
 * binding, real-name entry or a finished login. The constructor registers the presenter with its
 * view, so the view has it as soon as it is built.
 */
package com.lorlenix.wygamesdk.login.second.select;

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

public class SwitchAccountPresenter implements SwitchAccountContract.SwitchAccountPresenterContract {

    private SwitchAccountContract.SwitchAccountViewContract view;
    private SwitchAccountContract.SwitchAccountModel model;

    public SwitchAccountPresenter(SwitchAccountContract.SwitchAccountViewContract view,
                           SwitchAccountContract.SwitchAccountModel model) {
        this.view = view;
        this.model = model;
        // Registering here lets the view call back into this presenter; callers such as
        // VisitorRegisterFragment.openSwitchAccount only construct the presenter and keep no
        // reference to it.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void loadAccounts() {
        view.showAccountList(model.getAccounts());
    }

    @Override
    public void loginWithAccount(AccountInfo accountInfo) {
        // The shared token is set to the saved one before the request starts; on success
        // handleLoginBody overwrites it with the token from the reply.
        GameConfig.token = accountInfo.getToken();
        requestLogin(accountInfo, ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")));
    }

    private void requestLogin(AccountInfo accountInfo, String loginType) {
        // The account and saved password go to the model, and the single reply arrives in onNext;
        // transport failures arrive in onError instead.
        model.login(accountInfo.getAccount(), accountInfo.getPwd(), loginType, new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    // The body is read through GzipCodec and parsed as JSON into ResultLoginBody;
                    // a null result is treated below the same as a network failure.
                    ResultLoginBody resultBody = JsonFormatter.parse(GzipCodec
                            .readResponseBody(body), ResultLoginBody.class);
                    if (resultBody != null) {
                        // Only the status "ok" counts as success; any other status shows the
                        // server's errmsg as the toast, hides progress and logs the same text.
                        if (resultBody.getStatus().equals("ok")) {
                            if (resultBody.getUser() != null) {
                                // The reply's user id and token replace those on the chosen
                                // account, and the phone is cleared, before handleLoginBody saves
                                // it.
                                accountInfo.setUid(resultBody.getUser().getId());
                                accountInfo.setToken(resultBody.getUser().getToken());
                                accountInfo.setPhone("");
                                handleLoginBody(accountInfo, resultBody);
                            } else {
                                // An ok status without a user is reported with the network-failure
                                // message.
                                view.showToast(ResUtils.getString(
                                        ResUtils.getResId("login_fail_please_check_network", "string")));
                                view.hideLoggingIn();
                            }
                        } else {
                            view.showToast(resultBody.getErrmsg());
                            view.hideLoggingIn();
                            Logger.logLong(resultBody.getErrmsg());
                        }
                    } else {
                        view.showToast(ResUtils.getString(
                                ResUtils.getResId("login_fail_please_check_network", "string")));
                        view.hideLoggingIn();
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, including one thrown inside
                    // handleLoginBody, ends the login as failed through onLoginFinished rather
                    // than through a toast.
                    e.printStackTrace();
                    view.onLoginFinished(false, null, ResUtils.getString(
                            ResUtils.getResId("login_fail", "string")));
                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the network message and hides progress but does not call
                // onLoginFinished, so the switch screen stays open.
                view.showToast(ResUtils.getString(ResUtils.getResId("login_fail_please_check_network", "string")));
                view.hideLoggingIn();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void removeAccount(String uid) {
        model.removeAccount(uid);
    }

    /**
     * Finishes a successful login and picks the next step from the reply's actions. Example: a
     * mobile action with force 1 and a real_name action with force 0 give mobile_must and
     * real_name, joined as mobile_must&real_name, which opens phone binding with that key.
     */
    private void handleLoginBody(AccountInfo accountInfo, ResultLoginBody loginBody) {
        // Progress is hidden and the account is saved before routing, so every branch below starts
        // with a stored account and with the shared token and account already set.
        view.hideLoggingIn();
        GameConfig.token = accountInfo.getToken();
        GameConfig.account = accountInfo.getAccount();
        model.saveAccount(accountInfo);
        //是否订阅
        List<ResulLoginActions> actions = loginBody.getActions();
        String mobile = "", realname = "", actionKey = "";
        boolean isSubscribe = false;
        // With null or empty actions, actionKey stays empty and the login finishes at once in the
        // final else.
        if (actions != null && actions.size() > 0) {
            for (ResulLoginActions action : actions) {
                // subscribe only sets the flag and adds nothing to the key; a later action of the
                // same type overwrites an earlier one.
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                //手机
                if (action.getType().equals("mobile")) {
                    mobile = "mobile";
                    // Only a force of exactly "1" makes the step mandatory; any other value leaves
                    // it skippable.
                    if (action.getForce().equals("1")) {
                        mobile = "mobile_must";
                    }
                    //实名
                } else if (action.getType().equals("real_name")) {
                    realname = "real_name";
                    if (action.getForce().equals("1")) {
                        realname = "real_name_must";
                    }
                }
            }
            // When both steps are present they are joined with &; when only one is present it
            // stands alone, e.g. real_name_must.
            if (!mobile.equals("") && !realname.equals("")) {
                actionKey = mobile + "&" + realname;
            } else if (mobile.equals("") && realname.equals("")) {
                actionKey = "";
            } else {
                actionKey = mobile + realname;
            }
        }
        // The flag is written on every successful login, so a reply without a subscribe action
        // resets it to false.
        GameConfig.isSubscribe = isSubscribe;
        if (!actionKey.equals("")) {
            switch (actionKey) {
                case "mobile_must": {
                    view.showAskBindPhone(accountInfo, "mobile_must");
                }
                break;
                case "mobile": {
                    // A skippable phone prompt is held back only when the no-remind flag is set
                    // and less than one day (24*60*60*1000 = 86,400,000 ms) has passed since
                    // key_no_remind_again_time; otherwise the prompt shows.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(
                            ResUtils.getResId("key_no_remind_again", "string")),
                            false)) {
                        //时间判断
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
                            view.showAskBindPhone(accountInfo, "mobile");
                        } else {
                            // Within that day the phone step is skipped and, with no real-name
                            // step, the login finishes.
                            view.onLoginFinished(true, accountInfo, "");
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile");
                    }
                }
                break;
                case "real_name_must": {
                    view.showRealName(accountInfo, true);
                }
                break;
                case "real_name": {
                    view.showRealName(accountInfo, false);
                }
                break;
                case "mobile_must&real_name_must": {
                    // When phone binding is mandatory, the combined key is passed on whole, so the
                    // binding screen also receives the real-name part.
                    view.showAskBindPhone(accountInfo, "mobile_must&real_name_must");
                }
                break;
                case "mobile_must&real_name": {
                    view.showAskBindPhone(accountInfo, "mobile_must&real_name");
                }
                break;
                case "mobile&real_name": {
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(
                            ResUtils.getResId("key_no_remind_again", "string")),
                            false)) {
                        //时间判断
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
                            view.showAskBindPhone(accountInfo, "mobile&real_name");
                        } else {
                            // Within the quiet day only the phone step is dropped; the real-name
                            // step still opens, here as optional.
                            view.showRealName(accountInfo, false);
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile&real_name");
                    }
                }
                break;
                case "mobile&real_name_must": {
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(
                            ResUtils.getResId("key_no_remind_again", "string")),
                            false)) {
                        //时间判断
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
                            view.showAskBindPhone(accountInfo, "mobile&real_name_must");
                        } else {
                            // The phone step is dropped within the quiet day, but the mandatory
                            // real-name step still opens.
                            view.showRealName(accountInfo, true);
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile&real_name_must");
                    }
                }
                break;
                default: {
                    view.onLoginFinished(true, accountInfo, "");
                }
            }
        } else {
            view.onLoginFinished(true, accountInfo, "");
        }
    }
}
