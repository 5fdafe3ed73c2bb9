/*
 * Declares the three roles of the visitor login screen. The view shows the generated account and
 * password, reports results and opens follow-up screens. The presenter starts a visitor, wx-code
 * or saved-account login. The model sends those requests to an Observer of the raw ResponseBody
 * and stores accounts. VisitorView extends BaseView<Object>, so setPresenter receives an untyped
 * presenter that each implementation has to cast.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;

import okhttp3.ResponseBody;

public interface VisitorContract {

    interface VisitorView extends BaseView<Object> {
        void showAccount(String account);

        void showPassword(String password);

        void showToast(String msg);

        /**
         * In the fragment this only hides the loading indicator, leaving the screen ready for
         * another attempt.
         */
        void retryLogin();

        /**
         * 登录成功
         */
        void onLoginSuccess(AccountInfo accountInfo, ResultLoginBody loginBody);

        /**
         * Receives the whole reply, because its actions decide which follow-up screen opens next.
         */
        void navigateAfterLogin(AccountInfo accountInfo, ResultLoginBody loginBody);

        /**
         * result tells whether the login succeeded; accountInfo and desc are passed on to the
         * SDK's login callback.
         */
        void checkPrivacyAndNext(boolean result, AccountInfo accountInfo, String desc);

        //切换登录账号
        void openSwitchAccount(AccountInfo accountInfo);
    }

    interface VisitorPresenter extends BasePresenter {

        void visitorLogin();

        /**
         * 使用游客账号登录
         */
        void loginWithAccount(AccountInfo accountInfo);

        void wxLogin(String code);
    }

    interface VisitorModel {
        /**
         * 试玩账号登录
         */
        void requestVisitorLogin(Observer<ResponseBody> callback);

        /**
         * code is the wx authorisation code; it travels in its own slot of the login request.
         */
        void requestWxLogin(String code, Observer<ResponseBody> callback);

        //更新已保存账号的 token
        void saveAccount(@NonNull String uid, @NonNull String token);

        /**
         * 使用token的登录方式
         */
        void loginWithToken(String uid,String token, String account, Observer<ResponseBody> callback);

        /**
         * 保存登录用户信息（账号密码）
         */
        void saveUserInfo(@NonNull String uid, @NonNull String token, @NonNull String account,
                          @NonNull String pwd,
                          @NonNull String phone, @NonNull String loginType);
    }
}
