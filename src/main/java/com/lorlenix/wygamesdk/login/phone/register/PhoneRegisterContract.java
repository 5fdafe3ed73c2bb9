package com.lorlenix.wygamesdk.login.phone.register;

import com.lorlenix.wygamesdk.base.BaseView;

/**
 * 验证码登录：向传入的手机号发送验证码并登录
 */
public interface PhoneRegisterContract {

    interface RegisterView extends BaseView<Object> {
    }

    /**
     * Not a BasePresenter, unlike the other presenters here.
     */
    interface RegisterPresenter {
        void resendCode(String phoneNum);

        void sendCode(String phoneNum);

        void login();
    }
}
