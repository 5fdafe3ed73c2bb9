/*
 * Drives password recovery for the view it is given: it validates the phone number, code and
 * password read from the view, calls the repository, and turns each gzip-compressed JSON response
 * into a result bean. A successful code request starts the view's countdown; a successful reset
 * shows the returned account name with the password the user typed. submit stores the phone number
 * and code in fields that resetPassword later sends. The constructor registers the presenter with
 * its view.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.utils.CryptoUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class RecoverPwdPresenter implements RecoverPwdContract.LoginPresenter {
    private RecoverPwdContract.LoginView view;
    private RecoverPwdContract.LoginRepository api;

    /**
     * Written by submit and read when resetPassword builds its request; sendVerificationCode uses
     * a local of the same name and leaves this field unchanged.
     */
    private String phoneNum;
    private String verificationCode;

    public RecoverPwdPresenter(RecoverPwdContract.LoginView view, RecoverPwdContract.LoginRepository api) {
        this.view = view;
        this.api = api;
        view.setPresenter(this);
    }

    private void showRecoveredAccount(String account, String password) {
        view.showRecoveredAccount(account, password);
    }

    @Override
    public void start() {
    }

    @Override
    public void sendVerificationCode() {
        String phoneNum = view.getPhoneNum();
        if (!ResUtils.isValidPhone(phoneNum)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        // Only onNext does any work; handleResponse is a plain method of the anonymous observer
        // that decompresses and parses the body.
        api.sendCode(phoneNum, new Observer<ResponseBody>() {
            public void handleResponse(ResponseBody responseBody) {
                try {
                    ResultSmsCodeBody body = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultSmsCodeBody.class);
                    if (body != null) {
                        // A null status throws a NullPointerException here, which the catch below
                        // turns into the generic send-error toast.
                        if (body.getStatus().equals("ok")) {
                            view.startCountDown();
                            view.showToast(ResUtils.getString(ResUtils.getResId("verification_code_sent", "string")));
                        } else {
                            Logger.logLong(body.getErrmsg());
                            view.showToast(body.getErrmsg());
                        }
                    } else {
                        view.showToast(ResUtils.getString(ResUtils.getResId("verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResUtils.getString(ResUtils.getResId("verification_code_send_error", "string")));
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ResponseBody o) {
                handleResponse(o);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    @Override
    public void submit() {
        phoneNum = view.getPhoneNum();
        if (!ResUtils.isValidPhone(phoneNum)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        verificationCode = view.getVerificationCode();
        if (TextUtils.isEmpty(verificationCode)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_verification_code", "string")));
            return;
        }

        resetPassword();
    }

    /**
     * Expects submit to have set phoneNum and verificationCode. If pwd_min_length is 6, a
     * five-character password gives the length toast and no request is made. Only the encrypted
     * form is sent; the plain password is kept final so the success path can display it.
     */
    public void resetPassword() {
        final String password = view.getPassword();
        if (password.length() < ResUtils.getInteger(ResUtils.getResId("pwd_min_length", "integer"))) {
            view.showToast(ResUtils.getString(ResUtils.getResId("pwd_length", "string")));
            return;
        }
        String encryptedPwd = CryptoUtils.encrypt(password);
        api.resetPwd(phoneNum, verificationCode, encryptedPwd, new Observer<ResponseBody>() {
            public void handleResponse(ResponseBody responseBody) {
                try {
                    ResultResetPwdBody body = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultResetPwdBody.class);
                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            // A status of ok is not enough to succeed: the response must also
                            // carry a user with a non-null name, or the fail toast is shown
                            // instead.
                            if (body.getUser() != null && body.getUser().getName() != null) {
                                view.showToast(ResUtils.getString(ResUtils.getResId("recover_pwd_successs", "string")));
                                String account = body.getUser().getName();
                                showRecoveredAccount(account, password);
                                return;
                            } else {
                                view.showToast(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));

                            }
                        } else {
                            Logger.logLong(body.getErrmsg());
                            view.showToast(body.getErrmsg());
                        }
                    } else {
                        view.showToast(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
            }

            // Errors raised by the request observable show the same fail toast as a bad response.
            @Override
            public void onError(Throwable e) {
                view.showToast(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));
            }

            @Override
            public void onNext(ResponseBody o) {
                handleResponse(o);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }
}
