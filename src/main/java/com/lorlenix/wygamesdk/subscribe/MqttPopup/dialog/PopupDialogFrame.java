/*
 * Shows a web page in a frameless dialog fragment, sized and optionally rotated from options that
 * showPopupDialog stores before the fragment is shown. The page drives the SDK by navigating to
 * special URLs: shouldOverrideUrlLoading matches each one against prefixes kept in string
 * resources and starts account switching, login screens, downloads, external apps, clipboard
 * copies, sidebar changes or payment steps, and only http and https load in place. When a payment
 * callback is supplied, closing the popup goes through continuePay or cancelPay, and
 * callBackPayState reports success or failure according to isCancelPay. A loading dialog ends the
 * payment wait: a Timer posts to the handler, which runs hideLoadingDialog. onRemove reports any
 * pending result and destroys the WebView before dismissing.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.download.DownloadService;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.ShareUtil;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.JsInterface;

import java.util.Timer;
import java.util.TimerTask;

public class PopupDialogFrame extends BaseDialogFragment implements Popup.View {

    /**
     * Page loaded by refreshWebView; initView sets it only when the url it receives is non-empty,
     * so otherwise it stays null.
     */
    private String BASE_URL;
    private WebView webView;
    private ProgressBar mPogressBar;
    private ImageView webViewCloseIv;
    private FrameLayout webViewLy;
    /**
     * Area around the web box; it reacts to taps only when clickCloseDialog was true.
     */
    private View outsideView;
    private FrameLayout mRelaLy;
    private ProgressDialog mProgressDialog;
    /*------弹窗显示的高度、宽度、屏幕方向-----*/
    private int mHeight, mWidth;
    /**
     * Rotation request: "1" turns the web box 90° while the activity is portrait, "2" turns it
     * -90° while landscape, and any other value leaves it unrotated.
     */
    private String mLandscape = "0";
    private String mUrl;
    private boolean mIsClickClose;
    private boolean mIsAlpha;
    private boolean mIsShowCloseBtn;
    /*------弹窗显示的高度、宽度 end -----*/
    /*------自定义支付需要的参数-----*/
    private String mPayType;
    /**
     * Payment result callback. While it is non-null, closing the popup runs continuePay instead of
     * removing it, and callBackPayState reports to it. hideLoadingDialog clears it, so a later
     * onRemove reports nothing.
     */
    private IResult<String> mOrderExtraIRsult;
    /**
     * Ends the loading wait; hideLoadingDialog cancels and clears it.
     */
    private Timer mHideTimer;
    /*------自定义支付需要的参数 end -----*/

    private Context context = ResUtils.getContext();
    private Activity activity = CommonSdk.currentActivity;
    private boolean isLandscape = false;
    private IWXAPI api;


    /**
     * Set by cancelPay so that the next callBackPayState calls onFail instead of onSuccess; it is
     * reset once that failure is reported.
     */
    private boolean isCancelPay = false;

    public PopupDialogFrame() {
    }

    /**
     * Stores the display and payment options. onCreateView reads them, so they must be set before
     * the fragment's view is created; showPopupDialog calls this before show for that reason.
     */
    private void setParameter(int mWidth, int mHeight, String mUrl, boolean mIsClickClose, boolean mIsAlpha, boolean mIsShowCloseBtn, String mLandscape, String mPayType, IResult<String> mOrderExtraIRsult) {
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mUrl = mUrl;
        this.mIsClickClose = mIsClickClose;
        this.mIsAlpha = mIsAlpha;
        this.mIsShowCloseBtn = mIsShowCloseBtn;
        this.mLandscape = mLandscape;
        this.mPayType = mPayType;
        this.mOrderExtraIRsult = mOrderExtraIRsult;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style, with the theme looked up by resource name, so the dialog draws only the
        // inflated layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtils.getResId("TransparentTheme", "style"));
        PopupModel model = new PopupModel();
        new PopupPresenter(this, model).start();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        android.view.View view = inflater.inflate(ResUtils.getResId("wy_fragment_mqtt_popup_web", "layout"), container, false);
        initView(view, mWidth, mHeight, mUrl, mIsClickClose, mIsAlpha, mIsShowCloseBtn);
        // Back on the dialog removes the popup with the false flag. Returning false leaves the
        // event unconsumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    CommonSdk.removePopupView(false);
                }
                return false;
            }
        });
        return view;
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99://延时结束，关闭加载框
                    hideLoadingDialog();
                    break;
                default:
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires the inflated views, then sizes, rotates, attaches close actions and loads the page.
     * The order matters because the rotation step replaces the layout params that the sizing step
     * set.
     */
    private void initView(View view, int webViewWidth, int webViewHeight, String url, boolean clickCloseDialog, boolean isAlpha, boolean isShowCloseBtn) {
        mRelaLy = (FrameLayout) view.findViewById(ResUtils.getResId("wy_mqtt_web_view_ly", "id"));
        outsideView = view.findViewById(ResUtils.getResId("wy_mqtt_web_outside_view", "id"));
        mPogressBar = (ProgressBar) view.findViewById(ResUtils.getResId("float_ball_progress", "id"));
        webView = (WebView) view.findViewById(ResUtils.getResId("wy_mqtt_web_wv", "id"));
        webViewLy = (FrameLayout) view.findViewById(ResUtils.getResId("wy_mqtt_web_ly", "id"));
        webViewCloseIv = (ImageView) view.findViewById(ResUtils.getResId("wy_mqtt_web_close", "id"));
        webViewCloseIv.setColorFilter(Color.parseColor("#546E7A"));
        if (!isShowCloseBtn) {
            webViewCloseIv.setVisibility(android.view.View.GONE);
        }
        //监听物理按钮事件
        webView.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View view, int i, KeyEvent keyEvent) {
                // Only the key-up of back, and only when there is a current activity, calls
                // WyGame.exit. On exit the float ball is removed and the whole process is killed.
                if (KeyEvent.ACTION_UP == keyEvent.getAction() && i == KeyEvent.KEYCODE_BACK && CommonSdk.currentActivity != null) {
                    WyGame.exit(CommonSdk.currentActivity, new OnExitListener() {
                        @Override
                        public void onExit() {
                            CommonSdk.removeFloatBall();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }
                // Every back event, down and up, is consumed, so the WebView does not act on it,
                // for example by going back in its history.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });

        // Entered when some dimension is positive and some dimension is below the screen size.
        // Each side is then applied only if it lies strictly between 0 and the screen size;
        // otherwise the layout's own value stays. Example on a 1080x1920 screen: width 1200 and
        // height 600 enter the block; width stays unchanged because 1200 ≥ 1080, and height
        // becomes 600.
        if ((webViewWidth > 0 || webViewHeight > 0) && (webViewWidth < ScreenUtil.getScreenWidth() || webViewHeight < ScreenUtil.getScreenHeight())) {
            ViewGroup.LayoutParams linearParams = webViewLy.getLayoutParams();
            int w = android.view.View.MeasureSpec.makeMeasureSpec(0,
                    android.view.View.MeasureSpec.UNSPECIFIED);
            int h = android.view.View.MeasureSpec.makeMeasureSpec(0,
                    android.view.View.MeasureSpec.UNSPECIFIED);
            webViewLy.measure(w, h);
            if (webViewWidth < ScreenUtil.getScreenWidth() && webViewWidth > 0) {
                linearParams.width = webViewWidth;
            }
            if (webViewHeight < ScreenUtil.getScreenHeight() && webViewHeight > 0) {
                linearParams.height = webViewHeight;
            }
            webViewLy.setLayoutParams(linearParams);
        }
        if (activity != null) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                if (mLandscape.equals("2")) {
                    webViewWidth = Math.min(webViewWidth, ScreenUtil.getShortSide());
                    webViewHeight = Math.min(webViewHeight, ScreenUtil.getLongSide());
                    if (webViewLy != null) {
                        // Width and height are swapped in these params, so after the quarter turn
                        // the box shows the requested size. These new params replace any set by
                        // the sizing step above.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webViewHeight, webViewWidth);
                        webViewLy.setLayoutParams(layoutParams);
                        // The turn is animated over 800 ms, and the translations below recentre
                        // the swapped box; the portrait branch uses the same arithmetic.
                        ObjectAnimator.ofFloat(webViewLy, "rotation", -90).setDuration(800).start();
                        webViewLy.setTranslationX(-((webViewHeight - ScreenUtil.getShortSide()) / 2));
                        webViewLy.setTranslationY((ScreenUtil.getLongSide() - webViewWidth) / 2);
                    }
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLandscape = false;
                if (mLandscape.equals("1")) {
                    webViewWidth = Math.min(webViewWidth, ScreenUtil.getShortSide());
                    webViewHeight = Math.min(webViewHeight, ScreenUtil.getLongSide());
                    if (webViewLy != null) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webViewHeight, webViewWidth);
                        webViewLy.setLayoutParams(layoutParams);
                        ObjectAnimator.ofFloat(webViewLy, "rotation", 90).setDuration(800).start();
                        // Example with short side 1080, long side 1920, width 600 and height 1000:
                        // the box is 1000 by 600, the X shift is -((1000-1080)/2) = 40 and the Y
                        // shift is (1920-600)/2 = 660. Integer division truncates.
                        webViewLy.setTranslationX(-((webViewHeight - ScreenUtil.getShortSide()) / 2));
                        webViewLy.setTranslationY((ScreenUtil.getLongSide() - webViewWidth) / 2);
                    }
                }
            }
        }
        // Outside taps do nothing unless enabled. When a payment callback is pending they continue
        // the payment instead of closing the popup.
        if (clickCloseDialog) {
            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrderExtraIRsult != null) {
                        continuePay();
                    } else {
                        CommonSdk.removePopupView(false);
                    }
                }
            });
        }
        initWebview(webView, isAlpha);
        // An empty url leaves the WebView blank and BASE_URL unset.
        if (!TextUtils.isEmpty(url)) {
            BASE_URL = url;
            refreshWebView();
        }
        // Same choice as an outside tap: continue a pending payment, otherwise remove the popup.
        webViewCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderExtraIRsult != null) {
                    continuePay();
                } else {
                    CommonSdk.removePopupView(false);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView webview, boolean isAlpha) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setScrollContainer(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        // Page scripts reach the SDK through the object named WyGameSdk.
        webview.addJavascriptInterface(new JsInterface(getActivity(), webview), "WyGameSdk");
        //设置 js 可以直接打开窗口，如 window.open()，默认为 false
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // DOM storage stays off, so pages cannot rely on localStorage or sessionStorage.
        webview.getSettings().setDomStorageEnabled(false);
        // Transparent mode clears both the background colour and its alpha, so whatever is behind
        // the dialog shows through.
        if (isAlpha) {
            webview.setBackgroundColor(Color.TRANSPARENT);
            webview.getBackground().setAlpha(0);
        }
        webview.requestFocus(View.FOCUS_DOWN);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden on finish and on error, and shown again when the next
                // page starts.
                mPogressBar.setVisibility(View.GONE);
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                mPogressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mPogressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean isOverride = true;
                // Switch account needs a current activity to host the confirm dialog; without one,
                // nothing happens.
                if (url.equals(ResUtils.getString(ResUtils.getResId("switch_account_url", "string")))) {
                    if (CommonSdk.currentActivity != null) {
                        new CommonDialog(CommonSdk.currentActivity, true, ResUtils.getResId("my_dialog", "style"), ResUtils.getString(ResUtils.getResId("wy_switch_account_hint", "string")), new CommonDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                // On confirm, the sidebar is removed and the logout listener is
                                // called. The trampoline notice is sent only when a listener
                                // exists and trampoline is configured, and an automatic switch
                                // follows only if autoSwitchLogin is set. The dialog is dismissed
                                // on either answer.
                                if (confirm) {
                                    FloatingMagnetView.removeFloatBallSidebar();
                                    if (WyGame.sSwitchAccountListener != null) {
                                        WyGame.sSwitchAccountListener.onLogout();
                                        if (!TextUtils.isEmpty(GameConfig.trampolineUrl) && GameConfig.trampolineEnabled) {
                                            WebGameActivity.notifySwitchAccount();
                                        }
                                    }
                                    if (WebGameActivity.autoSwitchLogin) {
                                        WyGame.switchAccount();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string"))).setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string"))).setTitle(ResUtils.getString(ResUtils.getResId("wy_is_switch_account", "string"))).show();
                    }
                } else if (url.equals(ResUtils.getString(ResUtils.getResId("re_login_url", "string")))) {
                    // Unlike switch account, re-login asks no confirmation and always calls
                    // switchAccount after closing the popup.
                    CommonSdk.removePopupView(false);
                    if (WyGame.sSwitchAccountListener != null) {
                        WyGame.sSwitchAccountListener.onLogout();
                    }
                    WyGame.switchAccount();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("bind_phone_url", "string")))) {//绑定手机号
                    CommonSdk.removePopupView(false);
                    CommonSdk.showLoginViewStyle3();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("change_password_url", "string")))) {//修改密码
                    CommonSdk.removePopupView(false);
                    CommonSdk.showLoginViewStyle2();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("call_phone_url", "string")))) {//拨打电话
                    // The number is everything after the prefix, taken without decoding.
                    String phoneNumer = url.substring(ResUtils.getString(ResUtils.getResId("call_phone_url", "string")).length());
                    ResUtils.callPhone(phoneNumer);
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("open_other_url", "string")))) {
                    // The whole URL is decoded before the prefix length is cut off, so the prefix
                    // must decode to itself for the cut to land in the right place.
                    String newUrl = ResUtils.decodeUrl(url);
                    String start = ResUtils.getString(ResUtils.getResId("open_other_url", "string"));
                    String open_url = newUrl.substring(start.length());
                    // ".apk" anywhere in the decoded URL, query included, sends it to the download
                    // service, which is addressed by explicit component in this package.
                    if (newUrl.contains(".apk")) {//后缀为.apk的启动下载服务
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setComponent(new ComponentName(ResUtils.getContext().getPackageName(), DownloadService.class.getName()));
                        intent.putExtra(ResUtils.getString(ResUtils.getResId("key_download_url", "string")), open_url);
                        ResUtils.getContext().startService(intent);
                    } else {//否则打开浏览器
                        ResUtils.openBrowser(open_url);
                    }
                } else if (url.equals(ResUtils.getString(ResUtils.getResId("app_back", "string"))) || url.equals(ResUtils.getString(ResUtils.getResId("app_close", "string")))) {
                    // This is the only branch that passes true to removePopupView.
                    CommonSdk.removePopupView(true);
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("app_wx_login", "string")))) {//微信授权登录
                    // The app id follows the prefix, is decoded with GzipCodec and is stored in
                    // the shared GameConfig.wxAppId; an empty result shows the parameter-error
                    // toast.
                    GameConfig.wxAppId = GzipCodec.decodeText(url.substring(ResUtils.getString(ResUtils.getResId("app_wx_login", "string")).length()));
                    if (!TextUtils.isEmpty(GameConfig.wxAppId)) {
                        api = WXAPIFactory.createWXAPI(ResUtils.getContext(), GameConfig.wxAppId, false);
                        api.registerApp(GameConfig.wxAppId);
                        if (!api.isWXAppInstalled()) {
                            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
                        } else {
                            // Back on the sidebar is disabled before the authorization request is
                            // handed off through sendReq.
                            FloatBallSidebarFrameLayout.isBackEnable = false;
                            SendAuth.Req wxReq = new SendAuth.Req();
                            wxReq.scope = "snsapi_userinfo";
                            wxReq.state = "wechat_sdk_demo_test";
                            api.sendReq(wxReq);
                        }
                    } else {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_login_parameter_error", "string")));
                    }

                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {//启动微信或支付宝客户端
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the start work from a context that may not be an Activity.
                        // A missing app raises ActivityNotFoundException, which is shown as a
                        // toast.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                    }
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_copy_text", "string")))) {//复制文本
                    try {
                        // The tail after the prefix is decoded twice, so the page must encode the
                        // text twice. Any failure is only logged, and no toast appears.
                        String text = url.substring(ResUtils.getString(ResUtils.getResId("wy_copy_text", "string")).length());
                        text = ResUtils.decodeUrl(text);
                        text = ResUtils.decodeUrl(text);
                        ClipboardManager cmb = (ClipboardManager) ResUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        Logger.logLong("copy text error");
                    }
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                    }
                } else if (ResUtils.getString(ResUtils.getResId("return_game", "string")).endsWith(url)) {//刷新游戏接口
                    refreshWebView();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_popup_web_view", "string")))) {
                    CommonSdk.openPopupFromUri(url);
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_center", "string")))) {
                    // Reads the url and action query parameters. The center opens with the decoded
                    // url, or with an empty one when none is given, and action=close also removes
                    // the popup.
                    Uri mUri = Uri.parse(url);
                    String centerUrl = UriUtil.getParam(mUri, "url");
                    String action = UriUtil.getParam(mUri, "action");
                    if (!TextUtils.isEmpty(centerUrl)) {
                        FloatingMagnetView.initFloatBallSidebar(ResUtils.decodeUrl(centerUrl));
                    } else {
                        FloatingMagnetView.initFloatBallSidebar("");
                    }
                    if (action.equals("close")) {
                        CommonSdk.removePopupView(false);
                    }
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_close_center", "string")))) {
                    FloatingMagnetView.removeFloatBallSidebar();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("app_wx_share", "string")))) {
                    ShareUtil.shareWx(url);
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_pay_continue", "string")))) {
                    if (mOrderExtraIRsult != null) {
                        continuePay();
                    } else {
                        CommonSdk.removePopupView(false);
                    }
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_pay_cancel", "string")))) {
                    if (mOrderExtraIRsult != null) {
                        cancelPay();
                    } else {
                        CommonSdk.removePopupView(false);
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {//支持自定义WebView内部跳转
                    // Defers to the default client, which lets http and https load inside the
                    // popup.
                    isOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return isOverride;
            }
        });
    }

    /*
    * 取消支付
    * */
    private void cancelPay() {
        // The cancel flag is set before dismissing, so failure is what callBackPayState reports
        // next.
        isCancelPay = true;
        CommonSdk.dismissPayDialog();
        CommonSdk.dismissPopupDialog();
    }

    /*
    * 继续支付
    * */
    private void continuePay() {
        // Type coin_h5 only closes the pay dialog. Any other type, including an empty one, shows
        // the waiting spinner, which reports the result at once and hides itself after a delay.
        if (!TextUtils.isEmpty(mPayType) && mPayType.equals("coin_h5")) {
            CommonSdk.dismissPayDialog();
        } else {
            showLoadingDialog(getActivity(), "正在等待支付中...");
        }
    }

    /*
    * CP获取支付结果
    * */
    private void callBackPayState() {
        // Reports nothing when no callback is held. Otherwise it calls onSuccess unless a cancel
        // was flagged; in that case it calls onFail and resets the flag for a later payment. Both
        // calls pass an empty string.
        if (mOrderExtraIRsult != null) {
            if (!isCancelPay) {
                mOrderExtraIRsult.onSuccess("");
            } else {
                mOrderExtraIRsult.onFail("");
                isCancelPay = false;
            }
        }
    }

    public void onPause() {
        super.onPause();
        // Leaving the screen ends the payment wait early, which also clears the callback and
        // dismisses the pay popup.
        if (mProgressDialog != null) {
            hideLoadingDialog();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
        if (mProgressDialog != null) {
            hideLoadingDialog();
        }
    }

    /**
     * Entry point. The options are stored before show so that onCreateView can read them. With
     * neither a given nor a current activity, it returns without showing; closeDocker removes the
     * float sidebar first.
     */
    public void showPopupDialog(Activity activity, int width, int height, String url, boolean isClickOutsideView, boolean isTranslucent, boolean isShowCloseBtn, String landscape, boolean closeDocker, String payType, IResult<String> result) {
        setParameter(width, height, url, isClickOutsideView, isTranslucent, isShowCloseBtn, landscape, payType, result);
        if (activity == null) {
            if (CommonSdk.currentActivity != null) {
                activity = CommonSdk.currentActivity;
            } else {
                return;
            }
        }
        if (closeDocker) {
            FloatingMagnetView.removeFloatBallSidebar();
        }
        if (activity != null) {
            // Shown under the tag "pay" and made non-cancelable, so back and outside taps do not
            // dismiss the dialog by themselves; they go through the listeners set in onCreateView
            // and initView.
            show(activity.getFragmentManager(), "pay");
            setCancelable(false);
        } else {
            Logger.logLong("创建popup异常");
        }
    }

    /**
     * Reports any pending payment result first, then tears down the WebView and dismisses. It
     * needs the view to exist, because webView is used without a check.
     */
    public void onRemove() {
        callBackPayState();
        webView.removeAllViews();
        webView.destroy();
        dismiss();
    }

    public void hideLoadingDialog() {
        // Clearing the callback means a later onRemove or callBackPayState reports nothing more.
        if (mOrderExtraIRsult != null) {
            mOrderExtraIRsult = null;
        }
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        // The pay popup is dismissed only if a loading dialog was actually open.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            CommonSdk.dismissPopupDialog();//取消支付弹窗
        }
    }


    public void showLoadingDialog(Context context, String msg) {
        // The spinner is reused across calls and the user cannot cancel it, so the wait ends only
        // through hideLoadingDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        schedulerHideTimer();
    }

    public void schedulerHideTimer() {
        // The result is reported before the wait starts, so the callback already holds success or
        // failure while the spinner is still showing.
        callBackPayState();//提前返回支付结果
        mHideTimer = new Timer();
        // After the delay from the wy_delayed_pay_duration integer resource, in milliseconds, the
        // timer thread posts code 99 to handler, which runs hideLoadingDialog.
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = 99;
                handler.sendMessage(message);
            }
        }, ResUtils.getInteger(ResUtils.getResId("wy_delayed_pay_duration", "integer")));
    }

    @Override
    public void setPresenter(Popup.Presenter presenter) {

    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    public void refreshWebView() {
        webView.loadUrl(BASE_URL);
    }

}
