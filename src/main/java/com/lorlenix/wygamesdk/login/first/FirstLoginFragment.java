/*
 * Presents the first-login chooser: it inflates a layout, shows or hides each login option (guest,
 * account, phone, WeChat, one-click) according to GameConfig flags, and gives each a remote or
 * bundled icon, a label and a colour. Taps go to the bound FirstLoginContract.Presenter, which
 * calls back into the open* methods. Each of those builds the next fragment, wires a fresh model
 * and presenter to it, and places it in the content_fl container. Guest sign-in results also
 * arrive through a broadcast receiver registered in initViews and unregistered in onDestroy. A
 * WeChat auth code left in SpUtils is picked up in onResume.
 */
package com.lorlenix.wygamesdk.login.first;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.fast.FastLoginManager;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginModel;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenter;
import com.lorlenix.wygamesdk.login.visitor.VisitorLoginPresenter;
import com.lorlenix.wygamesdk.login.visitor.VisitorModelImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenterImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.evlarix.sxzr.wxapi.WXEntryActivity;

import java.util.List;

/**
 * 首次登陆统一入口
 */
public class FirstLoginFragment extends BaseFragment implements View.OnClickListener, FirstLoginContract.View {
    //游客注册
    private LinearLayout visitorLoginLayout;
    /**
     * The icon, not its enclosing layout, carries the click listener; the layout is only shown or
     * hidden by the config flags.
     */
    private ImageView visitorLoginIcon;
    private TextView visitorLoginText;
    //账号注册
    private LinearLayout accountRegisterLayout;
    private ImageView accountRegisterIcon;
    private TextView accountRegisterText;
    //手机登录
    private LinearLayout mobileLoginLayout;
    private ImageView mobileLoginIcon;
    private TextView mobileLoginText;
    //微信登录
    private LinearLayout wxLoginLayout;
    private ImageView wxLoginIcon;
    private TextView wxLoginText;
    //一键登录
    private LinearLayout fastLoginLayout;
    private ImageView fastLoginIcon;
    private TextView fastLoginText;

    /**
     * Tapping this text opens account login, exactly like the account icon.
     */
    private TextView haveAccountText;
    //loading
    private ProgressBar progressBar;
    //联系客服
    private LinearLayout contactCustomerLayout;
    //背景图和logo图
    private RelativeLayout rootLayout;
    /**
     * Shown in place of titleText only when a logo URL resolves to a non-empty string.
     */
    private ImageView gameImage;
    //无logo时显示应用名字
    private TextView titleText;
    //忘记密码
    private TextView forgetPwdText;

