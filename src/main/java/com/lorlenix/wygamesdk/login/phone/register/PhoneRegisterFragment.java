/*
 * Shows a verification-code login screen for a phone number passed in the fragment arguments and
 * forwards the send-code and login clicks to a presenter. The number is read in onCreateView, and
 * onActivityCreated writes it, with the title and the prompt, into the views created there. The
 * presenter comes through setPresenter or bindPresenter and must be set before any click.
 */
package com.lorlenix.wygamesdk.login.phone.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.utils.ResUtils;

public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener, PhoneRegisterContract.RegisterView {
    private TextView titleText;
    private TextView phoneNumText;
    private Button getCodeButton;
    private View splitLine;
    private Button loginButton;
    private EditText codeInput;

    private String phoneNum;
    private PhoneRegisterContract.RegisterPresenter presenter;

    Runnable resendCodeTask = new Runnable() {
        @Override
        public void run() {
            presenter.resendCode(phoneNum);
        }
    };

    private void initViews(View rootView) {
        //展示入口
        titleText = (TextView) rootView.findViewById(ResUtils.getResId("title_tv", "id"));
        phoneNumText = (TextView) rootView.findViewById(ResUtils.getResId("phone_num_tv", "id"));
        getCodeButton = (Button) rootView.findViewById(ResUtils.getResId("get_verification_code_btn", "id"));
        splitLine = rootView.findViewById(ResUtils.getResId("split_line_view", "id"));
        loginButton = (Button) rootView.findViewById(ResUtils.getResId("login_btn", "id"));
        codeInput = (EditText) rootView.findViewById(ResUtils.getResId("verification_code_et", "id"));
        //事件
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    public void bindPresenter(PhoneRegisterContract.RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The int overload of setText resolves the resource ID to its string.
        titleText.setText(ResUtils.getResId("verification_login", "string"));
        // phoneNum is null when no arguments were given, and string concatenation then appends the
        // text null.
        phoneNumText.setText(ResUtils.getString(ResUtils.getResId("the_account_number_to_be_logged_in", "string")) + phoneNum);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("get_verification_code_btn", "id")) {
            // Sends the number from the arguments, not text typed by the user; this screen has no
            // phone input.
            presenter.sendCode(phoneNum);
        } else if (v.getId() == ResUtils.getResId("login_btn", "id")) {
            presenter.login();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here rather than in onCreate, so it is set before onActivityCreated uses it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            phoneNum = arguments.getString(ResUtils.getString(ResUtils.getResId("key_phone_num", "string")));
        }
        View rootView = inflater.inflate(ResUtils.getResId("wy_fragment_phone_register", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts without a check; an object of any other type throws ClassCastException.
        this.presenter = (PhoneRegisterContract.RegisterPresenter) presenter;
    }
}
