/*
 * Login-method chooser that offers three routes, each of which adds a new fragment into the
 * content_fl container: account login, the contact-customer link and the forget-password link.
 * Views are bound in onCreateView, so titleText already exists when onActivityCreated sets its
 * text. The account-login and recover screens each get a newly built model and presenter before
 * they are added. The ForgetPwdFragment screen gets this fragment as its target instead.
 */
package com.lorlenix.wygamesdk.login.second.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModel;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenterImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

public class OtherLoginMethodFragment extends BaseFragment implements View.OnClickListener {
    private TextView forgetPwdText, titleText, noBindPhoneText;
    private ImageView accountLoginIcon, gameIcon;
    private LinearLayout container;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setText with an int resolves that string resource id.
        titleText.setText(ResUtils.getResId("please_select_the_login_method", "string"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_other_login_method", "layout"),
                container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleText = view.findViewById(ResUtils.getResId("title_tv", "id"));
        accountLoginIcon = view.findViewById(ResUtils.getResId("wk_account_login_iv", "id"));
        noBindPhoneText = view.findViewById(ResUtils.getResId("no_bind_phone_tv", "id"));
        container = view.findViewById(ResUtils.getResId("fragment_other_login_method_ly", "id"));
        gameIcon = view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        forgetPwdText = view.findViewById(ResUtils.getResId("forget_pwd_tv", "id"));
        // With loginStyle "1", the container height comes from the fragment_common_height
        // dimension and the game icon is shown. Any other value keeps the layout's own height and
        // icon visibility.
        if (GameConfig.loginStyle.equals("1")) {
            container.getLayoutParams().height = (int) ResUtils.getDimension(ResUtils.getResId("fragment_common_height", "dimen"));
            gameIcon.setVisibility(View.VISIBLE);
        }

        forgetPwdText.setOnClickListener(this);
        accountLoginIcon.setOnClickListener(this);
        noBindPhoneText.setOnClickListener(this);
        // The contact-customer string with " >" appended.
        noBindPhoneText.setText(ResUtils.getString(ResUtils.getResId("wy_contact_customer", "string")) + " >");
    }

    @Override
    public void onClick(View v) {
        // Each click resolves the ids by name and compares them with the clicked view's id.
        if (v.getId() == ResUtils.getResId("wk_account_login_iv", "id")) {
            showAccountLogin();
        } else if (v.getId() == ResUtils.getResId("no_bind_phone_tv", "id")) {
            showForgetPwd();
        } else if (v.getId() == ResUtils.getResId("forget_pwd_tv", "id")) {
            showRecoverPwd();
        }
    }

    //  忘记密码
    private void showForgetPwd() {
        ForgetPwdFragment forgetPwdFragment = ForgetPwdFragment.newInstance();

        // Request code 1 with this fragment as target lets ForgetPwdFragment reach back here
        // through getTargetFragment.
        forgetPwdFragment.setTargetFragment(this, 1);
        FragmentUtils.addFragment(getFragmentManager(), forgetPwdFragment, ResUtils.getResId("content_fl", "id"));
    }

    //  找回密码
    private void showRecoverPwd() {
        RecoverPwdFragment fragment = RecoverPwdFragment.newInstance();
        RecoverPwdModel model = new RecoverPwdModel();
        // The presenter is constructed only for its side effect of wiring itself to the fragment
        // and model.
        new RecoverPwdPresenter(fragment, model);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    //   账号登录
    private void showAccountLogin() {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // Sets true under the resolved key_is_login_view key for the register-or-login screen.
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("key_is_login_view", "string")), true);
        fragment.setArguments(bundle);
        WyAccountModelImpl model = new WyAccountModelImpl();
        // No reference is kept. Only the fragment and the model that the presenter was built with
        // hold the link.
        new WyAccountPresenterImpl(fragment, model);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }
}
