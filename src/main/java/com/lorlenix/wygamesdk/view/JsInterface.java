/*
 * Exposes methods to JavaScript running in a WebView. They read session values from GameConfig,
 * check whether an app is installed, start a coin payment and open a customer service page. Only
 * methods marked with the JavascriptInterface annotation are callable from the page once an
 * instance is registered with a WebView. coinPay turns the page's JSON order into a PaymentInfo
 * and runs the payment on the activity's UI thread. It then reports the outcome back by loading a
 * javascript: URL that calls a page function.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.AppUtil;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

public class JsInterface {

    private Activity activity;
    private WebView webView;

    public JsInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @android.webkit.JavascriptInterface
    public boolean isApkInstall(String packageName){
        return AppUtil.isAppInstalled(ResUtils.getContext(), packageName);
    }

    @android.webkit.JavascriptInterface
    public String getToken() {
        // Returns an empty string in place of an empty or null token. getUid and getVersionCode
        // below return their GameConfig values without this substitution.
        return TextUtils.isEmpty(GameConfig.token) ? "" : GameConfig.token;
    }

    @android.webkit.JavascriptInterface
    public String getUid() {
        return GameConfig.uid;
    }

    @android.webkit.JavascriptInterface
    public String getVersionCode() {
        return GameConfig.versionCode;
    }

    @android.webkit.JavascriptInterface
    public String getApiUrl() {
        return TextUtils.isEmpty(GameConfig.apiUrl) ? "" : GameConfig.apiUrl;
    }


    @JavascriptInterface
    public void coinPay(String payInfo) {
        try {
            PaymentInfo paymentInfo = new PaymentInfo();
            // Fields missing from the JSON stay unset on the PaymentInfo: without an order, no
            // item, item id or amount is copied, and without a user, no uid is copied. Any
            // exception while parsing or copying is caught below and only printed.
            ReqCreateOrderBody body = JsonFormatter.parse(payInfo, ReqCreateOrderBody.class);
            if (body != null) {
                if (body.getOrder() != null) {
                    paymentInfo.setSubject(body.getOrder().getItem());
                    paymentInfo.setSubjectId(body.getOrder().getItem_id());
                    paymentInfo.setOrderAmount(body.getOrder().getAmount());
                }
                if (body.getUser() != null) {
                    paymentInfo.setUid(body.getUser().getId());
                }
            }
            // With a null activity nothing happens, and the page gets neither callback.
            if (activity != null) {
                // JavaScript calls arrive on the WebView's bridge thread; the pay dialog and the
                // float ball must be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WyGame.h5CoinPay(activity, paymentInfo, new IResult<String>() {
                            @Override
                            public void onSuccess(String data) {
                                ToastUtils.show(ResUtils.getString(ResUtils.getResId("pay_success", "string")));
                                // Example: data OK becomes the URL
                                // javascript:wyPay_Callback('OK'), which runs that page function
                                // with the string as its argument.
                                String callback=String.format("javascript:wyPay_Callback('%s')", data);
                                webView.loadUrl(callback);
                                // The float ball is removed only after a successful payment. A
                                // failed payment leaves it in place.
                                FloatingMagnetView.removeFloatBallSidebar();
                            }

                            @Override
                            public void onFail(String data) {
                                ToastUtils.show(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
                                String callback=String.format("javascript:wyPay_Fail_Callback('%s')", data);
                                webView.loadUrl(callback);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getServices() {
        // Does nothing when no customer service URL is configured.
        if (!TextUtils.isEmpty(GameConfig.customerServiceUrl)) {
            ResUtils.openBrowser(GameConfig.customerServiceUrl);
        }
    }

}
