/*
 * Runs three login flows (guest, saved token and WeChat code) by giving the repository an RxJava
 * Observer, then reading each reply through GzipCodec, parsing it as JSON into ResultLoginBody and
 * branching on its status. On success, the flow writes the server token and an account name into
 * the static GameConfig fields, saves the user through the repository and hands the result to the
 * view. The guest flow answers every failure with showToast plus retryLogin. The token and WeChat
 * flows report failures through checkPrivacyAndNext(false, null, message). When the reply marks a
 * new account, FusionUtil.fusionRegister is also called with a tag naming the login source.
 */
package com.lorlenix.wygamesdk.login.visitor;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.CryptoUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class VisitorLoginPresenter implements VisitorContract.VisitorPresenter {

    /**
     * Receives every UI outcome of the three flows; set once in the constructor.
     */
    private VisitorContract.VisitorView view;
    /**
     * Makes the network requests and stores the logged-in user after success.
     */
    private VisitorContract.VisitorModel repository;

    public VisitorLoginPresenter(VisitorContract.VisitorView view, VisitorContract.VisitorModel repository) {
        this.view = view;
        this.repository = repository;
        // Registers this presenter with the view during construction, so the view can start a
        // login as soon as this object exists.
        this.view.setPresenter(this);
    }

    /**
     * Loads nothing on start; logins begin only when the view calls one of the login methods.
     */
    @Override
    public void start() {

    }

    /**
     * Guest success step: stores the token and account globally, shows the server-issued name and
     * password on the view, and saves the user with the password passed through
     * CryptoUtils.encrypt and the visitor type label. Only then does it call onLoginSuccess, so
     * the view is notified after the data is stored.
     */
    private void saveVisitorLogin(AccountInfo account, ResultLoginBody result) {
        GameConfig.token = result.getUser().getToken();
        GameConfig.account = account.getAccount();
        String name = result.getUser().getName();
        String pwd = result.getUser().getPassword();

        view.showAccount(name);
        view.showPassword(pwd);
        repository.saveUserInfo(result.getUser().getId(), result.getUser().getToken(), name, CryptoUtils.encrypt(pwd), "",
                ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")));
        view.onLoginSuccess(account, result);
    }

    /**
     * WeChat success step: unlike the guest step, GameConfig.account is the server's user name, no
     * credentials are shown, the WeChat type label is saved, and the view gets navigateAfterLogin
     * rather than onLoginSuccess.
     */
    private void onWeixinLogin(AccountInfo account, ResultLoginBody result) {
        GameConfig.token = result.getUser().getToken();
        String name = result.getUser().getName();
        GameConfig.account = name;
        String pwd = result.getUser().getPassword();

        repository.saveUserInfo(result.getUser().getId(), result.getUser().getToken(), name, CryptoUtils.encrypt(pwd), "",
                ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")));

        view.navigateAfterLogin(account, result);
    }

    /**
     * Token success step: saves only the id and token through saveAccount; GameConfig.account
     * comes from the caller's AccountInfo, not from the reply.
     */
    private void onTokenLogin(AccountInfo account, ResultLoginBody result) {
        GameConfig.token = result.getUser().getToken();
        GameConfig.account = account.getAccount();

        repository.saveAccount(result.getUser().getId(), result.getUser().getToken());

        view.navigateAfterLogin(account, result);
    }

    /**
     * Guest login: every failure branch, including a network error, shows a toast and asks the
     * view to retry.
     */
    @Override
    public void visitorLogin() {
        repository.requestVisitorLogin(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody object) {
                handleResponse(object);
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                view.retryLogin();
            }

            @Override
            public void onComplete() {

            }

            public void handleResponse(ResponseBody body) {
                try {
                    // Any failure while reading, decompressing or parsing the body throws into the
                    // catch below and is treated like a failed login.
                    ResultLoginBody result = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultLoginBody.class);
                    if (result != null){
                        // Only the status "ok" counts as success; any other status shows the
                        // server's errmsg and retries.
                        if (result.getStatus().equals("ok")){
                            if (result.getUser() != null){
                                // A created value of "1" marks an account the server just made,
                                // which is reported as a "visitor" registration before login
                                // continues.
                                if (result.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("visitor");
                                }
                                // Builds the local account record from the reply: id, name,
                                // password and token, the visitor type label, an empty string and
                                // the current time in milliseconds.
                                AccountInfo vistorInfo = new AccountInfo(result.getUser().getId(),
                                        result.getUser().getName(),
                                        result.getUser().getPassword(),
                                        result.getUser().getToken(),
                                        ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")),
                                        "",
                                        System.currentTimeMillis());
                                saveVisitorLogin(vistorInfo, result);
                            } else {
                                view.showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                                view.retryLogin();
                            }
                        } else{
                            view.showToast(result.getErrmsg());
                            Logger.logLong(result.getErrmsg());
                            view.retryLogin();
                        }
                    } else {
                        view.showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                        view.retryLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                    view.retryLogin();
                }
            }
        });
    }

    /**
     * Logs in again with a stored uid, token and account; accountInfo is final because the
     * callback updates it in place.
     */
    @Override
    public void loginWithAccount(final AccountInfo accountInfo) {
        repository.loginWithToken(accountInfo.getUid(), accountInfo.getToken(), accountInfo.getAccount(), new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody object) {
                handleResponse(object);
            }

            @Override
            public void onError(Throwable e) {
                // A network error is not retried here; it is passed to the view as a failure with
                // a null account and the generic message.
                view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
            }

            @Override
            public void onComplete() {

            }

            public void handleResponse(ResponseBody body) {
                try {
                    ResultLoginBody result = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultLoginBody.class);
                    if (result != null){
                        if (result.getStatus().equals("ok")){
                            if (result.getUser() != null){
                                // The caller's account object takes the fresh server id and token
                                // and has its phone cleared, and the same object is then passed to
                                // onTokenLogin.
                                accountInfo.setUid(result.getUser().getId());
                                accountInfo.setToken(result.getUser().getToken());
                                accountInfo.setPhone("");
                                onTokenLogin(accountInfo, result);
                            } else {
                                view.showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                            }
                        } else if (result.getStatus().equals("relogin")) {
                            view.showToast(result.getErrmsg());
                            Logger.logLong(result.getErrmsg());
                            view.openSwitchAccount(accountInfo);
                        } else{
                            Logger.logLong(result.getErrmsg());
                            view.checkPrivacyAndNext(false, null, result.getErrmsg());
                        }
                    } else {
                        view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                }
            }
        });
    }

    /**
     * WeChat login: the authorization code goes to the repository, and failures use the same
     * checkPrivacyAndNext route as token login.
     */
    @Override
    public void wxLogin(String code) {
        repository.requestWxLogin(code, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody object) {
                handleResponse(object);
            }

            @Override
            public void onError(Throwable e) {
                view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
            }

            @Override
            public void onComplete() {

            }

            public void handleResponse(ResponseBody body) {
                try {
                    ResultLoginBody result = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultLoginBody.class);
                    if (result != null){
                        if (result.getStatus().equals("ok")){
                            if (result.getUser() != null){
                                // A new WeChat account is reported with the "weixin" tag.
                                if (result.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("weixin");
                                }
                                // Same record shape as the guest flow, but labelled with the
                                // WeChat login type.
                                AccountInfo vistorInfo = new AccountInfo(result.getUser().getId(),
                                        result.getUser().getName(),
                                        result.getUser().getPassword(),
                                        result.getUser().getToken(),
                                        ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")),
                                        "",
                                        System.currentTimeMillis());
                                onWeixinLogin(vistorInfo, result);
                            } else {
                                view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                            }
                        } else{
                            Logger.logLong(result.getErrmsg());
                            view.checkPrivacyAndNext(false, null, result.getErrmsg());
                        }
                    } else {
                        view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.checkPrivacyAndNext(false, null, ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                }
            }
        });
    }
}