    /**
     * Null until setPresenter runs; clicks, the receiver, onResume and auto guest login all
     * dereference it, so it must be bound before the view is created.
     */
    private FirstLoginContract.Presenter presenter;

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    /**
     * Reached through setPresenter, which FirstLoginPresenter's constructor calls with itself.
     */
    public void bindPresenter(FirstLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Builds an AccountInfo from the broadcast's uid and token, with the visitor login type, empty
     * remaining fields and the current time, and passes it to the visitor fragment.
     */
    @Override
    public void openVisitorRegister(String userName, String token) {
        VisitorRegisterFragment registerFragment = VisitorRegisterFragment.newInstance();
        String loginType = ResUtils.getString(ResUtils.getResId("login_type_visitor", "string"));
        AccountInfo accountInfo = new AccountInfo(userName, "", "", token, loginType, "",
                System.currentTimeMillis());
        if (accountInfo != null) {
            //记录标准的token.在显示与登录时有用
            GameConfig.token = accountInfo.getToken();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            registerFragment.setArguments(bundle);
        }
        VisitorModelImpl model = new VisitorModelImpl();
        new VisitorLoginPresenter(registerFragment, model);
        // Uses replaceFragment, so this chooser is taken out of content_fl, while every other
        // open* method adds its fragment on top of it.
        FragmentUtils.replaceFragment(getFragmentManager(), registerFragment, ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void openAccountLogin(boolean isLoginView) {
        // isLoginView is stored under a key read from a string resource; the shown presenter
        // always passes true.
        WyAccountRegisterOrLoginFragment wyAccountRegisterFragment
                = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("key_is_login_view", "string")), isLoginView);
        wyAccountRegisterFragment.setArguments(bundle);
        WyAccountModelImpl model = new WyAccountModelImpl();
        // The presenter is not kept here; constructing it with the fragment and model is the only
        // wiring this method does.
        new WyAccountPresenterImpl(wyAccountRegisterFragment, model);
        FragmentUtils.addFragment(getFragmentManager(), wyAccountRegisterFragment,
                ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void openVisitorRegisterWithCode(String code) {
        // Carries only the WeChat code under the literal key "wx_login_code"; no AccountInfo is
        // attached and GameConfig.token is left unchanged.
        VisitorRegisterFragment registerFragment = VisitorRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("wx_login_code", code);
        registerFragment.setArguments(bundle);
        VisitorModelImpl model = new VisitorModelImpl();
        new VisitorLoginPresenter(registerFragment, model);
        FragmentUtils.addFragment(getFragmentManager(), registerFragment, ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void openVisitorRegisterWithLastAccount() {
        // Reuses the saved visitor account, if there is one, so guest login resumes it rather than
        // starting fresh.
        VisitorRegisterFragment registerFragment = VisitorRegisterFragment.newInstance();
        List<AccountInfo> accountList = presenter.loadAccounts();
        AccountInfo accountInfo = null;
        // The loop keeps overwriting, so the last visitor entry in list order wins: for [visitor
        // A, phone B, visitor C] it picks C. If no visitor entry exists, the fragment is added
        // with no arguments.
        for (AccountInfo temp : accountList) {
            if (temp.getLoginType().equals(ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")))) {
                accountInfo = temp;
            }
        }
        if (accountInfo != null &&
                accountInfo.getLoginType().equals(ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")))) {
            //记录标准的token.在显示与登录时有用
            GameConfig.token = accountInfo.getToken();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), accountInfo);
            registerFragment.setArguments(bundle);
        }
        VisitorModelImpl model = new VisitorModelImpl();
        new VisitorLoginPresenter(registerFragment, model);
        FragmentUtils.addFragment(getFragmentManager(), registerFragment, ResUtils.getResId("content_fl", "id"));
    }

    @Override
    public void openPhoneLogin() {
        // Plain wiring: a new phone fragment, model and presenter, added on top of this screen.
        PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance();
        PhoneLoginModel model = new PhoneLoginModel();
        new PhoneLoginPresenter(phoneLoginFragment, model);
        FragmentUtils.addFragment(getFragmentManager(), phoneLoginFragment,
                ResUtils.getResId("content_fl", "id"));
    }

    /**
     * Views are looked up by resource name at runtime through ResUtils. The order matters:
     * listeners and the receiver are set up before the auto guest login at the end can hand
     * control to the presenter.
     */
    private void initViews(View view) {
        //游客
        visitorLoginLayout = view.findViewById(ResUtils.getResId("visitor_login_ll", "id"));
        visitorLoginIcon = view.findViewById(ResUtils.getResId("visitor_login_iv", "id"));
        visitorLoginText = view.findViewById(ResUtils.getResId("wk_guest_login_Tv", "id"));
        //账号注册
        accountRegisterLayout = view.findViewById(ResUtils.getResId("wk_account_rigiest_ll", "id"));
        accountRegisterIcon = view.findViewById(ResUtils.getResId("wk_account_login_iv", "id"));
        accountRegisterText = view.findViewById(ResUtils.getResId("wk_account_register_Tv", "id"));
        //手机登录
        mobileLoginLayout = view.findViewById(ResUtils.getResId("wy_mobile_login_ll", "id"));
        mobileLoginIcon = view.findViewById(ResUtils.getResId("wy_mobile_login_iv", "id"));
        mobileLoginText = view.findViewById(ResUtils.getResId("wy_mobile_login_Tv", "id"));
        //微信登录
        wxLoginLayout = view.findViewById(ResUtils.getResId("wy_wx_login_ll", "id"));
        wxLoginIcon = view.findViewById(ResUtils.getResId("wy_wx_login_iv", "id"));
        wxLoginText = view.findViewById(ResUtils.getResId("wy_wx_login_Tv", "id"));
        //一键登录
        fastLoginLayout = view.findViewById(ResUtils.getResId("wy_fast_login_ll", "id"));
        fastLoginIcon = view.findViewById(ResUtils.getResId("wy_fast_login_iv", "id"));
        fastLoginText = view.findViewById(ResUtils.getResId("wy_fast_login_tv", "id"));
        //已注册，请登录
        haveAccountText = view.findViewById(ResUtils.getResId("have_account_login_tv", "id"));
        //loading
        progressBar = view.findViewById(ResUtils.getResId("pb", "id"));
        //联系客服
        contactCustomerLayout = view.findViewById(ResUtils.getResId("wy_contact_customer_ll", "id"));
        //根布局
        rootLayout = view.findViewById(ResUtils.getResId("fragment_fist_login_ly", "id"));
        gameImage = view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        titleText = view.findViewById(ResUtils.getResId("title_tv", "id"));
        //忘记密码
        forgetPwdText = view.findViewById(ResUtils.getResId("wy_forget_pwd_contact_customer", "id"));

        // Listeners go on the icons and the two text links only; taps on the surrounding layouts
        // do nothing.
        visitorLoginIcon.setOnClickListener(this);
        accountRegisterIcon.setOnClickListener(this);
        mobileLoginIcon.setOnClickListener(this);
        wxLoginIcon.setOnClickListener(this);
        fastLoginIcon.setOnClickListener(this);
        haveAccountText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);

        // The app name is always set on titleText, even when the logo branch below then hides it.
        String appName = ScreenUtil.getAppName();
        //顶部logo
        titleText.setText(appName);
        // A GameConfig value takes priority over the value cached in SpUtils under the given key.
        String wyLogoImUrl = resolveImageUrl("wyLogoImUrl", GameConfig.logoImUrl);
        if (!TextUtils.isEmpty(wyLogoImUrl)) {
            gameImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            ImageUtils.loadImage(wyLogoImUrl, gameImage);
        } else {
            gameImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewUtils.adaptView(titleText);
        }

        //账号注册
        if (GameConfig.accountRegisterEnabled) {
            if (accountRegisterLayout.getVisibility() != View.VISIBLE) {
                accountRegisterLayout.setVisibility(View.VISIBLE);
            }
            // Each option follows the same pattern: a resolved URL loads a remote icon, otherwise
            // the bundled drawable is used and adaptView is applied.
            String wyRegisterLoginImUrl = resolveImageUrl("wyRegisterLoginImUrl", GameConfig.registerLoginImUrl);
            if (!TextUtils.isEmpty(wyRegisterLoginImUrl)) {
                ImageUtils.loadImage(wyRegisterLoginImUrl, accountRegisterIcon);
            } else {
                accountRegisterIcon.setImageResource(ResUtils.getResId("wy_iv_wk_account_regiest_large", "drawable"));
                ViewUtils.adaptView(accountRegisterIcon);
            }
            if (!TextUtils.isEmpty(GameConfig.accountRegisterText)) {
                accountRegisterText.setText(GameConfig.accountRegisterText);
            } else {
                // An empty config text clears the label instead of keeping whatever the layout
                // defined.
                accountRegisterText.setText("");
            }
            if (!TextUtils.isEmpty(GameConfig.accountRegisterTextColor)) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything it cannot parse.
                accountRegisterText.setTextColor(Color.parseColor(GameConfig.accountRegisterTextColor));
            } else {
                ViewUtils.adaptView(accountRegisterText);
            }
        } else {
            accountRegisterLayout.setVisibility(View.GONE);
        }
        //游客登录
        if (GameConfig.guestLoginEnabled) {
            if (visitorLoginLayout.getVisibility() != View.VISIBLE) {
                visitorLoginLayout.setVisibility(View.VISIBLE);
            }
            String wyGuestLoginImUrl = resolveImageUrl("wyGuestLoginImUrl", GameConfig.guestLoginImUrl);
            if (!TextUtils.isEmpty(wyGuestLoginImUrl)) {
                ImageUtils.loadImage(wyGuestLoginImUrl, visitorLoginIcon);
            } else {
                visitorLoginIcon.setImageResource(ResUtils.getResId("wy_iv_visitor_login_large", "drawable"));
                ViewUtils.adaptView(visitorLoginIcon);
            }
            if (!TextUtils.isEmpty(GameConfig.guestLoginText)) {
                visitorLoginText.setText(GameConfig.guestLoginText);
            } else {
                visitorLoginText.setText("");
            }
            if (!TextUtils.isEmpty(GameConfig.guestLoginTextColor)) {
                visitorLoginText.setTextColor(Color.parseColor(GameConfig.guestLoginTextColor));
            } else {
                ViewUtils.adaptView(visitorLoginText);
            }
        } else {
            visitorLoginLayout.setVisibility(View.GONE);
        }
        //手机登录
        if (GameConfig.mobileLoginEnabled) {
            if (mobileLoginLayout.getVisibility() != View.VISIBLE) {
                mobileLoginLayout.setVisibility(View.VISIBLE);
            }
            String wyMobileLoginImUrl = resolveImageUrl("wyMobileLoginImUrl", GameConfig.mobileLoginImUrl);
            if (!TextUtils.isEmpty(wyMobileLoginImUrl)) {
                ImageUtils.loadImage(wyMobileLoginImUrl, mobileLoginIcon);
            } else {
                mobileLoginIcon.setImageResource(ResUtils.getResId("wy_iv_phone_login_recommend_large", "drawable"));
                ViewUtils.adaptView(mobileLoginIcon);
            }
            if (!TextUtils.isEmpty(GameConfig.mobileLoginText)) {
                mobileLoginText.setText(GameConfig.mobileLoginText);
            } else {
                mobileLoginText.setText("");
            }
            if (!TextUtils.isEmpty(GameConfig.mobileLoginTextColor)) {
                mobileLoginText.setTextColor(Color.parseColor(GameConfig.mobileLoginTextColor));
            } else {
                ViewUtils.adaptView(mobileLoginText);
            }
        } else {
            mobileLoginLayout.setVisibility(View.GONE);
        }
        //微信登录
        if (GameConfig.wxLoginEnabled) {
            if (wxLoginLayout.getVisibility() != View.VISIBLE) {
                wxLoginLayout.setVisibility(View.VISIBLE);
            }
            String wyWxLoginImUrl = resolveImageUrl("wyWxLoginImUrl", GameConfig.wxLoginImUrl);
            if (!TextUtils.isEmpty(wyWxLoginImUrl)) {
                ImageUtils.loadImage(wyWxLoginImUrl, wxLoginIcon);
            } else {
                wxLoginIcon.setImageResource(ResUtils.getResId("wy_iv_wx_login_large", "drawable"));
                ViewUtils.adaptView(wxLoginIcon);
            }
            if (!TextUtils.isEmpty(GameConfig.wxLoginText)) {
                wxLoginText.setText(GameConfig.wxLoginText);
            } else {
                wxLoginText.setText("");
            }
            if (!TextUtils.isEmpty(GameConfig.wxLoginTextColor)) {
                wxLoginText.setTextColor(Color.parseColor(GameConfig.wxLoginTextColor));
            } else {
                ViewUtils.adaptView(wxLoginText);
            }
        } else {
            wxLoginLayout.setVisibility(View.GONE);
        }

        //一键免密登录
        if (!GameConfig.fastLoginEnabled || !FastLoginManager.getInstance().tokenValid) {
            //隐藏
            fastLoginLayout.setVisibility(View.GONE);
        } else {
            fastLoginLayout.setVisibility(View.VISIBLE);
            String wyFastLoginImUrl = resolveImageUrl("wyFastLoginImUrl", GameConfig.oneClickLoginImUrl);
            if (!TextUtils.isEmpty(wyFastLoginImUrl)) {
                ImageUtils.loadImage(wyFastLoginImUrl, fastLoginIcon);
            } else {
                fastLoginIcon.setImageResource(ResUtils.getResId("wy_iv_one_click_login", "drawable"));
                ViewUtils.adaptView(fastLoginIcon);
            }
            if (!TextUtils.isEmpty(GameConfig.fastLoginText)) {
                fastLoginText.setText(GameConfig.fastLoginText);
            } else {
                fastLoginText.setText("");
            }
            if (!TextUtils.isEmpty(GameConfig.fastLoginTextColor)) {
                fastLoginText.setTextColor(Color.parseColor(GameConfig.fastLoginTextColor));
            } else {
                ViewUtils.adaptView(fastLoginText);
            }
        }

        //设置根布局背景
        ViewUtils.adaptView(rootLayout);
        //设置各个按钮颜色
        ViewUtils.adaptView(haveAccountText);
        ViewUtils.adaptView(forgetPwdText);

        // The receiver lives until onDestroy and hands each sign broadcast's uid and token to the
        // presenter.
        signReceiver = new SignReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xx.cn.xxbox.android.sign");
        //只收持有本应用签名权限的发送方的广播
        String signPermission = getActivity().getPackageName() + ".permission.SIGN";
        // API 26 and above use the overload with flags; RECEIVER_EXPORTED lets broadcasts from
        // other apps through, which are still limited to senders holding signPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(signReceiver, filter, signPermission, null, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(signReceiver, filter, signPermission, null);
        }

        //用户所用游客登录则跳过首页登录
        if (GameConfig.guestLoginEnabled && GameConfig.autoGuestLogin) {
            rootLayout.setVisibility(View.GONE);
            //判断上次登录账号是否时游客登录
            presenter.onGuestLoginClicked();
            GameConfig.autoGuestLogin = false;
        }

    }

    /**
     * Returns defaultValue when it is non-empty, otherwise the SpUtils string under key, otherwise
     * "". For example, an empty default with a cached value in prefs yields the cached value. It
     * is used for the WeChat app id as well as for image URLs.
     */
    private String resolveImageUrl(String key, String defaultValue) {
        String retUrl;
        if (TextUtils.isEmpty(defaultValue)) {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(key))) {
                retUrl = SpUtils.getInstance().getString(key);
            } else {
                retUrl = "";
            }
        } else {
            retUrl = defaultValue;
        }
        return retUrl;
    }

