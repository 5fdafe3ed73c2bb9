package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

/**
 * 通过手机短信验证码重置密码
 */
public interface RecoverPwdContract {

    interface LoginView extends BaseView<Object> {
        void goBack();

        void showToast(String msg);

        //重置成功后展示找回的账号和新密码
        void showRecoveredAccount(String account, String password);

        void startCountDown();

        String getVerificationCode();

        String getPhoneNum();

        /**
         * The plain password from the input. It must be encrypted before it is passed to resetPwd.
         */
        String getPassword();
    }

    interface LoginPresenter extends BasePresenter {
        void sendVerificationCode();

        /**
         * Reads the number, code and password from the view.
         */
        void submit();
    }

    interface LoginRepository {
        void sendCode(String phoneNum, Observer<ResponseBody> callback);

        //密码为 CryptoUtils.encrypt 后的值
        void resetPwd(String phoneNum, String verificationCode, String password, Observer<ResponseBody> callback);
    }
}
