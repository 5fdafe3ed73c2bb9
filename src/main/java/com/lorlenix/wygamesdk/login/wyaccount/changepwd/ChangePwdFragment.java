/*
 * Acts as the view side of the change-password contract. It reads the two password fields for the
 * presenter, shows its tips as toasts and switches masking on each field. The presenter attaches
 * itself through setPresenter, and a tap on finish passes control to presenter.changePwd. Closing
 * reports a login result to CommonSdk and shows the floating ball sidebar again.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class ChangePwdFragment extends BaseFragment implements View.OnClickListener, ChangePwdContract.LoginView {

    /**
     * This is set only through setPresenter or bindPresenter. onClick calls it on a finish tap, so
     * a presenter must be built with this view before the user can tap finish.
     */
    private ChangePwdContract.LoginPresenter presenter;
    private LinearLayout rootLayout;
    private TextView titleView,accountView;
    private EditText oldPwdInput, newPwdInput;
    private ImageView newPwdToggle, oldPwdToggle;
    private Button finishButton;
    private ImageView closeButton,backButton;
    /**
     * Each flag records whether its field shows plain text. A toggle tap swaps the icon and the
     * transformation method first, then flips the flag.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_change_pwd", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(ResUtils.getResId("wy_change_pwd_ll","id"));
        titleView = view.findViewById(ResUtils.getResId("title_tv", "id"));
        accountView =  view.findViewById(ResUtils.getResId("wy_account_tv", "id"));
        oldPwdInput = view.findViewById(ResUtils.getResId("wy_old_pwd_tv", "id"));
        newPwdInput = view.findViewById(ResUtils.getResId("wy_new_pwd_tv", "id"));
        newPwdToggle = view.findViewById(ResUtils.getResId("iv_psd_un_look", "id"));
        oldPwdToggle = view.findViewById(ResUtils.getResId("iv_old_psd_un_look", "id"));
        finishButton = view.findViewById(ResUtils.getResId("finish_btn", "id"));
        closeButton = view.findViewById(ResUtils.getResId("close_change_pwd_iv", "id"));
        backButton = view.findViewById(ResUtils.getResId("back_iv", "id"));
        // The back arrow is hidden, so the close icon is the only on-screen way out of this
        // screen.
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        newPwdToggle.setOnClickListener(this);
        oldPwdToggle.setOnClickListener(this);
        MarqueTextView.hideSoftInputOnFocusLoss(newPwdInput);
        // Shows the account name from GameConfig so the user sees whose password is being changed.
        accountView.setText(GameConfig.account);

        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(finishButton);
    }

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    /**
     * The contract passes an Object and this method casts it. Passing anything other than a
     * LoginPresenter throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ChangePwdContract.LoginPresenter) presenter);
    }

    @Override
    public void goBack() {
        getFragmentManager().popBackStack();
    }

    public void bindPresenter(ChangePwdContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTips(String tips) {
        ToastUtils.show(tips);
    }

    /**
     * Both getters trim the text, so leading and trailing spaces are not part of what the
     * presenter checks and hashes; " abc123 " is read as "abc123".
     */
    @Override
    public String getOldPwd() {
        return oldPwdInput.getText().toString().trim();
    }

    @Override
    public String getNewPwd() {
        return newPwdInput.getText().toString().trim();
    }

    /**
     * Reports true, null and an empty string to CommonSdk and shows the floating ball sidebar
     * again. It does not pop this fragment itself.
     */
    @Override
    public void closeChangePwd() {
        CommonSdk.onLoginViewResult(true, null,"");
        FloatingMagnetView.showFloatBallSidebar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(getString(ResUtils.getResId("wy_change_pwd_title", "string")));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener
        // receives no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed here. The back press and every
                // other key return false and pass on.
                if(event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResUtils.getResId("finish_btn", "id")){
            presenter.changePwd();
        }
        else if(v.getId() == ResUtils.getResId("close_change_pwd_iv", "id")) {
            closeChangePwd();
        }
        else if (v.getId() == ResUtils.getResId("iv_psd_un_look", "id")) {
            // HideReturnsTransformationMethod shows the text as typed, while
            // PasswordTransformationMethod masks it. The icon switches between the look and unlook
            // drawables to match.
            if (!newPwdVisible) {
                newPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                newPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPwdVisible = !newPwdVisible;
        }
        else if (v.getId() == ResUtils.getResId("iv_old_psd_un_look", "id")) {
            if (!oldPwdVisible) {
                oldPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                oldPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            oldPwdVisible = !oldPwdVisible;
        }
    }
}
