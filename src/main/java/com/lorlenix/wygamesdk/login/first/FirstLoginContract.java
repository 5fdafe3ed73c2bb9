package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * 首次登录页：选择登录方式
 */
public interface FirstLoginContract {

    interface View extends BaseView<Object> {
        void openVisitorRegister(String uid, String token);

        void openAccountLogin(boolean isLoginView);

        void openVisitorRegisterWithCode(String code);

        void openVisitorRegisterWithLastAccount();

        void openPhoneLogin();
    }

    interface Presenter extends BasePresenter {
        void onGuestLoginClicked();

        void onWxLoginCode(String code);

        void onVisitorLoginSuccess(String uid, String token);

        void onPhoneLoginClicked();

        void onAccountLoginClicked();

        //本机保存的账号，最早登录的在前
        List<AccountInfo> loadAccounts();
    }

    /**
     * The accounts saved on this device.
     */
    interface AccountSource {
        /**
         * Oldest login first, newest last. LoginModel relies on this order when it takes the last
         * entry as the current account.
         */
        List<AccountInfo> getAccounts();
    }
}
