/*
 * Shows one screen that switches between account login and registration and serves as the view for
 * the account presenter. isLoginView, read from the arguments in onCreate, picks the mode that
 * onActivityCreated applies; the register link and Back switch modes at runtime. Submitting runs
 * the presenter's validation, which calls onLoginStart; that shows loading and posts a delayed
 * task calling requestAccount with the current mode. Results come back through openBindPhone,
 * openRealName, handleLoginResult or hideLoggingIn, which either add a fragment to content_fl or
 * hand the result to CommonSdk.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModel;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenter;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

/**
 * 帐号登录注册界面
 *
 */
public class WyAccountRegisterOrLoginFragment extends BaseFragment implements View.OnClickListener, WyAccountContract.WyAccountView {
    private TextView userAgreementTv, registerAccountTv, registerHintTv, noAccountTv, forgetPwdTv, titleTv;
    private EditText accountEt, pwdEt;
    private ImageView dropDownIv, passwordToggleIv;
    private LinearLayout accountLl;
    private Button registerOrLoginBtn;
    private WyAccountContract.WyAccountPresenter presenter;
    /**
     * True for login, false for register; also passed to requestAccount when the delayed task
     * runs.
     */
    private boolean isLoginView;
    // 从登陆回到注册时，是否切换到登陆界面
    private boolean isShowLoginView;
    private LoggingInDialog loadingDialog;
    /**
     * Built on the first drop-down click and reused afterwards.
     */
    private PopupWindow accountPopup;
    private RecyclerView accountRecyclerView;
    private AccountAdapter accountAdapter;
    /**
     * Account name from the arguments; in login mode it replaces the newest saved account in the
     * field.
     */
    private String wkAccount;
    private LinearLayout rootLayout;
    private ImageView gameIv;
    // 密码显示或隐藏
    private boolean isShowPwd;

    /**
     * Views are found by resource name through ResUtils; this must run before any mode switch,
     * since those methods use these fields.
     */
    private void bindViews(View view) {
        titleTv = view.findViewById(ResUtils.getResId("title_tv", "id"));
        userAgreementTv = view.findViewById(ResUtils.getResId("wy_register_hint_user_agreement_tv", "id"));
        registerAccountTv = view.findViewById(ResUtils.getResId("register_account_tv", "id"));
        registerHintTv = view.findViewById(ResUtils.getResId("wy_register_hint_tv", "id"));
        noAccountTv = view.findViewById(ResUtils.getResId("no_account_tv", "id"));
        forgetPwdTv = view.findViewById(ResUtils.getResId("forget_pwd_tv", "id"));
        registerOrLoginBtn = view.findViewById(ResUtils.getResId("register_or_login_btn", "id"));
        accountEt = view.findViewById(ResUtils.getResId("wk_account_et", "id"));
        pwdEt = view.findViewById(ResUtils.getResId("pwd_et", "id"));
        MarqueTextView.hideSoftInputOnFocusLoss(pwdEt);
        dropDownIv = view.findViewById(ResUtils.getResId("drop_down_iv", "id"));
        passwordToggleIv = view.findViewById(ResUtils.getResId("iv_psd_un_look", "id"));
        accountLl = view.findViewById(ResUtils.getResId("account_ll", "id"));
        rootLayout = view.findViewById(ResUtils.getResId("fragment_wk_account_register_or_login_ly", "id"));
        gameIv = view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        // This fragment handles clicks for these six views; onClick tells them apart by id.
        userAgreementTv.setOnClickListener(this);
        registerAccountTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        registerOrLoginBtn.setOnClickListener(this);
        dropDownIv.setOnClickListener(this);
        passwordToggleIv.setOnClickListener(this);
        //设置背景色等样式
        ViewUtils.applyNormalStyle(rootLayout);
        ViewUtils.adaptView(registerOrLoginBtn);
        ViewUtils.adaptView(userAgreementTv);
        ViewUtils.adaptView(registerAccountTv);
        ViewUtils.adaptView(forgetPwdTv);
        ViewUtils.applyNormalStyle(registerHintTv);
        ViewUtils.applyNormalStyle(noAccountTv);
    }

