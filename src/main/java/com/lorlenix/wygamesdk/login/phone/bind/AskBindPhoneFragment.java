package com.lorlenix.wygamesdk.login.phone.bind;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * 登录后提示绑定手机：立即绑定，或（非强制时）下次再说并可选一天内不再提醒
 */
public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private Button bindPhoneButton;
    private Button nextStepButton;
    private LinearLayout noRemindAgainLayout;
    private ImageView noRemindAgainIcon;
    private ImageView closeButton;

    /**
     * Null when the fragment was opened without arguments.
     */
    private AccountInfo accountInfo;
    //登录返回的动作，如 "mobile"、"mobile_must&real_name"
    private String action = "";
    private boolean noRemindAgain = false;

    /**
     * After the phone step: the real-name page when the action asks for it, otherwise the login
     * ends. "none" is the bind page opened for a signed-in user, which only closes the dialog.
     */
    static void openNextStep(FragmentManager fm, AccountInfo accountInfo, String action) {
        // Any action naming real_name goes to the real-name page, ahead of the privacy check.
        if (action.contains("real_name")) {
            RealNameFragment fragment = new RealNameFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            // Forced only when the action ends with "real_name_must". For example
            // "mobile&real_name_must" is forced, while "mobile_must&real_name" is not.
            bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), action.endsWith("real_name_must"));
            fragment.setArguments(bundle);
            FragmentUtils.addFragment(fm, fragment, ResUtils.getResId("content_fl", "id"));
        } else if ("none".equals(action) || SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            CommonSdk.onLoginViewResult(true, accountInfo, "");
        } else {
            // 未展示过用户隐私时先展示
            UserAgreementFragment fragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            // Tells the agreement page to show the privacy text.
            bundle.putBoolean("isUserPrivacy", true);
            fragment.setArguments(bundle);
            FragmentUtils.addFragment(fm, fragment, ResUtils.getResId("content_fl", "id"));
        }
    }

    /**
     * Reads action, so it must run after onCreate has filled it.
     */
    private void initViews(View view) {
        bindPhoneButton = view.findViewById(ResUtils.getResId("bind_phone_btn", "id"));
        nextStepButton = view.findViewById(ResUtils.getResId("next_step_btn", "id"));
        noRemindAgainLayout = view.findViewById(ResUtils.getResId("no_remind_again_ll", "id"));
        noRemindAgainIcon = view.findViewById(ResUtils.getResId("no_remind_again_iv", "id"));
        closeButton = view.findViewById(ResUtils.getResId("close_bing_phone_iv", "id"));
        bindPhoneButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        noRemindAgainLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // 强制绑定时只能立即绑定
        if (action.startsWith("mobile_must")) {
            nextStepButton.setVisibility(View.GONE);
            noRemindAgainLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
    }

    private void openBindPhone() {
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();
        // Passes the same arguments on, so the bind page gets the same account and action.
        fragment.setArguments(getArguments());
        new BindPhonePresenter(fragment, new BindPhoneModel());
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    //下次再说
    private void skipBindPhone() {
        if (noRemindAgain) {
            // Stores the flag and the time together. Whatever reads them measures the one-day
            // pause from this moment.
            SpUtils.getInstance().put(ResUtils.getString(ResUtils.getResId("key_no_remind_again", "string")), true);
            SpUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis());
        }
        // Skipping still continues the flow, so real name or the privacy page can follow.
        openNextStep(getFragmentManager(), accountInfo, action);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("bind_phone_btn", "id")) {
            openBindPhone();
        } else if (v.getId() == ResUtils.getResId("next_step_btn", "id")
                || v.getId() == ResUtils.getResId("close_bing_phone_iv", "id")) {
            skipBindPhone();
        } else if (v.getId() == ResUtils.getResId("no_remind_again_ll", "id")) {
            // Only toggles the choice. Nothing is saved until the user skips.
            noRemindAgain = !noRemindAgain;
            noRemindAgainIcon.setImageResource(ResUtils.getResId(
                    noRemindAgain ? "wy_iv_selected" : "wy_iv_unselected", "drawable"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountInfo = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")));
            // Defaults to "", so the contains and startsWith checks never meet null.
            action = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_ask_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }
}
