package com.lorlenix.wygamesdk.login;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

/**
 * The login dialog: which page it shows for an open type, and the token auto-login.
 */
public interface LoginContract {

    interface LoginViewContract extends BaseView<Object> {
        void showFirstLogin();

        void showSwitchAccount(AccountInfo currentAccount);

        /**
         * actionType is the action string from the login answer, for example
         * "mobile_must&real_name".
         */
        void showAskBindPhone(AccountInfo currentAccount, String actionType);

        void showRealName(AccountInfo currentAccount, boolean isForced);

        void showToast(String msg);

        void notifyLoginResult(boolean loginSuccess, AccountInfo currentAccount, String errorMsg);

        //延时后用 token 自动登录
        void delayLogin();

        void showChangePwd();

        void showBindPhone();

        void dismissLoading();
    }

    interface LoginPresenterContract extends BasePresenter {
        /**
         * Auto-login with the saved token, going through LoginModelContract.login.
         */
        void checkToken();

        void onRealNameChecked(String isNeedRealName);

        void onSwitchAccount();

        void onChangePwd();

        void onBindPhone();
    }

    interface LoginModelContract {
        //保存登录成功的账号
        void saveAccount(AccountInfo accountInfo);

        /**
         * For the token check the token comes from GameConfig.token, not from these arguments. It
         * must be set before the call.
         */
        void login(String account, String pwd, String loginType, Observer<ResponseBody> callback);

        //最近一次登录的账号
        AccountInfo getCheckedAccount();

        //本机没有保存过账号
        boolean isFirstLogin();
    }
}
