package com.lorlenix.wygamesdk.login.wyaccount;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

/**
 * 帐号 Model/View/Presenter 接口定义
 *
 */
public interface WyAccountContract {
    /**
     * The view side of the account screen; the presenter reads input from it and reports results
     * through it.
     */
    interface WyAccountView extends BaseView<Object> {
        /**
         * 打开绑定手机号界面
         *
         * @param accountInfo 帐号信息
         */
        void openBindPhone(AccountInfo accountInfo, String action);

        /**
         * 打开提交实名信息的界面
         *
         * @param accountInfo 帐号信息
         * @param isCoerce    是否可以退出当前界面
         */
        void openRealName(AccountInfo accountInfo, boolean isCoerce);

        /**
         * 显示 Toast 信息
         *
         * @param msg 消息内容
         */
        void showToast(String msg);

        /**
         * 处理登陆结果，登陆成功用于登陆回调，注册成功用于注册后自动登陆回调
         *
         * @param isSuccess   是否成功
         * @param accountInfo 帐号信息
         * @param loginType   登陆方式
         */
        void handleLoginResult(boolean isSuccess, AccountInfo accountInfo, String loginType);

        /**
         * 获取帐号用户名
         *
         * @return 帐号用户名
         */
        String getAccountName();

        /**
         * 获取帐号密码
         *
         * @return 帐号密码
         */
        String getPassword();

        /**
         * 更新界面，表示已请求开始
         */
        void onLoginStart();

        /**
         * 隐藏登陆中弹窗
         */
        void hideLoggingIn();
    }

    /**
     * validateAndSubmit only checks the input and starts loading; the network call is made later
     * through requestAccount.
     */
    interface WyAccountPresenter extends BasePresenter {
        /**
         * 校验输入是否合法，向服务器提交注册或登陆的帐号请求
         */
        void validateAndSubmit();

        /**
         * 向服务器提交注册或登陆请求
         *
         * @param isLoginView 为 true 时请求登陆，否则请求注册
         */
        void requestAccount(boolean isLoginView);
    }

    /**
     * Network and storage operations used by the presenter; callbacks receive the raw, possibly
     * compressed, response body.
     */
    interface WyAccountModel {
        /**
         * 帐号注册
         *
         * @param account  用户名
         * @param password 密码
         * @param callback 回调
         */
        void register(String account, String password, Observer<ResponseBody> callback);

        /**
         * 上报帐号登录信息
         *
         * @param loginId       登录信息对应的 Id
         * @param account       用户名
         * @param password      密码
         * @param token         token
         * @param platform      平台名称
         * @param extraJsonData 额外信息
         */
        void reportLogin(@NonNull String loginId,
                         @NonNull String account, @NonNull String password,
                         @NonNull String token, @NonNull String platform, @NonNull String extraJsonData);

        /**
         * 帐号登陆
         *
         * @param account  用户名
         * @param password 密码
         * @param callback 回调
         */
        void login(String account, String password, Observer<ResponseBody> callback);
    }
}
