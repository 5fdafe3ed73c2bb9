/*
 * Shows a floating-ball centre: a full-screen, frameless dialog fragment whose WebView loads an H5
 * page and turns special URLs from that page into SDK actions such as account switching, phone
 * binding, WeChat login, copying text and launching other apps. onCreateView picks a layout by
 * orientation and calls initView, which sizes the web container, configures the WebView through
 * initWebview and loads the first page through refreshWebView. Static flags shared with other SDK
 * classes (isBackEnable, isShowBingPhone, isShowBingPhoneSuccess, mqttOpenUrl) carry state between
 * this dialog and the login and phone-binding flows. Callers get the single instance with get(),
 * show it with showFloatBallDialog and tear it down with onRemove, which clears the instance so
 * the next get() builds a new one.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.utils.AppUtil;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.ShareUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.JsInterface;

public class FloatBallSidebarFrameLayout extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Volatile so the double-checked locking in get() never hands another thread a half-built
     * fragment; onRemove sets it back to null.
     */
    private static volatile FloatBallSidebarFrameLayout mInstance;
    private ProgressBar mPogressBar;
    private ImageView sFloatBallErrorIv;
    private RelativeLayout floatWebViewLy;
    private WebView webView;
    private ImageView sFloatBallCloseIv, sSharkShowCloseIv, sFloatBallDisplayIv;
    private LinearLayout mLyFloatBall, mWxLoginProgressLy, mLySharkShow;
    private RelativeLayout mDrawerLayout, mFloatBallCloseLy;
    private IWXAPI api;
    /**
     * isShowBingPhone is set when the page asks to bind a phone, and setVisibility clears it.
     * isShowBingPhoneSuccess is only read here and decides whether the page is reloaded when the
     * centre comes back.
     */
    public static boolean isShowBingPhone = false, isShowBingPhoneSuccess = false;
    /**
     * Set by onReceivedError and read and reset in onPageFinished, so one failed load shows the
     * error image only for that page.
     */
    private boolean isNetError = false;
    /**
     * Set in showFloatBallDialog and used as the host of the confirmation dialogs, so it must be
     * set before any page link or button opens one.
     */
    public Activity mActivity;
    /**
     * Cleared when a WeChat login request is sent; while it is false, a configuration change
     * removes the whole sidebar.
     */
    public static boolean isBackEnable = true;
    /**
     * A URL to load once in place of the configured centre page; refreshWebView empties it right
     * after loading it.
     */
    public static String mqttOpenUrl = "";

    /**
     * Runs from onCreateView, so views come from the layout chosen for the current orientation.
     * Resource IDs are looked up by name through ResUtils instead of R constants.
     */
    private void initView(View view) {
        mDrawerLayout = view.findViewById(ResUtils.getResId("drawer_layout", "id"));
        mWxLoginProgressLy = view.findViewById(ResUtils.getResId("float_ball_wx_login_progress_ll", "id"));
        mLyFloatBall = view.findViewById(ResUtils.getResId("ly_float_ball", "id"));
        mLySharkShow = view.findViewById(ResUtils.getResId("ly_shark_show", "id"));
        mFloatBallCloseLy = view.findViewById(ResUtils.getResId("ly_float_ball_close", "id"));
        sFloatBallCloseIv = view.findViewById(ResUtils.getResId("float_ball_close_iv", "id"));
        sFloatBallDisplayIv = view.findViewById(ResUtils.getResId("float_ball_display_iv", "id"));
        sSharkShowCloseIv = view.findViewById(ResUtils.getResId("ly_shark_show_close_iv", "id"));
        sFloatBallErrorIv = view.findViewById(ResUtils.getResId("float_ball_error_Iv", "id"));
        mPogressBar = view.findViewById(ResUtils.getResId("float_ball_progress", "id"));
        floatWebViewLy = view.findViewById(ResUtils.getResId("wy_float_web_view_ly", "id"));
        // In landscape the configured size sets the panel's width; in portrait the same
        // floatH5Width value sets its height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = floatWebViewLy.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            floatWebViewLy.measure(widthSpec, heightSpec);

            int widths = 0;
            if (!TextUtils.isEmpty(GameConfig.floatH5Width)) {
                // Takes the in-memory GameConfig value first, then the one saved under
                // "sFloatH5Width". Integer.parseInt throws NumberFormatException on a non-numeric
                // string, and that would abort view creation.
                widths = Integer.parseInt(GameConfig.floatH5Width);
            } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Width"))) {
                widths = Integer.parseInt(SpUtils.getInstance().getString("sFloatH5Width"));
            }
            // If both sources are empty or hold "0", the size falls back to 420, which
            // ScreenUtil.dp2px converts before it is set on the layout params.
            if (widths == 0) {
                widths = 420;
            }
            layoutParams.width = ScreenUtil.dp2px(widths);
            floatWebViewLy.setLayoutParams(layoutParams);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = floatWebViewLy.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            floatWebViewLy.measure(widthSpec, heightSpec);

            int heights = 0;
            if (!TextUtils.isEmpty(GameConfig.floatH5Width)) {
                heights = Integer.parseInt(GameConfig.floatH5Width);
            } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Width"))) {
                heights = Integer.parseInt(SpUtils.getInstance().getString("sFloatH5Width"));
            }
            if (heights == 0) {
                heights = 420;
            }
            layoutParams.height = ScreenUtil.dp2px(heights);
            floatWebViewLy.setLayoutParams(layoutParams);
        }
        // The WebView must be configured before refreshWebView so that the first load already goes
        // through the custom WebViewClient and the JS bridge.
        initWebview(view);
        refreshWebView();
        // The progress overlay takes clicks, which keeps taps from reaching the page beneath it.
        // The WeChat branch removes this listener when the overlay is shown.
        mWxLoginProgressLy.setOnClickListener(this);
        mLySharkShow.setOnClickListener(this);
        mFloatBallCloseLy.setOnClickListener(this);
        sFloatBallCloseIv.setOnClickListener(this);
        sFloatBallDisplayIv.setOnClickListener(this);
        sSharkShowCloseIv.setOnClickListener(this);
        sFloatBallErrorIv.setOnClickListener(this);
    }

    /**
     * JavaScript, DOM storage and script-opened windows are turned on, and caching is off, so each
     * load fetches the page again.
     */
    private void initWebview(View view) {
        webView = view.findViewById(ResUtils.getResId("float_ball_wv", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Exposes JsInterface to page scripts as window.WyGameSdk, with the current activity and
        // this WebView.
        webView.addJavascriptInterface(new JsInterface(getActivity(), webView), "WyGameSdk");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean super_should = true;
                if (url.equals(ResUtils.getString(ResUtils.getResId("switch_account_url", "string")))) {
                    // Only an exact match of switch_account_url asks for confirmation first. The
                    // re_login_url branch below logs out straight away.
                    new CommonDialog(mActivity, true, ResUtils.getResId("my_dialog", "style"),
                            ResUtils.getString(ResUtils.getResId("wy_switch_account_hint", "string")),
                            new CommonDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    // On confirm, the sidebar is removed first, then the logout
                                    // listener runs. WebGameActivity is notified only when that
                                    // listener exists and a trampoline URL is set and enabled.
                                    // switchAccount runs only when autoSwitchLogin is on. The
                                    // dialog is dismissed on either choice.
                                    if (confirm) {
                                        FloatingMagnetView.removeFloatBallSidebar();
                                        if (WyGame.sSwitchAccountListener != null) {
                                            WyGame.sSwitchAccountListener.onLogout();
                                            if (!TextUtils.isEmpty(GameConfig.trampolineUrl)
                                                    && GameConfig.trampolineEnabled) {
                                                WebGameActivity.notifySwitchAccount();
                                            }
                                        }
                                        if (WebGameActivity.autoSwitchLogin) {
                                            WyGame.switchAccount();
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string")))
                            .setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                            .setTitle(ResUtils.getString(ResUtils.getResId("wy_is_switch_account", "string")))
                            .show();
                } else if (url.equals(ResUtils.getString(ResUtils.getResId("re_login_url", "string")))) {
                    //重新登陆
                    finishActivity();
                    // Unlike the dialog path, this branch always calls switchAccount, whatever
                    // autoSwitchLogin holds.
                    if (WyGame.sSwitchAccountListener != null) {
                        WyGame.sSwitchAccountListener.onLogout();
                    }
                    WyGame.switchAccount();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("bind_phone_url", "string")))) {
                    // 绑定手机号
                    isShowBingPhone = true;
                    // The flag is set before the sidebar is hidden, so a later setVisibility(true)
                    // knows a binding flow was started.
                    FloatingMagnetView.hideFloatBallSidebar();
                    CommonSdk.showLoginViewStyle3();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("change_password_url", "string")))) {
                    // 修改密码
                    FloatingMagnetView.hideFloatBallSidebar();
                    CommonSdk.showLoginViewStyle2();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("call_phone_url", "string")))) {
                    // 点击手机号码，进入拨号界面
                    String phone = url.substring(ResUtils.getString(ResUtils.getResId("call_phone_url", "string")).length());
                    ResUtils.callPhone(phone);
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("open_other_url", "string")))) {
                    // The whole URL is decoded before the prefix is cut off. This assumes decoding
                    // leaves the prefix the same length.
                    String url_new = ResUtils.decodeUrl(url);
                    String openUrl = url_new.substring((ResUtils.getString(ResUtils.getResId("open_other_url", "string"))).length());
                    ResUtils.openBrowser(openUrl);
                } else if (url.equals(ResUtils.getString(ResUtils.getResId("app_back", "string"))) ||
                        url.equals(ResUtils.getString(ResUtils.getResId("app_close", "string")))) {
                    // 关闭 header 点击
                    finishActivity();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("app_wx_login", "string")))) {
                    // 微信登录
                    String appid = url.substring(ResUtils.getString(ResUtils.getResId("app_wx_login", "string")).length());
                    // The app id after the prefix is decoded with GzipCodec and stored globally in
                    // GameConfig.wxAppId. If it decodes to empty, the parameter-error toast is
                    // shown and no request is sent.
                    GameConfig.wxAppId = GzipCodec.decodeText(appid);
                    if (!TextUtils.isEmpty(GameConfig.wxAppId)) {
                        api = WXAPIFactory.createWXAPI(ResUtils.getContext(), GameConfig.wxAppId, false);
                        api.registerApp(GameConfig.wxAppId);
                        if (!api.isWXAppInstalled()) {
                            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
                        } else {
                            // Shows the login overlay and turns off back handling before the
                            // request leaves. onResume hides the overlay again when the user
                            // returns from WeChat.
                            mWxLoginProgressLy.setVisibility(View.VISIBLE);
                            mWxLoginProgressLy.setOnClickListener(null);
                            isBackEnable = false;
                            SendAuth.Req req = new SendAuth.Req();
                            // Asks the WeChat SDK for a user-info authorisation. The answer is
                            // handled outside this class.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        }
                    } else {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_login_parameter_error", "string")));
                    }
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK is needed because the intent is started from the application
                        // context taken from ResUtils, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                    }
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_copy_text", "string")))) {
                    try {
                        // The text after the prefix is URL-decoded and then put on the clipboard
                        // as plain text. Any failure, such as a missing clipboard service, is only
                        // logged, and no toast is shown.
                        String text = url.substring(ResUtils.getString(ResUtils.getResId("wy_copy_text", "string")).length());
                        text = ResUtils.decodeUrl(text); // 解码
                        ClipboardManager cmb = (ClipboardManager) ResUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        Logger.logLong("copy text error");
                    }
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("app_wx_share", "string")))) {
                    // 微信分享
                    ShareUtil.shareWx(url);
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                    }
                } else if (ResUtils.getString(ResUtils.getResId("return_game", "string")).endsWith(url)) {
                    // 返回游戏，刷新webview
                    refreshWebView();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_popup_web_view", "string")))) {
                    // 弹出webview打开url
                    CommonSdk.openPopupFromUri(url);
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_center", "string")))) {
                    // 打开悬浮球中心
                    Uri uri = Uri.parse(url);
                    // If the "url" query parameter is present, it is decoded and passed on as the
                    // page to open. Otherwise an empty string is passed.
                    String openUrl = UriUtil.getParam(uri, "url");
                    if (!TextUtils.isEmpty(openUrl)) {
                        FloatingMagnetView.initFloatBallSidebar(ResUtils.decodeUrl(openUrl));
                    } else {
                        FloatingMagnetView.initFloatBallSidebar("");
                    }
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_close_center", "string")))) {
                    // 关闭悬浮球中心
                    FloatingMagnetView.removeFloatBallSidebar();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_real_name", "string")))) {
                    // 实名认证
                    Uri uri = Uri.parse(url);
                    // The raw "force" parameter is stored in GameConfig.realNameForce before the
                    // real-name view opens, so that view can read it.
                    String openUrl = UriUtil.getParam(uri, "force");
                    GameConfig.realNameForce = openUrl;
                    CommonSdk.showLoginViewStyle4();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_xxbox", "string")))) {
                    // 打开其它游戏
                    Uri uri = Uri.parse(url);
                    String activity = UriUtil.getParam(uri, "activity");
                    String package_name = UriUtil.getParam(uri, "package_name");
                    // Launches the other app only when it is installed; otherwise the link is
                    // consumed with no feedback. The launch intent carries an "sdkData" bundle
                    // with the target activity, isSdkOpen=true and this app's package name, and it
                    // has action MAIN and category "start".
                    if (AppUtil.isAppInstalled(ResUtils.getContext(), package_name)) {
                        Intent intent = ResUtils.getContext().getPackageManager().getLaunchIntentForPackage(package_name);
                        Bundle bundle = new Bundle();
                        bundle.putString("activity", activity);
                        bundle.putBoolean("isSdkOpen", true);
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("start");
                        bundle.putString("package_name", ResUtils.getContext().getPackageName());
                        intent.putExtra("sdkData", bundle);
                        startActivity(intent);
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    super_should = super.shouldOverrideUrlLoading(view, url);
                }
                return super_should;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the progress bar for each page start, including redirects. onPageFinished
                // hides it again.
                super.onPageStarted(view, url, favicon);
                mPogressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPogressBar.setVisibility(View.GONE);
                // No error was recorded, so the page is shown and the error image hidden. After an
                // error the flag is reset first, so the next load starts clean, and the error
                // image replaces the WebView.
                if (!isNetError) {
                    sFloatBallErrorIv.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    isNetError = false;
                    sFloatBallErrorIv.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is called for subresource failures as well as the main page, so
                // any failed request in a load marks the whole page as failed.
                isNetError = true;
            }
        };
        webView.setWebViewClient(client);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers onResume running before views exist. Hiding the overlay here ends
        // the WeChat login wait when the user returns.
        if (mWxLoginProgressLy != null) {
            mWxLoginProgressLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The dialog window exists by now, so its enter and exit animation can be set: slide up in
        // portrait, the default fragment animation in landscape.
        super.onActivityCreated(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getDialog().getWindow().getAttributes().windowAnimations = ResUtils.getResId("FragmentDialogDownUpAnimation", "style");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getDialog().getWindow().getAttributes().windowAnimations = ResUtils.getResId("FragmentDialogAnimation", "style");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a transparent theme removes the dialog frame and background, so only
        // the inflated layout shows.
        setStyle(STYLE_NO_FRAME, ResUtils.getResId("TransparentTheme", "style"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The layout is chosen from the orientation at creation time. Other orientation values
        // leave view null before initView.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(ResUtils.getResId("wy_activity_float_ball_sidebar_portrait", "layout"), container, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(ResUtils.getResId("wy_activity_float_ball_sidebar", "layout"), container, false);
        }
        initView(view);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // During a WeChat login, with isBackEnable false, a rotation removes the sidebar instead
        // of keeping it on screen.
        if (!isBackEnable) {
            FloatingMagnetView.removeFloatBallSidebar(); //微信登录过程中配置变化时，直接移除
        }
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * from each creating one.
     */
    public static FloatBallSidebarFrameLayout get() {
        if (mInstance == null) {
            synchronized (FloatBallSidebarFrameLayout.class) {
                if (mInstance == null) {
                    mInstance = new FloatBallSidebarFrameLayout();
                }
            }
        }
        return mInstance;
    }

    /**
     * Shows the shared instance under the tag "pay" through the platform FragmentManager. Making
     * it non-cancelable stops back presses and outside taps from closing it, so it closes only
     * through the listed close paths. A null activity only shows and logs an error.
     */
    public void showFloatBallDialog(Activity fragmentActivity) {
        if (fragmentActivity != null) {
            this.mActivity = fragmentActivity;
            mInstance.show(fragmentActivity.getFragmentManager(), "pay");//从全局的单例模式中获取单例的浮球中心
            mInstance.setCancelable(false);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_center_parameters_error", "string")));
            Logger.logLong(ResUtils.getString(ResUtils.getResId("wy_center_parameters_error", "string")));
        }
    }

    /**
     * Dismissing with state loss allowed lets removal work after the host has saved its state.
     * Clearing mInstance makes the next get() return a new fragment. The WebView is then emptied
     * and destroyed, so this object cannot load pages again.
     */
    public void onRemove() {
        if (mInstance != null) {
            try {
                mInstance.dismissAllowingStateLoss();
                mInstance = null;
            } catch (Exception e) {
                Logger.logLong("dismiss e");
            }
        }
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name on each click, so the checks depend on the layout's view names
        // matching these strings.
        if (v.getId() == ResUtils.getResId("float_ball_close_iv", "id") ||
                v.getId() == ResUtils.getResId("ly_float_ball_close", "id")) {
            finishActivity();
        } else if (v.getId() == ResUtils.getResId("float_ball_display_iv", "id")) {
            hideFloatBallLy();
        } else if (v.getId() == ResUtils.getResId("ly_shark_show_close_iv", "id")) {
            // Hides the sidebar and the floating ball and records in InitUtil that the ball should
            // stay hidden.
            FloatingMagnetView.hideFloatBallSidebar();
            InitUtil.isShowFloatBall = false;
            CommonSdk.hideFloatBall();
        } else if (v.getId() == ResUtils.getResId("float_ball_error_Iv", "id")) {
            refreshWebView();
        }
    }

    private void finishActivity() {
        FloatingMagnetView.removeFloatBallSidebar();
    }

    private void hideFloatBallLy() {
        // The float-ball layout is hidden before the user answers. Choosing cancel leaves it
        // hidden.
        mLyFloatBall.setVisibility(View.GONE);
        new CommonDialog(mActivity, true, ResUtils.getResId("my_dialog", "style"),
                ResUtils.getString(ResUtils.getResId("wy_shark_phone_show_float", "string")),
                new CommonDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // Closes the centre (not the game's activity), then hides the ball
                            finishActivity();
                            InitUtil.isShowFloatBall = false;
                            CommonSdk.hideFloatBall();
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string")))
                .setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string")))
                .show();
    }

    //刷新webview
    public void refreshWebView() {
        // A pending one-shot URL takes priority and is loaded as given, with no token or
        // orientation added.
        if (!TextUtils.isEmpty(mqttOpenUrl)) {
            webView.loadUrl(mqttOpenUrl);
            mqttOpenUrl = "";
        } else {
            String url = null;
            // The URL is taken from GameConfig first, then from the value saved under
            // "sFloatH5Url". With neither, the error image is shown, and tapping it calls this
            // method again.
            if (!TextUtils.isEmpty(GameConfig.floatH5Url)) {
                url = GameConfig.floatH5Url;
            } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Url"))) {
                url = SpUtils.getInstance().getString("sFloatH5Url");
            } else {
                mPogressBar.setVisibility(View.GONE);
                sFloatBallErrorIv.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return;
            }
            int rotation_temp;
            // landscape is 1 when the screen is wider than tall, otherwise 2, so a square screen
            // reports 2.
            if (ScreenUtil.getScreenWidth() > ScreenUtil.getScreenHeight()) {
                rotation_temp = 1;
            } else {
                rotation_temp = 2;
            }
            // Picks the separator so the query stays valid. For example, "page" becomes
            // "page?token=T&landscape=1", and "page?a=1" becomes "page?a=1&token=T&landscape=2".
            // The token is added without encoding.
            if (url.contains("?")) {
                url = url + "&token=" + GameConfig.token + "&landscape=" + rotation_temp;
            } else {
                url = url + "?token=" + GameConfig.token + "&landscape=" + rotation_temp;
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Shows or hides the drawer layout, not the dialog itself.
     */
    public void setVisibility(boolean isShow) {
        if (isShow) {
            mDrawerLayout.setVisibility(View.VISIBLE);
            // After a phone-binding flow, the page is reloaded only if binding succeeded. The
            // pending flag is cleared either way, so the check runs once per flow.
            if (isShowBingPhone) {
                if (isShowBingPhoneSuccess) {
                    refreshWebView();
                }
                isShowBingPhone = false;
            }
        } else {
            mDrawerLayout.setVisibility(View.GONE);
        }
    }
}