    //先弹出忘记密码界面
    private void showForgetPwd() {
        // Sets this fragment as the target with request code 1 before adding the forget-password
        // screen on top.
        ForgetPwdFragment fragment = ForgetPwdFragment.newInstance();
        fragment.setTargetFragment(FirstLoginFragment.this, 1);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
    }

    /**
     * Read from the arguments in onActivityCreated and reset once the back button has been shown.
     */
    private boolean isSwitchAccount = false;

    /**
     * Resolves the app id like an image URL, registers a WeChat API instance and keeps it in two
     * statics (wxApi and WyGame.iwxapi). It then sends a SendAuth request, or shows a toast when
     * the id is empty or WeChat is not installed. The auth code comes back through SpUtils and is
     * handled in onResume.
     */
    private void loginWithWechat() {
        //微信登录初始化
        String wxAppId = resolveImageUrl("wxAppId", GameConfig.wxAppId);
        if (!TextUtils.isEmpty(wxAppId)) {
            wxApi = WXAPIFactory.createWXAPI(ResUtils.getContext(), wxAppId, false);
            wxApi.registerApp(wxAppId);
            WyGame.iwxapi = wxApi;
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
            } else {
                // The static flag is set before the request is sent, so it is already in place
                // when WXEntryActivity handles the response.
                WXEntryActivity.fromBind = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_login_parameter_error", "string")));
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSwitchAccount = bundle.getBoolean("isSwitchAccount");
            if (isSwitchAccount && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
                isSwitchAccount = false;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs here, during view creation, which is why the presenter has to be bound
        // before the fragment is shown.
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_first_login", "layout"),
                container, false);
        // BaseFragment supplies the touch listener passed here.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on every click and compared in turn; each branch hands
        // off to the presenter or to a local helper.
        if (v.getId() == ResUtils.getResId("visitor_login_iv", "id")) {
            presenter.onGuestLoginClicked();
        } else if (v.getId() == ResUtils.getResId("wk_account_login_iv", "id")) {
            presenter.onAccountLoginClicked();
        } else if (v.getId() == ResUtils.getResId("wy_mobile_login_iv", "id")) {
            presenter.onPhoneLoginClicked();
        } else if (v.getId() == ResUtils.getResId("wy_wx_login_iv", "id")) {
            loginWithWechat();
        } else if (v.getId() == ResUtils.getResId("wy_fast_login_iv", "id")) {
            // The one-click flow gets both the host activity and this fragment.
            FastLoginManager.getInstance().startFastLogin(getActivity(), FirstLoginFragment.this);
        } else if (v.getId() == ResUtils.getResId("have_account_login_tv", "id")) {
            //已注册，请登录
            presenter.onAccountLoginClicked();
        } else if (v.getId() == ResUtils.getResId("wy_forget_pwd_contact_customer", "id")) {
            //忘记密码
            showForgetPwd();
        }
    }

    @Override
    public void setPresenter(Object o) {
        // The cast throws ClassCastException if anything other than a FirstLoginContract.Presenter
        // is passed.
        bindPresenter((FirstLoginContract.Presenter) o);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        getActivity().unregisterReceiver(signReceiver);
    }

    private SignReceiver signReceiver;
    private String signUrl = "xx://cn.xxbox.android/sign?type=1&user_package_name=cn.xxbox.android";

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive key events through the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of the back key is consumed; its ACTION_DOWN and all other
                // keys return false and pass through.
                if (KeyEvent.ACTION_UP == event.getAction()
                        && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        //从微信登录后回到此页面，判断当前有无wx登录返回的code，如果有则注册游客
        String wxCode = SpUtils.getInstance().getString(WXEntryActivity.WX_USER_INFO_CODE_KEY, "");
        // Clearing the key right after use means later resumes find "" and do not start the same
        // registration again.
        if (!TextUtils.isEmpty(wxCode)) {
            presenter.onWxLoginCode(wxCode);
            //登录完成后将code置空
            SpUtils.getInstance().putString(WXEntryActivity.WX_USER_INFO_CODE_KEY, "");
        }
    }

    /**
     * Static, so it outlives this fragment; it is assigned on each WeChat login tap.
     */
    public static IWXAPI wxApi;

    private class SignReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // app_pkg is read but not forwarded; only uid and token reach the presenter, which in
            // FirstLoginPresenter leads to openVisitorRegister.
            String userId = intent.getStringExtra("uid");
            String token = intent.getStringExtra("token");
            String appPkg = intent.getStringExtra("app_pkg");
            presenter.onVisitorLoginSuccess(userId, token);
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the target view: 0 is the logo, 1 the account-register icon, 2 the
            // guest icon. Other values are ignored, and msg.obj must be a Bitmap or the cast
            // throws.
            switch (msg.what) {
                case 0:
                    //wy_logo
                    Bitmap logo = (Bitmap) msg.obj;
                    gameImage.setImageBitmap(logo);
                    break;
                case 1:
                    Bitmap registerIcon = (Bitmap) msg.obj;
                    accountRegisterIcon.setImageBitmap(registerIcon);
                    break;
                case 2:
                    Bitmap guestIcon = (Bitmap) msg.obj;
                    visitorLoginIcon.setImageBitmap(guestIcon);
                    break;
            }
        }
    };
}
