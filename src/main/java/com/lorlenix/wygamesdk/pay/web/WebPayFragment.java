/*
 * Hosts a web payment page and routes its outcome back into the payment dialog. Arguments supply
 * the order id, which is copied into CommonSdk.orderId, along with the page URL and whether the
 * page is shown; when the page is hidden, a spinner with a one-shot timeout is shown in its place.
 * Wallet-scheme links are handed to an external app with CommonSdk.paying set. Returning to the
 * fragment with that flag set, following the return link, or pressing the close button leads to
 * closePay, which acts once: it either swaps in CheckPayStatusFragment for the order or just
 * dismisses the dialog.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WebPayFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout h5PayLayout;
    private WebView webView;
    private Button closeButton;
    private String payUrl;
    /**
     * Read from the "is_show_web_pay" argument; false hides the page layout, shows the spinner,
     * and makes closePay dismiss the dialog instead of checking status.
     */
    private boolean showWebPay = false;
    /**
     * Makes closePay's routing run once, so repeated close events do not push a second status
     * screen.
     */
    private boolean payFinished = false;
    private ProgressDialog progressDialog;
    /**
     * One-shot timeout for the spinner; it is non-null only while a timeout is pending, which lets
     * startTimeout avoid stacking timers.
     */
    private Timer timer;

    private void initViews(View view) {
        h5PayLayout = view.findViewById(ResUtils.getResId("wy_h5_pay_ll", "id"));
        webView = view.findViewById(ResUtils.getResId("pay_wv", "id"));
        closeButton = view.findViewById(ResUtils.getResId("close_btn", "id"));
        closeButton.setOnClickListener(this);

        if (!showWebPay) {
            h5PayLayout.setVisibility(View.GONE);
            showLoading(getActivity(), "\u6b63\u5728\u7b49\u5f85\u652f\u4ed8\u4e2d...");
        }
    }

    public static WebPayFragment newInstance() {
        return new WebPayFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPayPage() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error removes the spinner early, since the player cannot cancel it.
                dismissLoading();
            }

            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // This callback is invoked only on API 23 and later; on older versions only the
                // generic error above clears the spinner.
                dismissLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isHandled = true;
                // The test runs on the resource string: it matches when the URL equals that string
                // or its ending, e.g. a resource ending in "/back" matches the URL "/back".
                if (ResUtils.getString(ResUtils.getResId("return_game", "string")).endsWith(url)) {
                    closePay();
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Hand the payment scheme over to the installed wallet app
                    try {
                        CommonSdk.paying = true;
                        // The flag lets the wallet app start from a context that may not be an
                        // activity; paying is set first so onResume can recognise a return from
                        // the wallet.
                        ResUtils.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dismissLoading();
                    } catch (Exception e) {
                        // Clearing the order id makes closePay below dismiss the dialog instead of
                        // opening the status screen.
                        CommonSdk.orderId = "";
                        ToastUtils.show(
                                ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                        CommonSdk.paying = false;
                        e.printStackTrace();
                        dismissLoading();
                        closePay();
                    }
                } else {
                    // Web links return the default result, false, so the WebView loads them
                    // itself; any other scheme keeps isHandled true and is not loaded.
                    if (url.startsWith("http://") || url.startsWith("https://"))
                        isHandled = super.shouldOverrideUrlLoading(view, url);
                }
                return isHandled;
            }
        });

        webView.loadUrl(payUrl);
    }

    private void closePay() {
        if (!payFinished) {
            // Status checking needs both a visible page and an order id; otherwise the dialog
            // simply closes and no result is reported from here.
            if (showWebPay && !TextUtils.isEmpty(CommonSdk.orderId)) {
                showCheckPayStatus();
            } else {
                CommonSdk.dismissPayDialog();
            }

            payFinished = true;
        }

        // The spinner and its timeout are cleared on every call, even after the routing has
        // already run.
        dismissLoading();
    }

    private void showCheckPayStatus() {
        CheckPayStatusFragment checkPayStatusFragment = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(
                ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), CommonSdk.orderId);
        checkPayStatusFragment.setArguments(bundle);
        // The order id goes under the same resource-named key that CheckPayStatusFragment reads
        // back.
        FragmentUtils.replaceFragment(getFragmentManager(), checkPayStatusFragment, ResUtils.getResId("content_fl", "id"));
    }

    public void showLoading(Context context, String message) {
        // The dialog is built once and reused until dismissLoading drops it; the user cannot
        // cancel it, so only dismissLoading removes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();

        startTimeout();
    }

    public void dismissLoading() {
        // Nulling both lets the next showLoading build a fresh dialog and timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 99:
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    public void startTimeout() {
        // The resource value is passed straight to Timer.schedule as a delay in milliseconds, and
        // the task runs once.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 99;
                    timeoutHandler.sendMessage(message);
                }
            }, ResUtils.getInteger(ResUtils.getResId("wy_delayed_pay_duration", "integer")));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until onCreateView has bound webView and the activity exists.
        loadPayPage();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtils.getResId("close_btn", "id")) {
            closePay();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Writes the shared order id that closePay and the hand-off to CheckPayStatusFragment
            // depend on.
            CommonSdk.orderId = bundle.getString(
                    ResUtils.getString(ResUtils.getResId("wy_order_id", "string")));
            payUrl = bundle.getString(
                    ResUtils.getString(ResUtils.getResId("key_pay_url", "string")));
            showWebPay = bundle.getBoolean("is_show_web_pay");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_web_pay", "layout"), container, false);
        view.setOnTouchListener(this);

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In hidden-page mode, a resume with paying set means the player came back from the wallet
        // app; since showWebPay is false, closePay only dismisses the dialog.
        if (!showWebPay) {
            if (CommonSdk.paying) {
                closePay();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending timeout and removes the dialog when the view goes away.
        dismissLoading();
    }
}
