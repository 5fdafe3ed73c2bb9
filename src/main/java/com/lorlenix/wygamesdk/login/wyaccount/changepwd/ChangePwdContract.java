package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

/**
 * 修改当前登录账号的密码
 */
public interface ChangePwdContract {

    interface LoginView extends BaseView<Object> {
        void goBack();

        void showTips(String tips);

        /**
         * Raw input text. The repository expects md5 values, so these must be hashed before
         * changePwd.
         */
        String getOldPwd();

        String getNewPwd();

        void closeChangePwd();
    }

    interface LoginPresenter extends BasePresenter {
        void changePwd();
    }

    interface LoginRepository {
        //新旧密码均为 md5 后的值
        void changePwd(String oldPwd, String newPwd, Observer<ResponseBody> callback);
    }
}
