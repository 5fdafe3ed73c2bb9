/*
 * Runs the password-recovery screen as the view half of a presenter contract: it collects a phone
 * number, SMS code and new password, and passes the send-code and finish clicks to the bound
 * presenter. The presenter calls back into startCountDown, showToast and showRecoveredAccount.
 * startCountDown locks the code button behind a per-second timer, and showRecoveredAccount swaps
 * the input rows for the recovered account and password. A phone number passed in the arguments is
 * read in onCreate and written into the input in onActivityCreated, once the views exist. The
 * return button opens the login fragment with the recovered account.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenterImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class RecoverPwdFragment extends BaseFragment implements View.OnClickListener, RecoverPwdContract.LoginView {
    /*界面 其余view层面的变量*/
    private LinearLayout rootLayout;
    private TextView titleText;
    private EditText phoneInput;
    private Button finishButton;
    private Button returnLoginButton;
    private Button getCodeButton;
    private LinearLayout phoneNumLayout;
    private LinearLayout pwdLayout;
    private LinearLayout codeLayout;
    private EditText pwdInput;
    private ImageView pwdToggleIcon;
    private EditText codeInput;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private TextView accountText;
    private TextView passwordText;
    /*业务*/
    private String account;
    /**
     * Phone number from the fragment arguments; it stays null when there are no arguments or the
     * key is absent, and then the input is left empty.
     */
    private String phoneNum;
    /**
     * True while the password field shows plain text; onClick flips it only after it has swapped
     * the icon and the transformation method.
     */
    private boolean pwdVisible = false;
    private RecoverPwdContract.LoginPresenter presenter;
    private View splitLine;
    /**
     * Stays null until the first code request succeeds; each later startCountDown replaces it with
     * a new timer.
     */
    private CountDownTimer timer;

    /**
     * Restores the code button when the countdown ends: it re-enables the button, puts back the
     * width captured before startCountDown changed it, and restores the green selector and white
     * text. requestLayout is needed because the layout params are edited in place, and without it
     * the width change would not be applied. The label becomes the re-get text rather than the
     * first label.
     */
    private void resetGetCodeButton(int preWidth) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        params.width = preWidth;
        getCodeButton.setBackground(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.adaptView(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResUtils.getString(ResUtils.getResId("re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    /**
     * Looks up every view by resource name through ResUtils, so a name missing from the layout
     * gives a null field and a crash when a listener is attached below.
     */
    private void initViews(View container) {
        //展示入口
        rootLayout = (LinearLayout) container.findViewById(ResUtils.getResId("wy_revocer_pwd_ll", "id"));
        titleText = (TextView) container.findViewById(ResUtils.getResId("title_tv", "id"));
        phoneNumLayout = (LinearLayout) container.findViewById(ResUtils.getResId("enter_phone_num_ll", "id"));
        pwdLayout = (LinearLayout) container.findViewById(ResUtils.getResId("enter_pwd_ll", "id"));
        codeLayout = (LinearLayout) container.findViewById(ResUtils.getResId("enter_verification_code_ll", "id"));
        accountLayout = (LinearLayout) container.findViewById(ResUtils.getResId("account_ll", "id"));
        passwordLayout = (LinearLayout) container.findViewById(ResUtils.getResId("wy_password_ll", "id"));
        //输入
        pwdToggleIcon = (ImageView) container.findViewById(ResUtils.getResId("iv_psd_un_look", "id"));
        pwdInput = (EditText) container.findViewById(ResUtils.getResId("pwd_et", "id"));
        returnLoginButton = (Button) container.findViewById(ResUtils.getResId("return_login_btn", "id"));
        finishButton = (Button) container.findViewById(ResUtils.getResId("finish_btn", "id"));
        phoneInput = (EditText) container.findViewById(ResUtils.getResId("phone_num_et", "id"));
        codeInput = (EditText) container.findViewById(ResUtils.getResId("verification_code_et", "id"));
        getCodeButton = (Button) container.findViewById(ResUtils.getResId("get_verification_code_btn", "id"));
        splitLine = container.findViewById(ResUtils.getResId("split_line_view", "id"));
        //找回账号密码
        accountText = (TextView) container.findViewById(ResUtils.getResId("wy_account_tv", "id"));
        passwordText = (TextView) container.findViewById(ResUtils.getResId("wy_password_tv", "id"));
        //事件
        returnLoginButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        pwdToggleIcon.setOnClickListener(this);
        MarqueTextView.hideSoftInputOnFocusLoss(pwdInput);
        MarqueTextView.hideSoftInputOnFocusLoss(codeInput);

        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(getCodeButton);
        ViewUtils.adaptView(finishButton);
        ViewUtils.adaptView(returnLoginButton);
    }

    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    /**
     * Opens the account login screen with the login-view flag set to true and the account stored
     * by showRecoveredAccount, which is still null if no recovery has succeeded. Both argument
     * keys are themselves string resources.
     */
    private void showLoginFragment() {
        WyAccountRegisterOrLoginFragment loginFragment = WyAccountRegisterOrLoginFragment.newInstance();
        // 把取回的账号传递给登录界面
        Bundle arguments = new Bundle();
        arguments.putBoolean(ResUtils.getString(ResUtils.getResId("key_is_login_view", "string")), true);
        arguments.putString(ResUtils.getString(ResUtils.getResId("key_wk_account", "string")), account);
        loginFragment.setArguments(arguments);

        // The new presenter is built with the login fragment and a fresh model and is not kept in
        // any field here.
        WyAccountModelImpl model = new WyAccountModelImpl();
        new WyAccountPresenterImpl(loginFragment, model);
        FragmentUtils.addFragment(getFragmentManager(), loginFragment, ResUtils.getResId("content_fl", "id"));
    }

    /**
     * Pops the top back-stack entry, returning to whatever screen added this fragment.
     */
    @Override
    public void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Only stores the reference; onClick uses it, so a click before a presenter is bound fails
     * with a null reference.
     */
    public void bindPresenter(RecoverPwdContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Keeps the account for showLoginFragment, then hides the phone, password and code rows and
     * the finish button, and shows the account and password rows and the return button.
     */
    @Override
    public void showRecoveredAccount(String account, String password) {
        this.account = account;
        //ui
        finishButton.setVisibility(View.GONE);
        phoneNumLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);

        accountLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        returnLoginButton.setVisibility(View.VISIBLE);

        accountText.setText(account);
        passwordText.setText(password);
    }

    /**
     * Switches the code button to a disabled countdown and starts a timer that ticks once a
     * second. If the sms_count_down resource is 60, the timer runs for 60000 ms, and a tick with
     * 59400 ms left shows 59, since integer division drops the fraction.
     */
    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        // Read before the width is overwritten below, so onFinish can hand the original value to
        // resetGetCodeButton.
        final int preWidth = ((LinearLayout.LayoutParams) getCodeButton.getLayoutParams()).width;
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(ResUtils.getInteger(ResUtils.getResId("sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        params.width = (int) ResUtils.getDimension(ResUtils.getResId("btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // Kept so onDestroyView can cancel it once the view is gone.
        timer = new CountDownTimer(ResUtils.getInteger(ResUtils.getResId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetGetCodeButton(preWidth);
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before any countdown began.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public String getVerificationCode() {
        // All three getters trim their input, so surrounding spaces are dropped before the
        // presenter validates the values.
        return codeInput.getText().toString().trim();
    }

    @Override
    public String getPhoneNum() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Because of the trim, spaces at either end of a password are not counted in the
        // presenter's minimum-length check and are not sent.
        return pwdInput.getText().toString().trim();
    }

    /**
     * Runs after onCreateView, so phoneInput already exists when the argument number from onCreate
     * is written into it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneInput.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name on every click and compared in turn; a view matching none of
        // them is ignored.
        if (v.getId() == ResUtils.getResId("finish_btn", "id")) {
            presenter.submit();
        } else if (v.getId() == ResUtils.getResId("return_login_btn", "id")) {
            showLoginFragment();
        } else if (v.getId() == ResUtils.getResId("get_verification_code_btn", "id")) {
            presenter.sendVerificationCode();
        } else if (v.getId() == ResUtils.getResId("iv_psd_un_look", "id")) {
            // Shows plain text when the password is hidden and masks it again when it is visible;
            // the state flag is flipped last so both branches read the old value.
            if (!pwdVisible) {
                pwdToggleIcon.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdToggleIcon.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdVisible = !pwdVisible;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument key is looked up as a string resource, so it must match the key the
            // caller used.
            phoneNum = getArguments().getString(ResUtils.getString(ResUtils.getResId("key_phone_num", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getResId("wy_fragment_recover_pwd", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    /**
     * Makes the root view focusable and focused so it receives key events. For the back key only
     * the release is consumed (true); the press returns false, and other keys are not consumed.
     * getView is non-null here because onCreateView has already returned the root.
     */
    @Override
    public void onResume() {
        super.onResume();
        //拦截返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return (event.getAction() == KeyEvent.ACTION_UP);
                }

                return false;
            }
        });
    }

    /**
     * Called from the presenter's constructor; the cast throws ClassCastException if the object is
     * not a LoginPresenter.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((RecoverPwdContract.LoginPresenter) presenter);
    }
}
