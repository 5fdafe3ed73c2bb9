/*
 * Shows one saved account with its login-type icon and a login button, a dropdown to choose or
 * delete other saved accounts, and a link to the first-login screen. The starting account comes
 * from the arguments in onCreate and is drawn in onActivityCreated, after initViews has bound the
 * views. A presenter must be attached through setPresenter before the account row, the login
 * button or a removal is used, since each of those calls it. The presenter reaches back through
 * the view contract: showAccountList, showRealName, showAskBindPhone, onLoginFinished and
 * hideLoggingIn.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import java.util.List;

public class SwitchLoggedinAccountFragment extends BaseFragment implements View.OnClickListener,
        SwitchAccountContract.SwitchAccountViewContract {
    private LinearLayout switchContainer, rootLayout;
    private ImageView accountTypeIcon, gameIcon;
    private TextView accountText, otherLoginText, titleText;
    private Button loginButton;
    private RecyclerView accountList;
    private PopupWindow accountPopup;
    private LoggingInDialog loggingInDialog;
    private AccountInfo selectedAccount;
    private AccountAdapter adapter;
    /**
     * Assigned only in attachPresenter. togglePopup, loginRunnable and onAccountRemoved all
     * dereference it.
     */
    private SwitchAccountContract.SwitchAccountPresenterContract presenter;
    Bitmap bitmapIcon = null;

    /**
     * Falls back to the stored preference only when value is empty. For example, key "wyLogoImUrl"
     * with value "" and "a.png" stored returns "a.png"; with nothing stored it returns "". A
     * non-empty value is returned untouched.
     */
    private String resolveValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(key))) {
                value = SpUtils.getInstance().getString(key);
            } else {
                value = "";
            }
        }
        return value;
    }

    private void initViews(View view) {
        switchContainer = view.findViewById(ResUtils.getResId("switch_account_ll", "id"));
        accountText = view.findViewById(ResUtils.getResId("account_tv", "id"));
        accountTypeIcon = view.findViewById(ResUtils.getResId("account_type_icon_iv", "id"));
        otherLoginText = view.findViewById(ResUtils.getResId("other_login_way_iv", "id"));
        loginButton = view.findViewById(ResUtils.getResId("login_btn", "id"));
        rootLayout = view.findViewById(ResUtils.getResId("fragment_switch_loggedin_account_ly", "id"));
        gameIcon = view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        titleText = view.findViewById(ResUtils.getResId("title_tv", "id"));
        switchContainer.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        titleText.setText(ScreenUtil.getAppName());
        // The configured logo URL wins, and the saved preference is used only when the config
        // value is empty.
        String logoUrl = resolveValue("wyLogoImUrl",
                GameConfig.logoImUrl);
        // A logo replaces the title. Without one, the app-name title stays visible instead.
        if (!TextUtils.isEmpty(logoUrl)) {
            gameIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            ImageUtils.loadImage(logoUrl, gameIcon);
        } else {
            gameIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewUtils.adaptView(titleText);
        }
        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(accountTypeIcon);
        ViewUtils.adaptView(loginButton);
        ViewUtils.adaptView(otherLoginText);
    }

    /**
     * Reads selectedAccount when it runs, not when posted, so a choice made during the delay is
     * the account that logs in.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            //  切换账号登录
            presenter.loginWithAccount(selectedAccount);
        }
    };

    public static SwitchLoggedinAccountFragment newInstance() {
        return new SwitchLoggedinAccountFragment();
    }

    private void refreshAccountView() {
        // With no account in the arguments, this does nothing and the layout's defaults remain.
        if (selectedAccount != null) {
            accountText.setText(selectedAccount.getAccount());
            String type = selectedAccount.getLoginType();
            if (ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")).equals(type)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_visitor_login_small", "drawable"));
            } else if (ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")).equals(type)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_wk_account_login_small", "drawable"));
            } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")).equals(type)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_wx_login_small", "drawable"));
            } else if (ResUtils.getString(ResUtils.getResId("login_type_phone_verification_code", "string")).equals(type)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_phone_login_small", "drawable"));
            }
        }
    }

    private void togglePopup() {
        // The popup is created only in showAccountList, so until then a tap asks the presenter to
        // load accounts. After that, taps toggle the same popup.
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                accountPopup.showAsDropDown(switchContainer, 0,
                        (int) ResUtils.getDimension(ResUtils.getResId("popup_window_drop_distance", "dimen")));
            }
        } else {
            presenter.loadAccounts();
        }
    }

    private void startDelayedLogin() {
        // showLoading here is paired with the hideLoading call in hideLoggingIn.
        showLoading();
        // postDelayed treats this integer resource as milliseconds.
        int duration = ResUtils.getInteger(ResUtils.getResId("delayed_login_duration", "integer"));
        // handler is inherited. A login still waiting is dropped, so repeated presses log in once.
        handler.removeCallbacks(loginRunnable);
        handler.postDelayed(loginRunnable, duration);
    }

    @Override
    public void showAskBindPhone(AccountInfo info, String action) {
        // The account and the action string travel under resource-named keys, as in showRealName.
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), info);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void showRealName(AccountInfo info, boolean isCoerce) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), info);
        // RealNameFragment reads this flag in onCreateView, and true hides its close button.
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    public void attachPresenter(SwitchAccountContract.SwitchAccountPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Anything that is not a SwitchAccountPresenterContract fails this cast with
        // ClassCastException.
        attachPresenter((SwitchAccountContract.SwitchAccountPresenterContract) presenter);
    }

    @Override
    public void showToast(String str) {
        ToastUtils.show(str);
    }

    @Override
    public void showAccountList(final List<AccountInfo> accounts) {
        // Each call builds a new adapter, list and popup and replaces accountPopup. Positions
        // index the same accounts list handed to the adapter, so both listeners read and change
        // that list.
        adapter = new AccountAdapter(accounts, new AccountAdapter.OnAccountActionListener() {
            @Override
            public void onAccountSelected(int position) {
                // The chosen entry becomes the account that loginRunnable will use, and the popup
                // closes.
                selectedAccount = accounts.get(position);
                refreshAccountView();
                dismissPopup();
            }

            @Override
            public void onAccountRemoved(int position) {
                AccountInfo accountInfo = accounts.get(position);
                // The list shrinks before adapter.refresh. For example, with [A, B, C] and B
                // selected, removing B leaves [A, C] and selects A.
                accounts.remove(position);
                adapter.refresh();
                // Removing the selected account moves the selection to the first entry left, if
                // any. Removing the last account leaves the stale selection.
                if (selectedAccount != null && accountInfo.getUid().equals(selectedAccount.getUid())
                        && accounts.size() > 0) {
                    selectedAccount = accounts.get(0);
                    refreshAccountView();
                }
                // The presenter learns of the removal by uid only, after the local list is already
                // updated.
                presenter.removeAccount(accountInfo.getUid());
            }
        });
        // The list is built in code with the ResUtils context rather than inflated from a layout.
        accountList = new RecyclerView(ResUtils.getContext());
        accountList.setBackgroundResource(ResUtils.getResId("wy_shape_popup_window", "drawable"));
        int padding = (int) ResUtils.getDimension(ResUtils.getResId("rv_padding", "dimen"));
        accountList.setPadding(padding, padding, padding, padding);
        accountList.setLayoutManager(new LinearLayoutManager(ResUtils.getContext()));
        accountList.setAdapter(adapter);
        accountList.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewDivider divider = new RecyclerViewDivider(RecyclerViewDivider.VERTICAL);
        divider.setSize(1);
        divider.setColor(0xFFDDDDDD);
        accountList.addItemDecoration(divider);
        int width = (int) ResUtils.getDimension(ResUtils.getResId("right_common_width", "dimen"));
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width comes from right_common_width and height wraps the content. The popup shows at
        // once below switchContainer, offset by popup_window_drop_distance.
        accountPopup = new PopupWindow(accountList, width, height);
        accountPopup.showAsDropDown(switchContainer, 0,
                (int) ResUtils.getDimension(ResUtils.getResId("popup_window_drop_distance", "dimen")));
    }

    //  登录结束
    @Override
    public void onLoginFinished(boolean isSuccess, AccountInfo accountInfo, String ticket) {
        // The switch screen passes the presenter's result straight to CommonSdk, with no agreement
        // check as in RealNameFragment.
        CommonSdk.onLoginViewResult(isSuccess, accountInfo, ticket);
    }

    //  第一次登录
    public void showFirstLogin() {
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // isSwitchAccount=true tells FirstLoginFragment that it was opened from this switch
        // screen.
        bundle.putBoolean("isSwitchAccount", true);
        fragment.setArguments(bundle);
        FirstLoginModel model = new FirstLoginModel();
        // Construction alone binds this presenter to the new fragment.
        new FirstLoginPresenter(fragment, model);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    public void dismissPopup() {
        // Safe to call before any popup exists, and when it is already hidden.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    @Override
    public void hideLoggingIn() {
        // The dialog is dismissed only if one exists and is showing, and hideLoading always runs.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
        hideLoading();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that refreshAccountView writes to are already
        // bound.
        refreshAccountView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("switch_account_ll", "id")) {
            togglePopup();
        } else if (v.getId() == ResUtils.getResId("other_login_way_iv", "id")) {
            showFirstLogin();
        } else if (v.getId() == ResUtils.getResId("login_btn", "id")) {
            startDelayedLogin();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  当前登录的账号信息
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, selectedAccount stays null until a choice is made in the popup.
            selectedAccount = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_switch_loggedin_account", "layout"),
                container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup lives in its own window anchored to switchContainer, so it is closed together
        // with this view hierarchy.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    // As in RealNameFragment, only the back key's ACTION_UP is consumed.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private Handler iconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, with msg.obj cast to Bitmap. Other codes are ignored.
            switch (msg.what) {
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    gameIcon.setImageBitmap(bitmap);
                    break;
            }
        }
    };
}
