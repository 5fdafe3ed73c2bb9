/*
 * Checks the phone login form, sends the SMS-code and login requests through the model, and turns
 * each reply into what the view should show next. Both replies are gzip-decoded and parsed from
 * JSON, and count as successful only when status is "ok". Any failure shows a toast, using the
 * server's errmsg when the status is not "ok". On a successful login the presenter stores the
 * token and account in GameConfig and the database, then picks the next screen from the server's
 * actions. The constructor registers the presenter with the view, so the two are wired as soon as
 * the presenter exists.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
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

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter {
    private PhoneLoginContract.View view;
    private PhoneLoginContract.Model model;

    public PhoneLoginPresenter(PhoneLoginContract.View view, PhoneLoginContract.Model model) {
        this.model = model;
        this.view = view;
        // Registering here means that building the presenter is what connects the view's buttons
        // to it.
        view.setPresenter(this);
    }

    /**
     * Nothing to prepare here; all work begins from the two button handlers.
     */
    @Override
    public void start() {

    }

    @Override
    public void login() {
        // Checks run in this order: empty number, then the number's validity, then an empty code.
        // Each shows its own message and stops before any request is sent.
        final String phoneNum = view.getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            view.showWarning(ResUtils.getString
                    (ResUtils.getResId("phone_number_can_not_be_empty", "string")));
        } else if (!ResUtils.isValidPhone(phoneNum)) {
            view.showWarning(ResUtils.getString
                    (ResUtils.getResId("please_enter_the_correct_phone_number", "string")));
        } else {
            // The code is read only after the number passes, so an invalid number is reported even
            // if the code is also empty.
            final String verificationCode = view.getVerificationCode();
            if (TextUtils.isEmpty(verificationCode)) {
                view.showToast(ResUtils.getString
                        (ResUtils.getResId("please_enter_verification_code", "string")));
            } else {
                // A failed request shows the network error, as a failed reply does.
                model.loginByPhone(phoneNum, verificationCode, new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error gets the same network-failure message as an unreadable
                        // reply.
                        view.showToast(ResUtils.getString
                                (ResUtils.getResId("login_fail_please_check_network", "string")));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody a) {
                        onLoginResponse(a);
                    }

                    // Runs on each reply body. A null parse result, a status other than "ok", a
                    // missing user or any exception each end in a toast and leave the user on this
                    // screen.
                    public void onLoginResponse(ResponseBody responseBody) {
                        try {
                            // The body is read through GzipCodec before JSON parsing into
                            // ResultLoginBody; a failure to read or parse lands in the catch
                            // below.
                            ResultLoginBody resultLoginBody =
                                    JsonFormatter.parse(GzipCodec.readResponseBody(responseBody),
                                            ResultLoginBody.class);
                            if (resultLoginBody != null) {
                                if (resultLoginBody.getStatus().equals("ok")) {
                                    if (resultLoginBody.getUser() != null) {
                                        // A created value of "1" also registers the sign-up with
                                        // FusionUtil under "mobile"; any other value skips that
                                        // step.
                                        if (resultLoginBody.getUser().getCreated().equals("1")) {
                                            FusionUtil.getInstance().fusionRegister("mobile");
                                        }
                                        // The login type comes from the same resource string the
                                        // model uses, and the sixth field is left empty. The
                                        // timestamp is the moment the reply was handled.
                                        AccountInfo accountInfo = new AccountInfo(
                                                resultLoginBody.getUser().getId(),
                                                resultLoginBody.getUser().getName(),
                                                resultLoginBody.getUser().getPassword(),
                                                resultLoginBody.getUser().getToken(),
                                                ResUtils.getString(ResUtils.getResId("login_type_phone_verification_code", "string")),
                                                "",
                                                System.currentTimeMillis());
                                        // Saved before the next screen is chosen, so it and the
                                        // result callback see the new token.
                                        reportLogin(resultLoginBody.getUser().getId(),
                                                resultLoginBody.getUser().getName(),
                                                resultLoginBody.getUser().getPassword(),
                                                resultLoginBody.getUser().getToken(),
                                                phoneNum);
                                        handleLoginActions(accountInfo, resultLoginBody);
                                    } else {
                                        view.showToast(ResUtils.getString
                                                (ResUtils.getResId("login_fail_please_check_network", "string")));
                                    }
                                } else {
                                    // The server's errmsg is logged in full and shown as it is.
                                    Logger.logLong(resultLoginBody.getErrmsg());
                                    view.showToast(resultLoginBody.getErrmsg());
                                }
                            } else {
                                view.showToast(ResUtils.getString
                                        (ResUtils.getResId("login_fail_please_check_network", "string")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.showToast(ResUtils.getString
                                    (ResUtils.getResId("login_fail_please_check_network", "string")));
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the global token and account name first, then saves the account with the password
     * passed through CryptoUtils.encrypt, so the database gets the encrypted form rather than the
     * value from the reply.
     */
    private void reportLogin(String userId, String userName, String password, String token, String phoneNum) {
        GameConfig.token = token;
        GameConfig.account = userName;
        model.reportLoginInfo(userId, userName, CryptoUtils.encrypt(password),
                token, ResUtils.getString(ResUtils.getResId("login_type_phone_verification_code", "string")),
                phoneNum);
    }

    @Override
    public void requestVerificationCode() {
        final String phoneNum = view.getPhoneNum();
        // Only validity is checked here, with no separate empty-number message as there is in
        // login.
        if (!ResUtils.isValidPhone(phoneNum)) {
            view.showToast(ResUtils.getString
                    (ResUtils.getResId("please_enter_the_correct_phone_number", "string")));
        } else {
            model.requestSmsCode(phoneNum, new Observer<ResponseBody>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    // A transport error here shows the send-error message, not the network message
                    // that login uses.
                    view.showToast(ResUtils.getString
                            (ResUtils.getResId("verification_code_send_error", "string")));
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody a) {
                    onSmsCodeResponse(a);
                }

                public void onSmsCodeResponse(ResponseBody responseBody) {
                    try {
                        // Parsed the same way as the login reply, but into ResultSmsCodeBody.
                        ResultSmsCodeBody resultSmsCodeBody =
                                JsonFormatter.parse(GzipCodec.readResponseBody(responseBody),
                                        ResultSmsCodeBody.class);
                        if (resultSmsCodeBody != null) {
                            if (resultSmsCodeBody.getStatus().equals("ok")) {
                                // The countdown starts only on an "ok" reply, so a failed send
                                // leaves the button enabled for another try.
                                view.startCountDown();
                                view.showToast(ResUtils.getString
                                        (ResUtils.getResId("verification_code_sent", "string")));
                            } else {
                                Logger.logLong(resultSmsCodeBody.getErrmsg());
                                view.showToast(resultSmsCodeBody.getErrmsg());
                            }
                        } else {
                            view.showToast(ResUtils.getString
                                    (ResUtils.getResId("verification_code_send_error", "string")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showToast(ResUtils.getString
                                (ResUtils.getResId("verification_code_send_error", "string")));
                    }
                }
            });
        }
    }


    /**
     * Merges the server actions into one key: the mobile part comes first, then "&" when both are
     * present. For example mobile with force "1" and real_name gives "mobile_must&real_name". Also
     * sets GameConfig.isSubscribe.
     */
    private void handleLoginActions(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        String mobileAction = "";
        String realNameAction = "";
        String finalAction = "";
        // Any subscribe action sets this. It is written to GameConfig.isSubscribe even when no
        // actions came, so each login resets it to false unless the server says otherwise.
        boolean subscribed = false;
        // A null or empty list skips the merge and leaves finalAction empty.
        List<ResulLoginActions> resulLoginActions = resultLoginBody.getActions();
        if ((resulLoginActions != null) && (resulLoginActions.size() > 0)) {
            // If the same type appears more than once, the later entry's force value decides.
            for (ResulLoginActions action : resulLoginActions) {
                if (action.getType().equals("subscribe")) {
                    subscribed = true;
                }
                if (action.getType().equals("mobile")) {
                    mobileAction = action.getType();
                    // A force value of "1" upgrades the type to its _must form; any other value
                    // keeps the plain type.
                    if (action.getForce().equals("1")) {
                        mobileAction = "mobile_must";
                    }
                } else if (action.getType().equals("real_name")) {
                    realNameAction = action.getType();
                    if (action.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    }
                }
            }
            // When exactly one part is present, the result is that part alone, since the other is
            // empty; when none is present, finalAction stays empty. Example: only real_name with
            // force "0" gives "real_name".
            if (mobileAction.equals("") || realNameAction.equals("")) {
                if (!mobileAction.equals("") || !realNameAction.equals("")) {
                    finalAction = mobileAction + realNameAction;
                }
            } else {
                finalAction = mobileAction + "&" + realNameAction;
            }
        }
        GameConfig.isSubscribe = subscribed;
        if (!finalAction.equals("")) {
            // After "don't remind again", the bind-phone prompt returns only once a day has passed
            switch (finalAction) {
                case "mobile":
                    // The no-remind flag only delays an optional bind; when it is unset, the
                    // prompt always shows.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString
                            (ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        // Worked example: one day is 86,400,000 ms. If the choice was made 10
                        // hours earlier, the difference is 36,000,000 ms, so the prompt is
                        // skipped.
                        long beginTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - beginTime >= 1000 * 60 * 60 * 24) {
                            view.showAskBindPhone(accountInfo, "mobile");
                        } else {
                            // Still within the day, so the login completes with an empty event
                            // type instead of prompting.
                            view.showLoginResult(true, accountInfo, "");
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile");
                    }
                    break;
                // A forced bind is never held back by "don't remind again".
                case "mobile_must":
                    view.showAskBindPhone(accountInfo, "mobile_must");
                    break;
                case "real_name":
                    // Real-name on its own skips the reminder check; the boolean is the
                    // mustRealName flag.
                    view.showRealName(accountInfo, false);
                    break;
                case "real_name_must":
                    view.showRealName(accountInfo, true);
                    break;
                case "mobile&real_name":
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString
                            (ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long beginTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - beginTime >= 1000 * 60 * 60 * 24) {
                            view.showAskBindPhone(accountInfo, "mobile&real_name");
                        } else {
                            // Within a day of "don't remind again", the bind prompt is skipped but
                            // real-name is still shown, keeping its non-forced flag.
                            view.showRealName(accountInfo, false);
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile&real_name");
                    }
                    break;
                case "mobile&real_name_must":
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString
                            (ResUtils.getResId("key_no_remind_again", "string")), false)) {
                        long beginTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - beginTime >= 1000 * 60 * 60 * 24) {
                            view.showAskBindPhone(accountInfo, "mobile&real_name_must");
                        } else {
                            // Same as above, except that the real-name step keeps its forced flag.
                            view.showRealName(accountInfo, true);
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile&real_name_must");
                    }
                    break;
                case "mobile_must&real_name":
                    // A forced bind always shows the prompt and carries the whole combined action
                    // string with it.
                    view.showAskBindPhone(accountInfo, "mobile_must&real_name");
                    break;
                case "mobile_must&real_name_must":
                    view.showAskBindPhone(accountInfo, "mobile_must&real_name_must");
                    break;
                default:
                    view.showLoginResult(true, accountInfo, "");
                    break;
            }
        } else {
            // With no actions, or no mobile or real_name action among them, the login finishes
            // straight away.
            view.showLoginResult(true, accountInfo, "");
        }
    }
}
