/*
 * Hosts a browser-based game in a full-screen WebView and connects the page to the SDK. onCreate
 * reads the page address from the "webGameUrl" extra, or falls back to GameConfig.trampolineUrl
 * when it is missing or empty. It then sets up the WebView with a JavaScript object named
 * WyGameSdk and loads the page. The inner bridge turns page calls into SDK calls: it parses JSON
 * into SDK beans, runs login, payment and account switching on the UI thread, and reports results
 * by loading javascript: URLs that call functions the page defines. Each lifecycle callback is
 * forwarded to WyGame after the superclass call.
 */
package com.lorlenix.wygamesdk.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 通过 url 加载网页游戏的 Activity。
 * 网页通过 window.WyGameSdk 调用 wyLogin()、wyPay(orderInfo)、wyCommitRoleInfo(roleInfo) 等方法与 SDK 交互。
 */
public class WebGameActivity extends BaseActivity {

    /**
     * Static so notifySwitchAccount can reach the page without an activity reference; it is
     * assigned only in initWebView, so it stays null until an instance has run onCreate, and it is
     * destroyed in onDestroy.
     */
    private static WebView webView;

    /**
     * Written by the page through the bridge's wyAutoSwitchLogin; the call arrives on the
     * WebView's bridge thread, not the UI thread.
     */
    public static boolean autoSwitchLogin = true;

    private String gameUrl;
    /**
     * Filled from the LoginInfo of the most recent successful wyLogin; token below is set the same
     * way.
     */
    private String uid;
    private String token;

    /**
     * Saved in initWebView so that onResume and the delayed task started by the back key can
     * re-apply immersive mode to the same window.
     */
    private Window window;

    /**
     * Calls the page's global wySwitchAccountListener function by loading a javascript: URL into
     * the shared WebView; the page must define that function.
     */
    public static void notifySwitchAccount() {
        String method = "javascript:wySwitchAccountListener()";
        webView.loadUrl(method);
    }

