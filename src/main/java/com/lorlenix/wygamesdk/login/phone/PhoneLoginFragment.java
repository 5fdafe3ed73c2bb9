/*
 * Shows the phone login form and carries out the presenter's display requests. It reads the
 * trimmed phone number and code, runs the resend countdown on the code button, and opens the user
 * agreement, real-name or bind-phone screen in the content_fl container. The two buttons forward
 * clicks to the presenter, which must be set through setPresenter before either is pressed. A
 * phone number passed in the arguments is read in onCreate and filled into the field in
 * onActivityCreated, once initViews has found it.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener,
        PhoneLoginContract.View {

    private EditText phoneNumEt;
    private EditText verificationCodeEt;
    private PhoneLoginContract.Presenter presenter;
    private Button getCodeButton;
    private LinearLayout rootLayout;
    private Button loginButton;
    private View splitLineView;
    /**
     * Set by startCountDown and null until the first code is sent.
     */
    private CountDownTimer timer;

    /**
     * Phone number from the fragment arguments, kept until the input field exists.
     */
    private String phoneNum;

    /**
     * Views are looked up by resource name through ResUtils rather than by generated ids, so the
     * names here must match the layout.
     */
    private void initViews(View view) {
        phoneNumEt = view.findViewById(ResUtils.getResId("phone_num_et", "id"));
        verificationCodeEt = view.findViewById(ResUtils.getResId("verification_code_et", "id"));
        loginButton = view.findViewById(ResUtils.getResId("login_btn", "id"));
        rootLayout = view.findViewById(ResUtils.getResId("fragment_phone_login_ly", "id"));
        getCodeButton = view.findViewById(ResUtils.getResId("get_verification_code_btn", "id"));
        splitLineView = view.findViewById(ResUtils.getResId("split_line_view", "id"));

        MarqueTextView.hideSoftInputOnFocusLoss(verificationCodeEt);

        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(getCodeButton);
        ViewUtils.adaptView(loginButton);
    }

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    @Override
    public void setPresenter(PhoneLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void showWarning(String message) {
        ToastUtils.show(message);
    }

    @Override
    public String getPhoneNum() {
        // Trimmed, so a number typed with surrounding spaces still passes the presenter's checks,
        // and an all-space entry counts as empty.
        return phoneNumEt.getText().toString().trim();
    }

    @Override
    public String getVerificationCode() {
        return verificationCodeEt.getText().toString().trim();
    }

    @Override
    public void startCountDown() {
        splitLineView.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        // Shows the full count in seconds until the timer's ticks take over.
        getCodeButton.setText(ResUtils.getInteger(
                ResUtils.getResId("sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Captured before the button is widened, so onFinish can put the width back through
        // restoreGetCodeButton.
        final int originalWidth = layoutParams.width;
        layoutParams.width = (int) ResUtils.getDimension(
                ResUtils.getResId("btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // The resource value is in seconds, so it is multiplied to milliseconds; 60 gives a 60000
        // ms run with 1000 ms ticks. Kept so onDestroyView can cancel it once the view is gone.
        timer = new CountDownTimer(ResUtils.getInteger
                (ResUtils.getResId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59,600 ms left shows as 59.
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                restoreGetCodeButton(originalWidth);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reverses everything startCountDown changed: the enabled state, width, colours, text and
     * split line. The label switches to the retry wording.
     */
    private void restoreGetCodeButton(int originalWidth) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        layoutParams.width = originalWidth;
        getCodeButton.setBackground(ResUtils.getContext().getResources().
                getDrawable(ResUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        // Runs again after the width reset, so the restored width goes through the same adaptation
        // that initViews applied.
        ViewUtils.adaptView(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResUtils.getString(ResUtils.getResId("re_get_verification_code", "string")));
        splitLineView.setVisibility(View.GONE);
    }

    @Override
    public void showLoginResult(boolean success, AccountInfo accountInfo, String eventType) {
        // The flag defaults to false, so until something stores true the agreement screen is shown
        // instead of reporting the login. Only when the flag is true does the result go to
        // CommonSdk.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            showUserAgreement(accountInfo);
        }else {
            CommonSdk.onLoginViewResult(success, accountInfo, eventType);
        }
    }

    @Override
    public void showRealName(AccountInfo accountInfo, boolean mustRealName) {
        // Hands RealNameFragment the account and whether real-name is mandatory, through its
        // arguments. The keys come from string resources that the receiving screen must read the
        // same way, and the screen is added over this form in content_fl.
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);

        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), mustRealName);
        realNameFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), realNameFragment,
                ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void showAskBindPhone(AccountInfo accountInfo, String action) {
        // Follows the same pattern as showRealName, passing the combined action string through
        // unchanged.
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), askBindPhoneFragment,
                ResUtils.getResId("content_fl", "id"));
    }

    public void showUserAgreement(AccountInfo accountInfo){
        // Checks the same flag again, so calling this directly while the flag is true does
        // nothing.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.addFragment(getFragmentManager(), userAgreementFragment,
                    ResUtils.getResId("content_fl", "id"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so phoneNumEt is already bound; an absent or empty argument
        // leaves the field as the layout has it.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumEt.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against lookups by resource name because the layout is resolved by name
        // at runtime.
        if (v.getId() == ResUtils.getResId("login_btn", "id")) {
            presenter.login();
        } else if (v.getId() == ResUtils.getResId("get_verification_code_btn", "id")) {
            presenter.requestVerificationCode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave phoneNum null, which onActivityCreated treats as empty.
            phoneNum = bundle.getString(ResUtils.getString(ResUtils.getResId("key_phone_num", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_phone_login", "layout"),
                container, false);
        // Touches on the root go to the fragment's own touch listener, which it gets through
        // BaseFragment, since this class declares only OnClickListener.
        view.setOnTouchListener(this);
        initViews(view);

        return view;
    }
}
