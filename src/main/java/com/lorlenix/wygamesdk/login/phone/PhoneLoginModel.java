/*
 * Turns the presenter's phone login calls into requests built by RequestBodyBuilder and sent
 * through RetrofitUtils, with each reply handed to the caller's Observer. It also writes a
 * successful login to AccountDatabase. It holds no state, so one instance can serve any number of
 * calls.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class PhoneLoginModel implements PhoneLoginContract.Model {
    @Override
    public void requestSmsCode(String phoneNum, Observer<ResponseBody> httpCallback) {
        String requestBody = RequestBodyBuilder.getInstance().smsCodeRequest
                (phoneNum, ResUtils.getString(ResUtils.getResId("verification_code_login", "string")));
        RetrofitUtils.getInstance().getVerificationCode(requestBody, httpCallback);
    }

    @Override
    public void loginByPhone(String phoneNum, String verificationCode,
                             Observer<ResponseBody> httpCallback) {
        String requestBody = RequestBodyBuilder.getInstance()
                .loginRequest("", "", "", "",
                        ResUtils.getString(ResUtils.getResId("login_type_phone_verification_code", "string")),
                        "", phoneNum, verificationCode, "", null);
        RetrofitUtils.getInstance().login(requestBody,
                ResUtils.getString(ResUtils.getResId("login_type_phone_verification_code", "string")),
                httpCallback);
    }

    @Override
    public void reportLoginInfo(@NonNull String userId, @NonNull String userName,
                                @NonNull String password, @NonNull String token, @NonNull String loginType,
                                @NonNull String phoneNum) {
        AccountDatabase.saveAccount(userId, userName, password, token, loginType, phoneNum);
    }
}
