package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 切换账号：选择本机保存的账号登录
 */
public interface SwitchAccountContract {

    /**
     * Screen side of switching to an account saved on this device.
     */
    interface SwitchAccountViewContract extends BaseView<Object> {
        void showAskBindPhone(AccountInfo accountInfo, String action);

        void showRealName(AccountInfo accountInfo, boolean isCoerce);

        void showToast(String msg);

        /**
         * accounts come in the model's order, most recent login first.
         */
        void showAccountList(List<AccountInfo> accounts);

        void onLoginFinished(boolean isSuccess, AccountInfo accountInfo, String msg);

        void hideLoggingIn();
    }

    interface SwitchAccountPresenterContract extends BasePresenter {
        void loadAccounts();

        void loginWithAccount(AccountInfo accountInfo);

        //从本机删除账号
        void removeAccount(String uid);
    }

    interface SwitchAccountModel {
        //本机保存的账号，最近登录的在前
        List<AccountInfo> getAccounts();

        /**
         * pwd is the stored form of the saved password. The answer, or any failure, arrives
         * through callback.
         */
        void login(String account, String pwd, String loginType, Observer<ResponseBody> callback);

        void removeAccount(String uid);

        /**
         * A second save of the same uid replaces its row and makes it the newest.
         */
        void saveAccount(AccountInfo accountInfo);
    }
}