    /**
     * Builds the full-screen flag set and applies it to the decor view; a null window is ignored,
     * so calling this before initWebView has no effect.
     */
    public static void applyImmersiveMode(Window window) {
        // 隐藏状态栏与导航栏（KitKat 起使用沉浸粘性模式）
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces LOW_PROFILE with IMMERSIVE_STICKY, which only exists from KitKat on: a
            // swipe from the edge shows the bars briefly, and they then hide again without another
            // call.
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(uiFlags);
        }
    }


    private void showToast(String msg) {
        ToastUtils.show(msg);
    }

    // 转义后再拼入 js 字符串字面量，防止单引号、反斜杠或换行破坏脚本
    private static String escapeJs(String value) {
        // A null value passes through, and String.format then writes the text null, so the page
        // receives the string 'null' rather than a JavaScript null.
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // The window is stored before applyImmersiveMode so that later re-applications use this
        // same reference.
        window = getWindow();
        applyImmersiveMode(window);
        // View ids are resolved by name at runtime through ResUtils, so the layout must contain a
        // view with the id web_game_view.
        webView = findViewById(ResUtils.getResId("web_game_view", "id"));
        webView.getSettings().setJavaScriptEnabled(true);//启用js功能
        // Exposes the bridge to the page as window.WyGameSdk; only its methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new WebGameJsBridge(this), "WyGameSdk");
        // Every load fetches the game page from the network, so changes on the server reach
        // players without clearing a cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);//设置适应Html5
        webView.requestFocus(View.FOCUS_DOWN);
        //监听
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非 http 或 https 的跳转不在 WebView 中加载
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return true;
                }
                // 其他站点在浏览器中打开，js 桥只留给游戏自己的页面
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(gameUrl).getHost())) {
                    ResUtils.openBrowser(url);
                    return true;
                }
                // A link on the game's own host falls through to the default handling, and the
                // WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void loadGameUrl() {
        webView.loadUrl(gameUrl);
    }


    /**
     * activity 结果处理，转交 SDK
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        回传数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass call so the SDK can handle results of activities it
        // started from this screen.
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }


    /**
     * activity 创建回调
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through ResUtils, so its resource must be named
        // wy_activity_web_game.
        setContentView(ResUtils.getResId("wy_activity_web_game", "layout"));
        //保持屏幕唤醒
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //无转场效果
        overridePendingTransition(0, 0);
        // 调用SDK相应方法
        WyGame.onCreate(this);
        // 游戏内处理账号切换通知
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
            }
        });

        // The extra is read only when an intent exists; a missing or empty value is replaced by
        // the configured trampoline URL below.
        if (getIntent() != null) {
            gameUrl = getIntent().getStringExtra("webGameUrl");
        }
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = GameConfig.trampolineUrl;
        }
        // initWebView must run before loadGameUrl because it assigns the static webView that
        // loadGameUrl uses.
        initWebView();
        loadGameUrl();
    }

    /**
     * activity 销毁回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 调用SDK相应方法
        WyGame.onDestroy(this);
        // Child views are removed before destroy, and webView is not cleared afterwards.
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * activity 物理按钮回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the page has history, back only steps back inside the game; the SDK exit flow
            // starts only when there is nothing left to go back to.
            if (webView.canGoBack()) {
                webView.goBack();//返回上一次 url
                return true;
            } else {
                //延迟后重新隐藏系统栏
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyImmersiveMode(window);
                    }
                }, 500L);
                // 调用 SDK 退出
                WyGame.exit(this, new OnExitListener() {
                    @Override
                    public void onExit() {
                    }
                });
            }
        }
        // Returns false for every case except an in-page back navigation, so the event is not
        // marked as consumed.
        return false;
    }

    /**
     * 新 intent 回调
     *
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 调用SDK相应方法
        WyGame.onNewIntent(this, intent);
    }

    /**
     * 暂停回调
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 调用SDK相应方法
        WyGame.onPause(this);
    }

    /**
     * 权限允许或拒绝结果回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 允许结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 调用SDK相应方法
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 重新启动回调
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 调用SDK相应方法
        WyGame.onRestart(this);
    }

    /**
     * 恢复回调，重新进入沉浸模式
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is applied again each time the activity returns to the foreground, using
        // the window saved in initWebView.
        applyImmersiveMode(window);
        // 调用SDK相应方法
        WyGame.onResume(this);
    }

    /**
     * 开始回调
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 调用SDK相应方法
        WyGame.onStart(this);
    }

    /**
     * 停止回调
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 调用SDK相应方法
        WyGame.onStop(this);
    }

    /*
    * WebGameActivity js 提供给网页发出调用 android 申请授权（登录）、调取支付，以及提交角色信息的交互
     */
    class WebGameJsBridge {

        /**
         * Holds the activity passed in by initWebView.
         */
        private Context context;

        public WebGameJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void wyAutoSwitchLogin(boolean enable) {
            // A plain static write, made directly on the bridge thread without switching to the UI
            // thread.
            autoSwitchLogin = enable;
        }

        @JavascriptInterface
        public void wyCommitRoleInfo(String jsonRoleInfo) {
            // Copies the role fields and the user id from the parsed JSON into a RoleInfo. Missing
            // parts are skipped, so a partly filled or empty RoleInfo is still committed. Any
            // exception is only printed, and the page gets no callback.
            try {
                RoleInfo roleInfo = new RoleInfo();
                ReqSendRoleInfoBody roleInfoBody = JsonFormatter.parse(jsonRoleInfo, ReqSendRoleInfoBody.class);
                if (roleInfoBody != null) {
                    if (roleInfoBody.getRole() != null) {
                        roleInfo.setGameServerId(roleInfoBody.getRole().getServer());
                        roleInfo.setRoleLev(roleInfoBody.getRole().getLevel());
                        roleInfo.setRoleName(roleInfoBody.getRole().getName());
                        roleInfo.setRoleId(roleInfoBody.getRole().getId());
                        // extend is copied only when present, so an absent value leaves RoleInfo's
                        // default in place.
                        if (roleInfoBody.getRole().getExtend() != null) {
                            roleInfo.setExtend(roleInfoBody.getRole().getExtend());
                        }
                    }
                    if (roleInfoBody.getUser() != null) {
                        roleInfo.setUid(roleInfoBody.getUser().getId());
                    }
                }
                // Runs whether or not parsing produced anything, as long as no exception was
                // thrown above.
                WyGame.commitRoleInfo(roleInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wyLogin() {
            // The page calls on the WebView's bridge thread; the login dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the uid and token are kept in the activity and passed to the
                    // page's wyLogin_Success_Callback; on failure the error message goes to
                    // wyLogin_Fail_Callback. Each result also shows a toast.
                    WyGame.login(WebGameActivity.this, new IResult<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo loginInfo) {
                            showToast(ResUtils.getString(ResUtils.getResId("login_success", "string")));
                            uid = loginInfo.getUid();
                            token = loginInfo.getToken();
                            // Both values are escaped before they are placed inside single quotes;
                            // for example the token ab'c reaches the page as 'ab\'c'.
                            String method = String.format("javascript:wyLogin_Success_Callback('%s','%s')", escapeJs(loginInfo.getUid()), escapeJs(loginInfo.getToken()));
                            webView.loadUrl(method);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            showToast(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                            String method = String.format("javascript:wyLogin_Fail_Callback('%s')", escapeJs(errorMsg));
                            webView.loadUrl(method);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void wyPay(String jsonOrderInfo) {
            try {
                final PaymentInfo paymentInfo = new PaymentInfo();
                // Order fields are copied in the same way as for role info: a null body, order or
                // user leaves the matching PaymentInfo fields unset, and the payment still starts.
                ReqCreateOrderBody orderInfoBody = JsonFormatter.parse(jsonOrderInfo, ReqCreateOrderBody.class);
                if (orderInfoBody != null) {
                    if (orderInfoBody.getOrder() != null) {
                        paymentInfo.setServerId(orderInfoBody.getOrder().getServer());
                        paymentInfo.setSubject(orderInfoBody.getOrder().getItem());
                        paymentInfo.setSubjectId(orderInfoBody.getOrder().getItem_id());
                        paymentInfo.setRoleId(orderInfoBody.getOrder().getRole_id());
                        paymentInfo.setRoleLevel(orderInfoBody.getOrder().getRole_level());
                        paymentInfo.setRoleName(orderInfoBody.getOrder().getRole_name());
                        paymentInfo.setCpBillNo(orderInfoBody.getOrder().getCp_order_id());
                        paymentInfo.setOrderAmount(orderInfoBody.getOrder().getAmount());
                        paymentInfo.setExtraInfo(orderInfoBody.getOrder().getCp_extra_info());
                    }
                    if (orderInfoBody.getUser() != null) {
                        paymentInfo.setUid(orderInfoBody.getUser().getId());
                    }
                }
                // Shown on the UI thread, like wyLogin
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WyGame.pay(WebGameActivity.this, paymentInfo, new IResult<String>() {
                            @Override
                            public void onSuccess(String orderNo) {
                                showToast(ResUtils.getString(ResUtils.getResId("pay_success", "string")));
                                // The order number returned by the SDK is passed to the page's
                                // wyPay_Callback; a failure calls wyPay_Fail_Callback with the
                                // escaped error message.
                                String method = String.format("javascript:wyPay_Callback('%s')", escapeJs(orderNo));
                                webView.loadUrl(method);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                showToast(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
                                String method = String.format("javascript:wyPay_Fail_Callback('%s')", escapeJs(errorMsg));
                                webView.loadUrl(method);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wySwitchAccount(){
            // Like login and pay, the account switch runs on the UI thread, because the page calls
            // in on the bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WyGame.switchAccount();
                }
            });
        }

    }


}
