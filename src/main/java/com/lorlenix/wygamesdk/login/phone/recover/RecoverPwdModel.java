package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class RecoverPwdModel implements RecoverPwdContract.LoginRepository {

    @Override
    public void sendCode(String phoneNum, Observer<ResponseBody> callback) {
        // The second argument tags the SMS as being for a password reset.
        RetrofitUtils.getInstance().getVerificationCode(RequestBodyBuilder.getInstance().smsCodeRequest(
                phoneNum, ResUtils.getString(ResUtils.getResId("verification_code_forget_pwd", "string"))), callback);
    }

    @Override
    public void resetPwd(String phoneNum, String verificationCode, String password, Observer<ResponseBody> callback) {
        // The password is passed on as given, so the caller must already have encrypted it, as the
        // contract states.
        RetrofitUtils.getInstance().recoverPwd(RequestBodyBuilder.getInstance().resetPwdRequest(
                phoneNum, verificationCode, password), callback);
    }
}
