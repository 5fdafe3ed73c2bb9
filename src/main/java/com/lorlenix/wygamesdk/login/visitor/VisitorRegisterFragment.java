/*
 * Shows a newly generated visitor account and password, saves a screenshot of them, and counts
 * down. It then routes on to phone binding, real-name entry or the user agreement before reporting
 * the login to CommonSdk. onActivityCreated reads the arguments and starts one of three logins on
 * the presenter, which must already be bound through setPresenter. On success, onLoginSuccess
 * keeps the reply and asks for storage permission if needed. Either path ends in startCountDown,
 * whose onFinish calls navigateAfterLogin. Each follow-up screen is added into the content_fl
 * container with the account under key_account_info.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountPresenter;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.List;

public class VisitorRegisterFragment extends BaseFragment implements VisitorContract.VisitorView {

    /**
     * Set through setPresenter and bindPresenter; onActivityCreated calls it straight away, so it
     * must be bound before the fragment reaches that point.
     */
    private VisitorContract.VisitorPresenter presenter;

    private LinearLayout rootLayout;
    private TextView accountTextView;
    private TextView passwordTextView;
    private TextView tipsTextView;
    private TextView countDownTextView;
    private ProgressBar countDownProgressBar;

    /**
     * Both are taken from the reply's user in onLoginSuccess.
     */
    private String uid;
    private String token;

    /**
     * Kept by onLoginSuccess so that onRequestPermissionsResult, which runs later, can start the
     * countdown with the same account and reply.
     */
    private ResultLoginBody loginBody;
    private AccountInfo accountInfo;
    private String wxLoginCode;
    private AccountInfo argAccountInfo;
    /**
     * Held so that onDestroyView can cancel a countdown that is still running.
     */
    private CountDownTimer timer;

    private void bindViews(View view) {

        rootLayout = (LinearLayout) view.findViewById(ResUtils.getResId("root_ll", "id"));

        accountTextView = (TextView) view.findViewById(ResUtils.getResId("account_tv", "id"));
        passwordTextView = (TextView) view.findViewById(ResUtils.getResId("pwd_tv", "id"));
        tipsTextView = (TextView) view.findViewById(ResUtils.getResId("tips_tv", "id"));
        countDownTextView = (TextView) view.findViewById(ResUtils.getResId("count_down_tv", "id"));
        countDownProgressBar = (ProgressBar) view.findViewById(ResUtils.getResId("count_down_pb", "id"));

        ViewUtils.adaptView(rootLayout);
    }

    /**
     * Filled from the visitor_login_again_* arguments in onActivityCreated.
     */
    private String visitorUid;
    private String visitorAccount;
    private String visitorPwd;
    private String visitorLoginType;
    public static VisitorRegisterFragment newInstance() {
        return new VisitorRegisterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_visitor_register",
                "layout"), container, false);
        view.setOnTouchListener(this);
        bindViews(view);

        return view;
    }

    private void saveScreenshot() {
        // The tip is hidden before the capture so it is not in the image; it shows again with the
        // saved message only if saving succeeds.
        tipsTextView.setVisibility(View.GONE);//影藏提示
        // The drawing cache is switched on just for the capture and switched off right after the
        // bitmap is made.
        rootLayout.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(rootLayout.getDrawingCache());
        rootLayout.setDrawingCacheEnabled(false);
        if (ImageUtils.saveScreenshot(screenshot)) {
            tipsTextView.setVisibility(View.VISIBLE);//显示提示
            tipsTextView.setText(ResUtils.getString(
                    ResUtils.getResId("capture_saved", "string")));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button is hidden, and onResume also swallows the back key, so the user cannot
        // leave this screen.
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            wxLoginCode = bundle.getString("wx_login_code");
            argAccountInfo = bundle.getParcelable(
                    ResUtils.getString(ResUtils.getResId("key_account_info", "string")));
            visitorUid = bundle.getString("visitor_login_again_uid");
            visitorAccount = bundle.getString("visitor_login_again_account");
            visitorPwd = bundle.getString("visitor_login_again_pwd");
            visitorLoginType = bundle.getString("visitor_login_again_type");
            // Precedence: a WeChat code comes first, then a saved visitor account to log in again
            // automatically, and otherwise a new visitor login.
            if (!TextUtils.isEmpty(wxLoginCode)) {
                // For wx and repeat logins the account panel is hidden; only a fresh visitor login
                // shows it.
                rootLayout.setVisibility(View.GONE);
                presenter.wxLogin(wxLoginCode);
            } else if (argAccountInfo != null && argAccountInfo.getLoginType().equals(
                    ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")))) {
                //试玩账号自动登录
                rootLayout.setVisibility(View.GONE);
                presenter.loginWithAccount(argAccountInfo);
            } else {
                presenter.visitorLogin();
            }
        } else {
            // With no arguments, the fragment always starts a fresh visitor login.
            presenter.visitorLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 matches the storage request in onLoginSuccess. An empty
                // grantResults (a cancelled request) counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If permission is granted, the screenshot is taken; if it is denied, the tip
                    // text changes instead. In both cases the countdown starts afterwards with the
                    // fields kept by onLoginSuccess.
                    saveScreenshot();
                } else {
                    //权限不足，无法保存仅显示用户名和密码
                    tipsTextView.setText(ResUtils.getResId(
                            "insufficient_permissions", "string"));
                }
                //开始进入游戏
                startCountDown(accountInfo, loginBody);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view has to take focus in touch mode for the key listener below to receive key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on key up, so it does nothing; the down event and every other
                // key pass through.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    return KeyEvent.KEYCODE_BACK == keyCode;
                }
                return false;
            }
        });
    }

    /**
     * 切换登录
     */
    @Override
    public void openSwitchAccount(AccountInfo accountInfo){
        // The presenter built below binds itself to the dialog in its constructor, so no reference
        // to it is kept here.
        SwitchLoggedinAccountFragment loggedInStatusDialog = SwitchLoggedinAccountFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
        loggedInStatusDialog.setArguments(bundle);
        SwitchAccountModelImpl loggedInStatusModel = new SwitchAccountModelImpl();
        new SwitchAccountPresenter(loggedInStatusDialog, loggedInStatusModel);
        FragmentUtils.addFragment(getFragmentManager(), loggedInStatusDialog,
                ResUtils.getResId("content_fl", "id"));
    }

    /**
     * 登录成功
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onLoginSuccess(AccountInfo accountInfo, ResultLoginBody loginBody) {
        this.loginBody = loginBody;
        this.accountInfo = accountInfo;
        uid = loginBody.getUser().getId();
        token = loginBody.getUser().getToken();
        // Without storage permission the screenshot waits for the request, and the reply under
        // request code 1 starts the countdown later; with permission both happen at once.
        if (ActivityCompat.checkSelfPermission(ResUtils.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used, so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            saveScreenshot();
            startCountDown(accountInfo,loginBody);
        }
    }

    /**
     * 打开绑定手机号提示界面
     */
    public void openBindPhone(AccountInfo accountInfo,String type){
        // type is the action key, e.g. mobile&real_name, and it is stored under
        // wy_real_name_action for the binding screen.
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), type);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    /**
     * 打开绑定真实姓名界面
     */
    public void openRealName(AccountInfo accountInfo,boolean isCoerce){
        // navigateAfterLogin passes isCoerce as true for the real_name_must keys and false for
        // plain real_name.
        RealNameFragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment,
                ResUtils.getResId("content_fl", "id"));
    }

    public void bindPresenter(VisitorContract.VisitorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccount(String account) {
        ViewUtils.adaptView(accountTextView);
        accountTextView.setText(account);
    }

    /**
     * 查看用户协议
     */
    @Override
    public void checkPrivacyAndNext(boolean result, AccountInfo accountInfo, String desc) {
        // A success waits for the agreement screen, which is shown once; a failure reports back to
        // the SDK caller at once.
        if (result && !SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            openUserAgreement(accountInfo);
        } else {
            CommonSdk.onLoginViewResult(result, accountInfo, desc);
        }
    }

    /**
     * 打开用户协议页面
     */
    public void openUserAgreement(AccountInfo accountInfo) {
        // The shown flag is checked again here, so a call after the agreement has already been
        // shown adds nothing.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            //用户协议
            UserAgreementFragment fragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);
            fragment.setArguments(bundle);
            FragmentUtils.addFragment(getFragmentManager(), fragment,
                    ResUtils.getResId("content_fl", "id"));
        }
    }

    /**
     * 打开下一步，如绑定手机号，实名认证
     */
    @Override
    public void navigateAfterLogin(AccountInfo accountInfo, ResultLoginBody loginBody) {
        //是否订阅
        List<ResulLoginActions> actions = loginBody.getActions();
        // Builds the same action key as SwitchAccountPresenter.handleLoginBody and routes it the
        // same way, with the agreement check in place of a finished login. Example: a single
        // real_name action with force 1 gives real_name_must and opens the real-name screen as
        // mandatory.
        String mobile = "", realname = "", actionKey = "";
        boolean isSubscribe = false;
        // The last action of each type wins; subscribe only sets the flag and never enters the
        // key.
        if(actions != null && actions.size() > 0){
            for (ResulLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if(action.getType().equals("mobile")){//手机
                    mobile = "mobile";
                    // Only a force of exactly "1" makes the step mandatory.
                    if (action.getForce().equals("1")) {
                        mobile = "mobile_must";
                    }
                }else if(action.getType().equals("real_name")){//实名
                    realname = "real_name";
                    if (action.getForce().equals("1")) {
                        realname = "real_name_must";
                    }
                }
            }
            // When both steps are present they are joined with &, e.g. mobile&real_name_must; when
            // only one is present it is used alone.
            if(!mobile.equals("") && !realname.equals("")){
                actionKey = mobile+"&"+realname;
            }else if(mobile.equals("") && realname.equals("")){
                actionKey = "";
            }else{
                actionKey = mobile+realname;
            }
        }
        // Written after every login, so a reply without subscribe resets the shared flag to false.
        GameConfig.isSubscribe = isSubscribe;
        if(!actionKey.equals("")){
            switch (actionKey){
                case "mobile_must": {//强制绑定手机号码
                    //不可取消
                    openBindPhone(accountInfo,"mobile_must");
                }break;
                case "mobile"://可取消手机
                    // The skippable phone prompt is held back for one day (86,400,000 ms) from
                    // key_no_remind_again_time once the user has asked not to be reminded. Within
                    // that day the login goes on to the agreement check; otherwise binding opens.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(
                            ResUtils.getResId("key_no_remind_again", "string")),
                            false)) {
                        //时间判断
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
                            openBindPhone(accountInfo,"mobile");
                        } else {
                            checkPrivacyAndNext(true, accountInfo, "");
                        }
                    } else {
                        openBindPhone(accountInfo,"mobile");
                    }
                    break;
                case "real_name_must": //强制实名
                {
                    openRealName(accountInfo,true);
                }
                break;
                case "real_name": //可取消实名
                {
                    openRealName(accountInfo,false);
                }
                break;
                case "mobile_must&real_name_must": //强制手机、实名
                {
                    // When phone binding is mandatory, the binding screen receives the full key,
                    // including the real-name part.
                    openBindPhone(accountInfo,"mobile_must&real_name_must");
                }
                break;
                case "mobile_must&real_name"://强制手机、可取消实名
                {
                    openBindPhone(accountInfo,"mobile_must&real_name");
                }
                break;
                case "mobile&real_name"://可取消手机、可取消实名
                {
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(
                            ResUtils.getResId("key_no_remind_again", "string")),
                            false)) {
                        //时间判断
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
                            openBindPhone(accountInfo,"mobile&real_name");
                        } else {
                            // Within the quiet day only the phone step is dropped; the optional
                            // real-name step still opens.
                            openRealName(accountInfo,false);
                        }
                    } else {
                        openBindPhone(accountInfo,"mobile&real_name");
                    }
                }
                break;
                case "mobile&real_name_must"://可取消手机、强制实名
                {
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(
                            ResUtils.getResId("key_no_remind_again", "string")),
                            false)) {
                        //时间判断
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
                            openBindPhone(accountInfo,"mobile&real_name_must");
                        } else {
                            // Within the quiet day the phone step is dropped, but the real-name
                            // step still opens as mandatory.
                            openRealName(accountInfo,true);
                        }
                    } else {
                        openBindPhone(accountInfo,"mobile&real_name_must");
                    }
                }
                break;
                default: {
                    checkPrivacyAndNext(true, accountInfo, "");
                }
            }
        }else{
            // When there are no actions, or only subscribe, the login goes straight to the
            // agreement check.
            checkPrivacyAndNext(true, accountInfo, "");
        }
    }

    @Override
    public void showPassword(String password) {
        ViewUtils.adaptView(passwordTextView);
        passwordTextView.setText(password);
    }

    /**
     * 进入游戏倒计时
     */
    public void startCountDown(AccountInfo accountInfo, ResultLoginBody loginBody) {
        // The progress bar appears only once the countdown begins.
        countDownProgressBar.setVisibility(View.VISIBLE);
        // The total length is the visitor_count_down integer resource in seconds, ticking once a
        // second; a value of 5 gives a 5000 ms timer, and each tick shows the remaining whole
        // seconds from integer division of millisUntilFinished.
        timer = new CountDownTimer(ResUtils
                .getInteger(ResUtils.getResId("visitor_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTextView.setText(ResUtils.getContext().getString(
                        ResUtils.getResId("entering_game", "string"),
                        millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // Once the countdown ends, the post-login routing runs; onDestroyView cancels the
                // timer if the fragment goes away first.
                navigateAfterLogin(accountInfo, loginBody);
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer stays null if the login never succeeded, because only startCountDown creates it.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void retryLogin() {
        hideLoading();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Passing anything other than a VisitorPresenter here throws ClassCastException.
        bindPresenter((VisitorContract.VisitorPresenter) presenter);
    }

}