    /**
     * 创建帐号注册界面的实例
     *
     * @return 帐号注册界面的实例
     */
    public static WyAccountRegisterOrLoginFragment newInstance() {
        // No arguments are set here, so unless the caller adds them, isLoginView stays false and
        // the screen opens in register mode.
        return new WyAccountRegisterOrLoginFragment();
    }

    private void switchToRegister() {
        isLoginView = false;
        // Records that the screen left login mode, so Back returns to login instead of leaving.
        isShowLoginView = true;
        showRegisterMode();
    }

    private void switchToLogin() {
        isLoginView = true;
        // Both fields are cleared; the account field may be refilled below from the saved list.
        accountEt.setText("");
        pwdEt.setText("");
        // 是否隐藏游戏方注册功能
        if (GameConfig.hideRegister) {
            noAccountTv.setVisibility(View.GONE);
            registerAccountTv.setVisibility(View.GONE);
        } else {
            noAccountTv.setVisibility(View.VISIBLE);
            registerAccountTv.setVisibility(View.VISIBLE);
        }
        forgetPwdTv.setVisibility(View.VISIBLE);
        registerHintTv.setVisibility(View.GONE);
        userAgreementTv.setVisibility(View.GONE);
        // Passes a resource id, so the TextView overload loads the string.
        registerOrLoginBtn.setText(ResUtils.getResId("login", "string"));
        // The saved account names of account logins, newest first
        GameConfig.accountList.clear();
        for (AccountInfo saved : new FirstLoginModel().getAccounts()) {
            if (ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")).equals(saved.getLoginType())) {
                GameConfig.accountList.add(0, saved.getAccount());
            }
        }
        // With no saved accounts the field stays empty and the drop-down icon keeps its current
        // visibility.
        if (GameConfig.accountList != null) {
            if (GameConfig.accountList.size() > 0) {
                dropDownIv.setVisibility(View.VISIBLE);
                accountEt.setText(GameConfig.accountList.get(0));
            }
        }
    }

    /**
     * Hides the login-only controls and the drop-down icon, and shows the register hint and
     * agreement link.
     */
    private void showRegisterMode() {
        accountEt.setText("");
        pwdEt.setText("");
        noAccountTv.setVisibility(View.GONE);
        registerAccountTv.setVisibility(View.GONE);
        forgetPwdTv.setVisibility(View.GONE);
        registerHintTv.setVisibility(View.VISIBLE);
        userAgreementTv.setVisibility(View.VISIBLE);
        registerOrLoginBtn.setText(ResUtils.getResId("register", "string"));
        dropDownIv.setVisibility(View.GONE);
    }

    /**
     * 打开忘记密码界面
     */
    private void openRecoverPwd() {
        RecoverPwdFragment recoverPwdFragment = RecoverPwdFragment.newInstance();
        RecoverPwdModel recoverPwdModel = new RecoverPwdModel();
        // The presenter is not stored; building it with this fragment and model is the only step
        // before the fragment is added.
        new RecoverPwdPresenter(recoverPwdFragment, recoverPwdModel);
        FragmentUtils.addFragment(getFragmentManager(), recoverPwdFragment, ResUtils.getResId("content_fl", "id"));
    }

    /**
     * 打开忘记密码界面
     */
    private void openForgetPwd() {
        ForgetPwdFragment forgetPwdFragment = ForgetPwdFragment.newInstance();
        // Request code 1 matches the case handled in onActivityResult, which reads
        // key_is_login_view from the result.
        forgetPwdFragment.setTargetFragment(this, 1);
        FragmentUtils.addFragment(getFragmentManager(), forgetPwdFragment, ResUtils.getResId("content_fl", "id"));
    }

    /**
     * 向服务器提交请求
     */
    private void submit() {
        presenter.validateAndSubmit();
    }

