package com.lorlenix.wygamesdk.login.phone.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 绑定手机：输入手机号和短信验证码，绑定到当前登录的账号
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private EditText phoneNumEt;
    private EditText verificationCodeEt;
    private Button getCodeButton;
    private Button bindPhoneButton;
    private ImageView closeButton;
    private View splitLineView;
    private BindPhonePresenter presenter;

    /**
     * Null when the fragment was opened without arguments, and bindPhone then fails on it.
     */
    private AccountInfo accountInfo;
    //登录返回的动作，"none" 表示已登录后从外部打开
    private String action = "";

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    /**
     * Called by the BindPhonePresenter constructor. Clicks need it set first.
     */
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reads action, so it must run after onCreate.
     */
    private void initViews(View view) {
        rootLayout = view.findViewById(ResUtils.getResId("fragment_bind_phone_ly", "id"));
        phoneNumEt = view.findViewById(ResUtils.getResId("phone_num_et", "id"));
        verificationCodeEt = view.findViewById(ResUtils.getResId("verification_code_et", "id"));
        getCodeButton = view.findViewById(ResUtils.getResId("get_verification_code_btn", "id"));
        bindPhoneButton = view.findViewById(ResUtils.getResId("bind_phone_btn", "id"));
        closeButton = view.findViewById(ResUtils.getResId("close_bing_phone_iv", "id"));
        splitLineView = view.findViewById(ResUtils.getResId("split_line_view", "id"));

        MarqueTextView.hideSoftInputOnFocusLoss(verificationCodeEt);

        getCodeButton.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // 强制绑定时不可关闭
        if (action.startsWith("mobile_must")) {
            closeButton.setVisibility(View.GONE);
        }

        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(getCodeButton);
        ViewUtils.adaptView(bindPhoneButton);
    }

    /**
     * Trimmed, so surrounding spaces do not fail the phone check.
     */
    public String getPhoneNum() {
        return phoneNumEt.getText().toString().trim();
    }

    public String getVerificationCode() {
        return verificationCodeEt.getText().toString().trim();
    }

    /**
     * Disables the get-code button for the integer sms_count_down seconds, showing the seconds
     * left, as the phone login screen does.
     */
    public void startCountDown() {
        splitLineView.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(ResUtils.getInteger(ResUtils.getResId("sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Saved so onFinish can restore the width the layout gave the button.
        final int originalWidth = layoutParams.width;
        // The button narrows while it only shows the seconds.
        layoutParams.width = (int) ResUtils.getDimension(ResUtils.getResId("btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // onTick shows whole seconds, rounded down. For example 59500 ms left shows "59".
        new CountDownTimer(ResUtils.getInteger(ResUtils.getResId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                // Restores the width, background and text set before the countdown, then hides the
                // split line again.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
                params.width = originalWidth;
                getCodeButton.setBackground(ResUtils.getContext().getResources().
                        getDrawable(ResUtils.getResId("wy_selector_btn_deep_green", "drawable")));
                ViewUtils.adaptView(getCodeButton);
                getCodeButton.setTextColor(Color.WHITE);
                getCodeButton.requestLayout();
                getCodeButton.setText(ResUtils.getString(ResUtils.getResId("re_get_verification_code", "string")));
                splitLineView.setVisibility(View.GONE);
            }
        }.start();
    }

    //绑定成功，继续实名认证或结束登录
    public void onBindSuccess() {
        // Same routing as skipping on the ask page, so a successful bind still leads to real name
        // when the action asks for it.
        AskBindPhoneFragment.openNextStep(getFragmentManager(), accountInfo, action);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("get_verification_code_btn", "id")) {
            presenter.requestVerificationCode();
        } else if (v.getId() == ResUtils.getResId("bind_phone_btn", "id")) {
            // The uid and token of the account from the arguments select the account to bind.
            presenter.bindPhone(accountInfo);
        } else if (v.getId() == ResUtils.getResId("close_bing_phone_iv", "id")) {
            // 不绑定，继续后面的步骤
            AskBindPhoneFragment.openNextStep(getFragmentManager(), accountInfo, action);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountInfo = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")));
            // Defaults to "", so the prefix test in initViews never meets null.
            action = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }
}
