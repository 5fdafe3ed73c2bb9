package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class BindPhoneModel {

    /**
     * The answer is read by BindPhonePresenter as a ResultSmsCodeBody.
     */
    public void requestSmsCode(String phoneNum, Observer<ResponseBody> callback) {
        // The second argument tags the SMS as being for binding a phone.
        RetrofitUtils.getInstance().getVerificationCode(RequestBodyBuilder.getInstance().smsCodeRequest(
                phoneNum, ResUtils.getString(ResUtils.getResId("verification_code_bind_phone", "string"))), callback);
    }

    /**
     * Binds the phone to the account that uid and token identify.
     */
    public void bindPhone(String uid, String token, String phoneNum, String verificationCode,
                          Observer<ResponseBody> callback) {
        // The verification code is the one sent to this number by requestSmsCode.
        RetrofitUtils.getInstance().bindPhone(RequestBodyBuilder.getInstance().bindPhoneRequest(
                uid, token, phoneNum, verificationCode), callback);
    }
}
