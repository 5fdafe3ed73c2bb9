/*
 * Shows login-related screens as child fragments of one shared dialog instance. show stores the
 * open type and activity, and displays the singleton. onCreate then dispatches on the open type,
 * creating a LoginModel and LoginPresenter pair whose constructor calls setPresenter. The
 * presenter calls back through the view methods here; each builds a fragment with Bundle arguments
 * and swaps it into content_fl. Delayed login posts a token check after a delay taken from a
 * resource, while a LoggingInDialog can cancel it. Results go to CommonSdk.onLoginViewResult, and
 * dismissDialog clears the singleton so the next getInstance creates a fresh dialog.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModel;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhonePresenter;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountPresenter;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdModel;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdPresenter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;

//登录对话框，按打开类型展示相应页面
public class LoginViewDialogFrame extends BaseDialogFragment implements LoginContract.LoginViewContract {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LoginViewDialogFrame instance;
    private LoginContract.LoginPresenterContract presenter;

    public static boolean autoSwitchLogin = false;

    /**
     * Created with no Looper argument, so it posts to the thread that constructed this fragment;
     * both the delayed login and the loading dialog run there.
     */
    private Handler handler = new Handler();

    //延迟登录
    public static boolean shouldDelayLogin = true; //是否延迟登录，默认为 true
    /**
     * One shared Runnable instance, so removeCallbacks in the switch-account button and in
     * onDestroy can cancel the pending token check.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.checkToken();
        }
    };
    private Activity activity;

    //加载Dialog
    private LoggingInDialog loggingDialog;

    //标示符
    private boolean isBusy = false;
    //是否展示
    public static boolean isShowing = false;
    private boolean isRegistered = false;

    /**
     * Empty until show sets it; onCreate dispatches only when it is non-empty.
     */
    private String openType = "";

    /**
     * getChildFragmentManager on platform fragments needs API 17, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void replaceFragment(Fragment fragment) {
        //替换显示的 Fragment
        //getChildFragmentManager()获取当前Fragment的子Fragment的管理对象
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ResUtils.getResId("content_fl", "id"), fragment);
        // commit runs the replacement asynchronously, so the new fragment is not attached when
        // this method returns.
        ft.commit();
    }

    /**
     * 按打开类型展示对应页面
     * @param openType 打开类型
     */
    private void dispatchOpenType(String openType) {
        // Creating the presenter assigns this.presenter through setPresenter, which must happen
        // before the switch uses it.
        LoginModel model = new LoginModel();
        new LoginPresenter(this, model);
        // openType must be a decimal integer string; values from 0 to 4 choose a screen, and any
        // other number goes to default.
        switch (Integer.valueOf(openType)) {
            case 0:
                // 登录
                presenter.start();
                break;

            case 1:
                // 切换账号
                presenter.onSwitchAccount();
                break;

            case 2:
                // 修改密码
                shouldDelayLogin = false;
                presenter.onChangePwd();
                break;

            case 3:
                // 绑定手机
                shouldDelayLogin = false;
                presenter.onBindPhone();
                break;

            case 4:
                // 实名认证
                shouldDelayLogin = false;
                presenter.onRealNameChecked(GameConfig.realNameForce);
                break;

            // An unknown type shows a parameter-error toast and reports a failed login with the
            // same message.
            default:
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
                CommonSdk.onLoginViewResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
                break;
        }
    }

    /**
     * Lazily creates the shared instance; callers use it as getInstance().show(...), because show
     * always displays the singleton.
     */
    public static LoginViewDialogFrame getInstance() {
        if (instance == null) {
            synchronized (LoginViewDialogFrame.class) {
                if (instance == null) {
                    instance = new LoginViewDialogFrame();
                }
            }
        }
        return instance;
    }

    @Override
    public void showFirstLogin() {
        FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
        FirstLoginModel model = new FirstLoginModel();
        new FirstLoginPresenter(firstLoginFragment, model);
        replaceFragment(firstLoginFragment);
    }

    /**
     * 展示登录对话框
     *
     * @param activity 显示对话框的父级 activity
     * @param openType 打开类型
     */
    public void show(Activity activity, String openType) {
        // openType is stored before showing, because onCreate reads it when the fragment is
        // created.
        this.openType = openType;
        if (activity != null) {
            this.activity = activity;
            // The open type also serves as the fragment tag, and the dialog cannot be cancelled
            // with back or an outside touch.
            instance.show(activity.getFragmentManager(), openType);
            instance.setCancelable(false);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
            //打印异常原因
            Logger.logLong("登录参数异常：activity is null.");
        }
    }

    @Override
    public void showSwitchAccount(AccountInfo currentAccount) {
        //切换到第二个页面
        SwitchLoggedinAccountFragment fragment = SwitchLoggedinAccountFragment.newInstance();
        Bundle data = new Bundle();
        // Each screen receives the account under the key read from the key_account_info string
        // resource.
        data.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), currentAccount);
        fragment.setArguments(data);
        SwitchAccountModelImpl model = new SwitchAccountModelImpl();
        new SwitchAccountPresenter(fragment, model);
        replaceFragment(fragment);
    }


    @Override
    public void showAskBindPhone(AccountInfo currentAccount, String actionType) {
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle data = new Bundle();
        data.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), currentAccount);
        // The action key from the presenter, such as mobile&real_name_must, tells the prompt what
        // comes after it; showBindPhone passes none.
        data.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), actionType);
        fragment.setArguments(data);
        replaceFragment(fragment);
    }

    @Override
    public void showRealName(AccountInfo currentAccount, boolean isForced) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle data = new Bundle();
        data.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), currentAccount);
        data.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), isForced);
        fragment.setArguments(data);
        replaceFragment(fragment);
    }

    public void setLoginPresenter(LoginContract.LoginPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void notifyLoginResult(boolean loginSuccess, AccountInfo currentAccount, String errorMsg) {
        // Passes the result straight to CommonSdk; this dialog does not dismiss itself here.
        CommonSdk.onLoginViewResult(loginSuccess, currentAccount, errorMsg);
    }

    @Override
    public void delayLogin() {
        // The delay is an integer resource in milliseconds, and it starts before the loading
        // dialog is shown.
        int delayTime = ResUtils.getInteger(ResUtils.getResId("delayed_login_duration", "integer"));
        handler.postDelayed(delayedLoginTask, delayTime);
        // "Logging in" over the dialog; its switch-account button stops the token login
        loggingDialog = new LoggingInDialog(getActivity(), new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog dialog) {
                handler.removeCallbacks(delayedLoginTask);
                presenter.onSwitchAccount();
            }
        });
        // Showing is posted, so the loading dialog appears after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loggingDialog.show();
            }
        });
    }

    @Override
    public void showChangePwd() {
        ChangePwdFragment fragment = ChangePwdFragment.newInstance();
        ChangePwdModel model = new ChangePwdModel();
        new ChangePwdPresenter(fragment, model);
        replaceFragment(fragment);
    }

    @Override
    public void showBindPhone() {
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();
        // Built from the uid, account and token in GameConfig with the current time, because this
        // path has no account from the presenter.
        AccountInfo currentAccount = new AccountInfo(GameConfig.uid, GameConfig.account, "", GameConfig.token, "", "", System.currentTimeMillis());
        Bundle data = new Bundle();
        data.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), currentAccount);
        data.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), "none");
        fragment.setArguments(data);
        BindPhoneModel model = new BindPhoneModel();
        new BindPhonePresenter(fragment, model);
        replaceFragment(fragment);
    }

    @Override
    public void dismissLoading() {
        // loggingDialog is null until delayLogin has run, so this is a no-op for the other open
        // types.
        if (loggingDialog != null) {
            if (loggingDialog.isShowing()) {
                loggingDialog.dismiss();
            }
        }
    }

    /**
     * Clearing the field lets the next getInstance build a new fragment instead of reusing the
     * dismissed one.
     */
    public void dismissDialog() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    //系统回调
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtils.getResId("TransparentTheme", "style"));
        // Dispatch happens only when show supplied a type; otherwise the dialog shows an error
        // toast and stays empty.
        if (!TextUtils.isEmpty(openType)) {
            dispatchOpenType(openType);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
            //打印异常原因
            Logger.logLong("登录参数异常：openType is null.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getResId("wy_activity_login", "layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a token check that has not run yet, so checkToken does not fire after the dialog
        // is gone.
        handler.removeCallbacks(delayedLoginTask);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any object that is not a LoginPresenterContract throws ClassCastException here.
        setLoginPresenter((LoginContract.LoginPresenterContract) presenter);
    }
}
