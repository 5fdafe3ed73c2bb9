/*
 * Shows the payment methods of an order passed in the fragment arguments and starts a payment for
 * the chosen one. The continue button takes the index recorded by the adapter's selection
 * callback, shows a blocking progress dialog and asks the presenter to check the order. The
 * presenter answers with either showPopup or handlePayResult. handlePayResult then opens the URL
 * in the browser and closes the pay dialog, or replaces this fragment with a WebPayFragment.
 * Success, failure and cancel are reported through CommonSdk.payCallback before the pay dialog is
 * dismissed, and the presenter must be bound through setPresenter before any pay action.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultAliPay;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.wygamesdk.bean.result.ResultOrderExtra.ResultOrderExtraPopup;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.pay.local.LocalPayContract.PayMethodPresenter;
import com.lorlenix.wygamesdk.pay.local.LocalPayContract.PayMethodView;
import com.lorlenix.wygamesdk.pay.web.WebPayFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LocalPayFragment extends BaseFragment implements View.OnClickListener, PayMethodView {
    private ImageView closeImage;

    private PaymentInfo paymentInfo;
    private LinearLayout payLayout;

    /**
     * Set by markPaying when a web payment is opened and cleared only in the handler's result
     * branch. While it is true, openPayUrl does nothing and the close button does not cancel.
     */
    private boolean isPaying = false;
    /**
     * Read from the arguments in onCreate and left as "" when there are none. It is sent to the
     * presenter's checkOrder and handed on to WebPayFragment.
     */
    private String orderId = "";

    /**
     * Created together with timer in startTimer and cleared together with it in dismissProgress; a
     * null timer means no timer is running.
     */
    private TimerTask timerTask = null;

    private Button continueButton;

    /**
     * Index into the order's pay_method list. It starts at 0 to match the adapter's initial
     * chooseIndex, and onSelectListener updates it.
     */
    private int selectedIndex = 0;
    private Timer timer;
    private PayMethodPresenter presenter;
    private ProgressDialog progressDialog;
    /**
     * Null when the arguments lack the order, in which case initViews builds no list and
     * payWithMethod fails at once.
     */
    private ResultCreateOrderBody orderBody;
    private ListView payListView;

    /**
     * One map per pay method, keyed by the view id names that PayMethodAdapter looks up for each
     * row.
     */
    private ArrayList<Map<String, Object>> payMethods;

    public LocalPayFragment() {
    }

    /**
     * Messages from the timer's background thread are posted here, so the dialog and callback work
     * runs on the handler's thread instead of the timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The timer's first tick arrives about 500 ms after showProgress. dismissProgress
                // then closes the dialog and also stops the timer, so a single tick ends the wait.
                case 99:
                    dismissProgress();
                    break;
                case 1001:
                    // msg.obj must be a Map<String, String> of result fields. Any other object
                    // fails the cast here.
                    ResultAliPay payResult = new ResultAliPay((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Both branches report the outcome first and then clear isPaying, so a
                        // later payment can open a web page again.
                        onPaySuccess();
                        isPaying = false;

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        onPayFail("支付失败");
                        isPaying = false;
                    }
                    break;
            }

        }
    };

    private void payWithMethod(int which) {

        // Without an order body there is no method list to index into, so the payment is reported
        // as failed and the pay dialog closes.
        if (null == orderBody) {
            onPayFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
            return;
        }

        // which must be a valid index into pay_method. The index comes from selectedIndex, which
        // the adapter sets from the row position.
        ResultCreateOrderPaymentMethod currentMethod = orderBody.getOrder().getPay_method().get(which);
        if (null != currentMethod) {
            showProgress(getActivity(), "正在等待支付中...");
            // Sends the method's type, order URL and popup flag to the presenter. The presenter
            // passes them back unchanged to showPopup or handlePayResult.
            presenter.checkOrder(orderId, currentMethod.getType(), currentMethod.getOrder_url(), currentMethod.getPopup());
        } else {
            onPayFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
        }

    }

    /**
     * Looks up the views and builds one row map per pay method. Each note is split into up to
     * three text parts around its last bold tag.
     */
    private void initViews(View v) {
        payLayout = v.findViewById(ResUtils.getResId("wy_pay_ll", "id"));
        phoneText = v.findViewById(ResUtils.getResId("customer_service_phone_tv", "id"));
        closeImage = v.findViewById(ResUtils.getResId("close_pay_iv", "id"));
        continueButton = v.findViewById(ResUtils.getResId("wy_continue_pay_btn", "id"));
        payListView = v.findViewById(ResUtils.getResId("wy_pay_list_view", "id"));

        closeImage.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        if (null != orderBody) {
            if (null != orderBody.getOrder().getPay_method()) {
                payMethods = new ArrayList<>();
                List<ResultCreateOrderPaymentMethod> payment_method = orderBody.getOrder().getPay_method();
                for (int i = 0; i < payment_method.size(); i++) {

                    Map<String, Object> payMethod = new HashMap<>();

                    payMethod.put("wy_pay_info_type_title", payment_method.get(i).getName());

                    if (!TextUtils.isEmpty(payment_method.get(i).getNote()) && payment_method.get(i).getNote().contains("<b>")) {
                        try {
                            // For the note "Pay <b>10</b> now": info1 = "Pay ", info2 = "10" and
                            // info3 = " now". Because lastIndexOf is used, only the last bold span
                            // is split out. Any earlier tags stay in info1.
                            String info1 = payment_method.get(i).getNote().substring(0, payment_method.get(i).getNote().lastIndexOf("<b>"));
                            String info2 = payment_method.get(i).getNote().substring(payment_method.get(i).getNote().lastIndexOf("<b>") + 3, payment_method.get(i).getNote().lastIndexOf("</b>"));
                            String info3 = payment_method.get(i).getNote().substring(payment_method.get(i).getNote().lastIndexOf("</b>") + 4);

                            payMethod.put("wy_pay_info_type_extend1", info1);
                            payMethod.put("wy_pay_info_type_extend2", info2);
                            // The three keys are put only after all three substrings succeed. If
                            // "</b>" is missing or comes before "<b>", substring throws and the
                            // catch leaves the extend keys absent, so the adapter hides that row's
                            // extend area.
                            payMethod.put("wy_pay_info_type_extend3", info3);
                        } catch (Exception e) {
                        }
                    } else if (!TextUtils.isEmpty(payment_method.get(i).getNote())) {
                        // A plain note fills only extend1. The adapter then shows it as a single
                        // line and clears the other two texts.
                        payMethod.put("wy_pay_info_type_extend1", payment_method.get(i).getNote());
                    } else {
                        payMethod.put("wy_pay_info_type_extend1", "");
                        payMethod.put("wy_pay_info_type_extend2", "");
                        payMethod.put("wy_pay_info_type_extend3", "");
                    }

                    payMethod.put("wy_pay_left_icon", payment_method.get(i).getLogo());

                    // The first row starts out checked, matching selectedIndex 0.
                    if (i == 0) {
                        payMethod.put("wy_pay_right_icon", ResUtils.getResId("wy_iv_coupon_true", "drawable"));
                    } else {
                        payMethod.put("wy_pay_right_icon", ResUtils.getResId("wy_iv_pay_un_check", "drawable"));
                    }

                    payMethods.add(payMethod);
                }
                PayMethodAdapter payMethodAdapter = new PayMethodAdapter(payMethods, ResUtils.getContext(), ResUtils.getResId("wy_pay_list_item", "layout"));
                payListView.setAdapter(payMethodAdapter);
                // The listener is attached right after the adapter is set, which is before any row
                // can be tapped. The adapter calls it on every row click without a null check.
                payMethodAdapter.setOnSelectListener(new onSelectListener());
            }
        }

        ViewUtils.adaptView(payLayout);
        ViewUtils.adaptView(continueButton);
    }

    /**
     * Used by the fixed-id click branches, which take the type, URL and popup flag from GameConfig
     * instead of orderBody. It follows the same presenter path as payWithMethod.
     */
    private void startPay(final String payType, final String payUrl, final String popupFlag) {
        showProgress(getActivity(), "正在等待支付中...");
        presenter.checkOrder(orderId, payType, payUrl, popupFlag);
    }

    /**
     * 打开支付链接
     */
    private void openPayUrl(String url, boolean isShowWebPay) {
        if (!isPaying) {
            // The flag is set before the fragment is replaced, so a second result arriving for the
            // same payment cannot open another web page.
            markPaying();
            showWebPay(url, isShowWebPay);
        }
    }

    public static LocalPayFragment newInstance() {
        return new LocalPayFragment();
    }

    private void showServicePhone() {
        // phoneText is null if the layout has no such view. This runs from onActivityCreated,
        // which comes after onCreateView has run initViews.
        if (null != phoneText) {
            phoneText.setText(GameConfig.customerPhone);
        }
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        // Once a web payment has been opened, the close button does nothing, so no cancel is
        // reported for a payment in progress.
        if (!isPaying) {
            if (null != CommonSdk.payCallback) {
                CommonSdk.payCallback.onFail(ResUtils.getString(ResUtils.getResId("already_cancel_pay", "string")));
            }
            finishPay();
        }
    }

    private void markPaying() {
        isPaying = true;
    }

    public void bindPresenter(PayMethodPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 处理支付结果
     */
    @Override
    public void handlePayResult(String payType, String payUrl, String popupFlag) {

        // Popup flag "1" records the order in CommonSdk, closes the pay dialog and then opens
        // payUrl in the browser, with no callback here. Otherwise the type must contain "h5" and
        // the URL must be non-empty. Types containing weixin or alipay open web pay without the
        // info view and leave CommonSdk.paying unchanged. Any other h5 type marks CommonSdk.paying
        // and shows the info view. For example, "alipay_h5" becomes openPayUrl(url, false).
        if (!TextUtils.isEmpty(popupFlag) && popupFlag.equals("1")) {
            CommonSdk.paying = true;
            CommonSdk.orderId = orderId;
            finishPay();
            ResUtils.openBrowser(payUrl);
        } else {
            if (payType.contains("h5") && !payUrl.equals("")) {
                if (payType.contains("weixin") || payType.contains("alipay")) {
                    openPayUrl(payUrl, false);
                } else {
                    CommonSdk.paying = true;
                    openPayUrl(payUrl, true);
                }
            } else {
                // Types without "h5", or an empty URL, only show a toast. The progress dialog was
                // already dismissed by the presenter and the list stays open.
                ToastUtils.show("支付配置异常");
            }
        }

    }

    /**
     * 展示web支付
     */
    public void showWebPay(String url, boolean showInfo) {
        WebPayFragment webPayFragment = WebPayFragment.newInstance();
        Bundle bundle = new Bundle();
        // The order id key is the same string resource that onCreate reads, so the web fragment
        // can read it back the same way.
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), orderId);
        bundle.putString(ResUtils.getString(ResUtils.getResId("key_pay_url", "string")), url);
        bundle.putBoolean("is_show_web_pay", showInfo);
        webPayFragment.setArguments(bundle);
        // Replaces the contents of content_fl, so this fragment leaves the screen and the web
        // fragment continues the payment.
        FragmentUtils.replaceFragment(getFragmentManager(), webPayFragment, ResUtils.getResId("content_fl", "id"));
    }

    public void onPayFail(String msg) {
        // Reports through payCallback when one is set, then closes everything through finishPay.
        if (null != CommonSdk.payCallback) {
            CommonSdk.payCallback.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
        }
        finishPay();
    }

    public void finishPay() {
        // The progress dialog and timer are dismissed first, then the pay dialog is closed.
        dismissProgress();
        CommonSdk.dismissPayDialog();
    }

    public void showProgress(Context context, String content) {
        // Reuses an existing dialog. dismissProgress nulls it, so the next call builds a new one
        // from the given context.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(content);
        // Not cancelable, so the back key cannot remove the dialog. Only dismissProgress, reached
        // through the timer, the presenter or the lifecycle, removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        startTimer();
    }

    public void onPaySuccess() {
        if (null != CommonSdk.payCallback) {
            CommonSdk.payCallback.onSuccess(ResUtils.getString(ResUtils.getResId("pay_success", "string")));
        }
        finishPay();
    }

    /**
     * Only one timer runs at a time. The task fires after 500 ms, then again every
     * wy_delayed_pay_duration ms until dismissProgress cancels it. dismissProgress also sets timer
     * to null, which lets a later startTimer create a fresh timer.
     */
    public void startTimer() {
        if (timer == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 99;
                    handler.sendMessage(message);
                }
            };
            // A daemon timer thread does not keep the process alive. The repeat period comes from
            // the integer resource wy_delayed_pay_duration.
            timer = new Timer(true);
            timer.schedule(timerTask, 500, ResUtils.getInteger(ResUtils.getResId("wy_delayed_pay_duration", "integer")));
        }
    }

    @Override
    public void showPopup(ResultOrderExtraPopup popup, String payType, String payUrl, String popupFlag) {
        // Flags arrive as "0"/"1" strings. Without a style the popup keeps its layout's size and
        // direction "0". Width and height are dp strings converted to px.
        boolean isTransparency = popup.getIs_alpha().equals("1");
        boolean hasCloseBtn = popup.getClose_button().equals("1");
        // With no style, direction is "0" and width and height stay 0. A style width of "300"
        // becomes dp2px(300) pixels.
        String direction = popup.getStyle() != null && popup.getStyle().getLandscape() != null ? popup.getStyle().getLandscape() : "0";
        int width = 0;
        int height = 0;
        if (null != popup.getStyle()) {
            width = ScreenUtil.dp2px(Integer.parseInt(popup.getStyle().getWidth()));
            height = ScreenUtil.dp2px(Integer.parseInt(popup.getStyle().getHeight()));
        }
        String url = ResUtils.formatUrl(popup.getUrl());
        // The shade closes the popup unless the flag is exactly "0". A missing flag counts as
        // true.
        boolean shadeClose = popup.getShade_close() != null ? !popup.getShade_close().equals("0") : true;

        // An empty URL shows nothing and leaves the user on the list, because the progress dialog
        // has already been dismissed.
        if (!TextUtils.isEmpty(url)) {
            // The floating ball sidebar is removed before the pay popup is shown.
            FloatingMagnetView.removeFloatBallSidebar();
            CommonSdk.showPayPopup(getActivity(), width, height, url, shadeClose, isTransparency, hasCloseBtn, direction, payType, new IResult() {

                // A popup failure is handled like any other payment failure: it is reported and
                // the pay dialog closes.
                @Override
                public void onFail(String result) {
                    onPayFail(result);
                }

                public void onPayResult(String result) {
                    handlePayResult(payType, payUrl, popupFlag);
                }


                @Override
                public void onSuccess(Object result) {
                    // A popup success goes on to handlePayResult with the original pay type, URL
                    // and popup flag.
                    onPayResult((String) result);
                }
            });
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showServicePhone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ResUtils.isFastClick reports as too quick are ignored, which keeps a double
        // tap from starting two order checks.
        if (!ResUtils.isFastClick()) {
            if (v.getId() == ResUtils.getResId("alipay_ll", "id")) {
                // The first four ids each start a payment with the matching GameConfig type, order
                // URL and popup flag.
                startPay(GameConfig.firstPayType, GameConfig.firstPayOrderUrl, GameConfig.firstPayPopup);
            } else if (v.getId() == ResUtils.getResId("wechat_ll", "id")) {
                startPay(GameConfig.secondPayType, GameConfig.secondPayOrderUrl, GameConfig.secondPayPopup);
            } else if (v.getId() == ResUtils.getResId("platfrom_currency_ll", "id")) {
                startPay(GameConfig.thirdPayType, GameConfig.thirdPayOrderUrl, GameConfig.thirdPayPopup);
            } else if (v.getId() == ResUtils.getResId("wy_other_pay_ll", "id")) {
                startPay(GameConfig.fourthPayType, GameConfig.fourthPayOrderUrl, GameConfig.fourthPayPopup);
            } else if (v.getId() == ResUtils.getResId("close_pay_iv", "id")) {
                cancelPay();
            } else if (v.getId() == ResUtils.getResId("wy_continue_pay_btn", "id")) {

                // Pays with the row last chosen in the list. If no row was tapped, this is row 0.
                payWithMethod(selectedIndex);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            // The argument keys for the order id and order body come from string resources and
            // must match the ones the caller used.
            paymentInfo = bundle.getParcelable("paymentInfo");
            orderId = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")));
            orderBody = (ResultCreateOrderBody) bundle.getSerializable(ResUtils.getString(ResUtils.getResId("wy_order_info", "string")));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getResId("wy_fragment_local_pay", "layout"), container, false);
        v.setOnTouchListener(this);
        initViews(v);

        return v;
    }

    /**
     * Both onPause and onStop dismiss the dialog so it and the timer do not outlive the visible
     * fragment. A second call does nothing, because dismissProgress nulls what it releases.
     */
    @Override
    public void onPause() {
        super.onPause();

        dismissProgress();

    }

    @Override
    public void onStop() {
        super.onStop();

        dismissProgress();
    }

    @Override
    public void setPresenter(PayMethodPresenter presenter) {
        this.bindPresenter(presenter);

    }

    @Override
    public void dismissProgress() {
        // Cancelling the Timer stops its thread. Cancelling the task as well keeps a stale task
        // from being reused, and nulling both lets startTimer begin again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        // The popup dialog is closed only when a progress dialog existed, so repeated calls close
        // it once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            CommonSdk.dismissPopupDialog();
        }
    }


    /**
     * Records only the tapped index. The adapter redraws the checked state itself.
     */
    private class onSelectListener implements PayMethodAdapter.OnSelectListener {

        @Override
        public void onSelect(View view, int which, boolean isSelect) {

            selectedIndex = which;
        }
    }
}
