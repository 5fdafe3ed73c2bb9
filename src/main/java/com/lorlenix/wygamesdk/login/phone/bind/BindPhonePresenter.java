package com.lorlenix.wygamesdk.login.phone.bind;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * Checks the number and code, sends the SMS-code and bind requests and tells the screen the
 * result.
 */
public class BindPhonePresenter {
    private BindPhoneFragment view;
    private BindPhoneModel model;

    public BindPhonePresenter(BindPhoneFragment view, BindPhoneModel model) {
        this.view = view;
        this.model = model;
        // Registers itself on the view, so constructing the presenter is enough to wire the
        // screen.
        view.setPresenter(this);
    }

    public void requestVerificationCode() {
        String phoneNum = view.getPhoneNum();
        // An invalid number stops here, and no request is sent.
        if (!ResUtils.isValidPhone(phoneNum)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.requestSmsCode(phoneNum, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The answer is unzipped first. A null parse result is handled below with the
                    // generic error toast.
                    ResultSmsCodeBody body = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultSmsCodeBody.class);
                    if (body != null) {
                        // A missing status throws here and ends in the catch, which shows the
                        // generic send-error toast.
                        if (body.getStatus().equals("ok")) {
                            // The countdown starts only on "ok", so a failed send leaves the
                            // button enabled.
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
            public void onError(Throwable e) {
                view.showToast(ResUtils.getString(ResUtils.getResId("verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void bindPhone(AccountInfo accountInfo) {
        String phoneNum = view.getPhoneNum();
        String verificationCode = view.getVerificationCode();
        // The checks run in order and show only the first problem: empty number, then invalid
        // number, then empty code.
        if (TextUtils.isEmpty(phoneNum)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_phone_number", "string")));
        } else if (!ResUtils.isValidPhone(phoneNum)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_correct_phone_number", "string")));
        } else if (TextUtils.isEmpty(verificationCode)) {
            view.showToast(ResUtils.getString(ResUtils.getResId("please_enter_verification_code", "string")));
        } else {
            // accountInfo must not be null, because its uid and token are read here.
            model.bindPhone(accountInfo.getUid(), accountInfo.getToken(), phoneNum, verificationCode, new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        // The answer carries only status and errmsg.
                        JSONObject result = new JSONObject(GzipCodec.readResponseBody(responseBody));
                        // optString gives "" for a missing key, so a missing status counts as a
                        // failure and an empty errmsg is shown.
                        if ("ok".equals(result.optString("status"))) {
                            view.showToast(ResUtils.getString(ResUtils.getResId("bind_phone_succcess", "string")));
                            // Moves on only after the success toast. Real name or the end of the
                            // login follows.
                            view.onBindSuccess();
                        } else {
                            Logger.logLong(result.optString("errmsg"));
                            view.showToast(result.optString("errmsg"));
                        }
                    } catch (Exception e) {
                        // Answers that cannot be unzipped or parsed as JSON end here.
                        e.printStackTrace();
                        view.showToast(ResUtils.getString(ResUtils.getResId("bind_phone_faild", "string")));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    view.showToast(ResUtils.getString(ResUtils.getResId("bind_phone_faild", "string")));
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
