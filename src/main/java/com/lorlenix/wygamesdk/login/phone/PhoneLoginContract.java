/*
 * Defines the three roles of the phone-number and SMS-code login screen: the View reads the two
 * input fields and shows outcomes, the Presenter reacts to the two buttons, and the Model sends
 * the SMS-code and login requests and stores the logged-in account. The Presenter drives both of
 * the others, and replies reach it through Observer callbacks.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

public interface PhoneLoginContract {
    interface View extends BaseView<Presenter> {
        void showToast(String message);

        /**
         * eventType is passed on with the result; the presenter shown here always passes an empty
         * string.
         */
        void showLoginResult(boolean isLogin, AccountInfo accountInfo, String eventType);

        void showRealName(AccountInfo accountInfo, boolean mustRealName);

        /**
         * action carries the combined action string that handleLoginActions builds.
         */
        void showAskBindPhone(AccountInfo accountInfo, String action);

        void showWarning(String message);

        String getPhoneNum();

        String getVerificationCode();

        void startCountDown();
    }

    interface Presenter extends BasePresenter {
        void login();

        void requestVerificationCode();
    }

    interface Model {
        void requestSmsCode(String userAccount, Observer<ResponseBody> httpCallback);

        void loginByPhone(String phoneNum, String verificationCode,
                          Observer<ResponseBody> httpCallback);

        void reportLoginInfo(@NonNull String userId, @NonNull String userName,
                             @NonNull String password, @NonNull String token, @NonNull String loginType,
                             @NonNull String phoneNum);
    }
}