    /**
     * 点击下拉图标，下拉和收起帐号历史记录的弹出列表
     */
    private void toggleAccountDropDown() {
        // The first click builds and shows the popup; later clicks toggle the same instance.
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                accountPopup.showAsDropDown(accountLl, 0, (int) ResUtils.getDimension(ResUtils.getResId("popup_window_drop_distance", "dimen")));
            }
        } else {
            showAccountPopup();
        }
    }

    /**
     * 显示下拉的帐号历史记录
     */
    private void showAccountPopup() {
        // 实例化账号历史Adapter
        accountAdapter = new AccountAdapter(GameConfig.accountList, new AccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes GameConfig.accountList, the same list the adapter shows, as
                // rebuilt by switchToLogin.
                accountEt.setText(GameConfig.accountList.get(position));
                dismissAccountPopup();
            }
        });
        accountRecyclerView = new RecyclerView(ResUtils.getContext());
        accountRecyclerView.setBackgroundResource(ResUtils.getResId("wy_shape_popup_window", "drawable"));
        accountRecyclerView.setPadding((int) ResUtils.getDimension(ResUtils.getResId("rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("rv_padding", "dimen")));
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(ResUtils.getContext()));
        accountRecyclerView.setAdapter(accountAdapter);
        accountRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(LinearLayoutManager.VERTICAL);
        recyclerViewDivider.setSize(1);
        recyclerViewDivider.setColor(0xffdddddd);
        accountRecyclerView.addItemDecoration(recyclerViewDivider);
        // The width comes from the right_common_width dimension and the height wraps the list.
        accountPopup = new PopupWindow(accountRecyclerView, (int) ResUtils.getDimension(ResUtils.getResId("right_common_width", "dimen")), RecyclerView.LayoutParams.WRAP_CONTENT);
        accountPopup.showAsDropDown(accountLl, 0, (int) ResUtils.getDimension(ResUtils.getResId("popup_window_drop_distance", "dimen")));
    }

    /**
     * 取消显示下拉的帐号历史记录
     */
    private void dismissAccountPopup() {
        // Does nothing when the popup was never built or is already hidden.
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
        }
    }

    /**
     * 点击用户协议
     */
    private void onAgreementClicked() {
        openUserAgreement();
    }

    /**
     * 打开用户协议界面
     */
    private void openUserAgreement() {
        UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
        FragmentUtils.addFragment(getFragmentManager(), userAgreementFragment, ResUtils.getResId("content_fl", "id"));
    }

    public void onBackPressed() {
        // Login mode leaves the screen. Register mode returns to login only if it was reached from
        // login, and otherwise leaves; for example, login, then register, then Back shows login
        // again. The popup is closed in every case.
        if (isLoginView) {
            isLoginView = false;
            goBack();
        } else {
            if (isShowLoginView) {
                isShowLoginView = false;
                switchToLogin();
            } else {
                goBack();
            }
        }
        dismissAccountPopup();
    }

    /**
     * 打开用户隐私界面
     */
    public void showUserPrivacy(AccountInfo accountInfo) {
        // Opens the agreement fragment in privacy mode with the account info only while
        // wy_user_privacy_is_show is unset; this file only reads that flag.
        boolean isShowUserPrivacy = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        if (!isShowUserPrivacy) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.addFragment(getFragmentManager(), userAgreementFragment, ResUtils.getResId("content_fl", "id"));
        }
    }

    @Override
    public void openBindPhone(AccountInfo accountInfo, String realNameAction) {
        // The action key, such as "mobile&real_name", goes into the arguments under the
        // wy_real_name_action key.
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), realNameAction);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), askBindPhoneFragment, ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void openRealName(AccountInfo accountInfo, boolean isCoerce) {
        // isCoerce goes into the arguments under the wy_is_coerce key.
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), realNameFragment, ResUtils.getResId("content_fl", "id"));
    }

    public void attachPresenter(WyAccountContract.WyAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void handleLoginResult(boolean isSuccess, AccountInfo accountInfo, String loginType) {
        // 如果没有显示过用户隐私界面，先弹出用户隐私界面
        boolean isShowUserPrivacy = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        // While the privacy flag is unset, the result is not sent to CommonSdk here; the privacy
        // screen receives the account info instead.
        if (!isShowUserPrivacy) {
            showUserPrivacy(accountInfo);
        } else {
            CommonSdk.onLoginViewResult(isSuccess, accountInfo, loginType);
        }
    }

    @Override
    public String getAccountName() {
        // Leading and trailing spaces are removed, so "  abc " is validated and sent as "abc".
        return accountEt.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed like the account, so spaces at either end of a password are never sent.
        return pwdEt.getText().toString().trim();
    }

    @Override
    public void onLoginStart() {
        // Loading appears at once, and the request goes out after delayed_login_duration ms, using
        // whatever isLoginView holds when the task runs.
        showLoading();
        handler.postDelayed(delayedLoginTask, ResUtils.getInteger(ResUtils.getResId("delayed_login_duration", "integer")));
    }

    @Override
    public void hideLoggingIn() {
        // The null check covers a dialog that was never created; the base class's loading
        // indicator is hidden either way.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        hideLoading();
    }

    public void onPopupDismissRequest() {
        dismissAccountPopup();
    }

    /**
     * The same Runnable is posted on each submit and always calls requestAccount with the current
     * mode.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.requestAccount(isLoginView);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views, so the mode methods can use them; wkAccount
        // overrides the account that switchToLogin filled in.
        if (isLoginView) {
            switchToLogin();
            if (!TextUtils.isEmpty(wkAccount)) {
                accountEt.setText(wkAccount);
            }
        } else {
            showRegisterMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from openForgetPwd is handled. The new isLoginView changes later
        // behavior such as Back and the delayed request, but does not redraw the current mode.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 从忘记密码界面返回后，更新是否显示登陆界面
                case 1:
                    if (data != null) {
                        isLoginView = data.getBooleanExtra(ResUtils.getString(ResUtils.getResId("key_is_login_view", "string")), false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name at runtime rather than being constants, so an if-else chain is
        // used instead of a switch.
        int id = v.getId();
        if (id == ResUtils.getResId("wy_register_hint_user_agreement_tv", "id")) {
            onAgreementClicked();
        } else if (id == ResUtils.getResId("register_account_tv", "id")) {
            // 是否隐藏游戏方注册功能
            if (!GameConfig.hideRegister) {
                switchToRegister();
            }
        } else if (id == ResUtils.getResId("forget_pwd_tv", "id")) {
            openRecoverPwd();
        } else if (id == ResUtils.getResId("wy_forget_pwd_contact_customer", "id")) {
            openForgetPwd();
        } else if (id == ResUtils.getResId("register_or_login_btn", "id")) {
            submit();
        } else if (id == ResUtils.getResId("drop_down_iv", "id")) {
            toggleAccountDropDown();
        } else if (id == ResUtils.getResId("iv_psd_un_look", "id")) {
            // 设置默认不显示密码，用户单击“显示密码”按钮后，允许查看输入的密码
            if (!isShowPwd) {
                // 显示密码
                passwordToggleIv.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                // 隐藏密码
                passwordToggleIv.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isShowPwd = !isShowPwd;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key_is_login_view reads as false, which means register mode; a missing
        // key_wk_account leaves wkAccount null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isLoginView = arguments.getBoolean(ResUtils.getString(ResUtils.getResId("key_is_login_view", "string")));
            wkAccount = arguments.getString(ResUtils.getString(ResUtils.getResId("key_wk_account", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_wk_account_register_or_login", "layout"), container, false);
        // Passing this as a touch listener relies on the base class implementing
        // View.OnTouchListener.
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus on every resume so it receives key events such as Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets Back continue to its normal handling after the popup is
                // closed.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        dismissAccountPopup();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setPresenter(Object obj) {
        // Unchecked cast: passing anything other than a WyAccountPresenter throws
        // ClassCastException.
        attachPresenter((WyAccountContract.WyAccountPresenter) obj);
    }
}
