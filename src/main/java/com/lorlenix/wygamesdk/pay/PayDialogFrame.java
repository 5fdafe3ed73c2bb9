/*
 * Runs the payment flow in a frameless dialog fragment kept as a process-wide singleton. showPay
 * stores the payment info, an optional order id and the skip-check flag, then shows the dialog.
 * onCreate reads those stored values and either swaps in the order-status screen, or validates the
 * info and starts a PayPresenterImpl whose results come back through showLocalPay or showError.
 * Both outcomes either swap a child fragment into the same container or dismiss the dialog.
 * Dismissing clears the singleton, so the next getInstance builds a fresh fragment.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.pay.local.LocalPayFragment;
import com.lorlenix.wygamesdk.pay.local.LocalPayModel;
import com.lorlenix.wygamesdk.pay.local.LocalPayPresenter;
import com.lorlenix.wygamesdk.pay.web.CheckPayStatusFragment;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

public class PayDialogFrame extends BaseDialogFragment implements PayContract.PayView {

    /**
     * Shared single instance. showPay calls show on this field rather than on this, so showPay
     * should be called on the object returned by getInstance. dismissDialog resets it to null.
     */
    public static volatile PayDialogFrame instance;
    /**
     * When non-empty, onCreate opens the order-status check instead of creating a new order.
     */
    private String orderId;
    private PayContract.PayPresenter presenter;
    private PaymentInfo paymentInfo;
    /**
     * Static, so the flag set by the last showPay call is the one onCreate reads.
     */
    public static boolean skipParamCheck = false;

    /**
     * Double-checked lazy creation that returns the same fragment until dismissDialog clears the
     * field.
     */
    public static PayDialogFrame getInstance() {
        if (instance == null) {
            synchronized(PayDialogFrame.class) {
                if (instance == null) {
                    instance = new PayDialogFrame();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the dialog's content container with the status-check screen and passes the order id
     * under a key read from a string resource.
     */
    private void showCheckStatus(String orderId) {
        CheckPayStatusFragment fragment = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), orderId);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResUtils.getResId("content_fl", "id"), fragment);
        transaction.commit();
    }

    /**
     * Needs paymentInfo to be non-null. Bill number, amount and uid must all be non-empty. If any
     * is missing, the failure callback fires, the dialog is dismissed and false is returned, so
     * onCreate starts no order request.
     */
    private boolean validateParams() {
        if (TextUtils.isEmpty(paymentInfo.getCpBillNo())
                || TextUtils.isEmpty(paymentInfo.getOrderAmount())
                || TextUtils.isEmpty(paymentInfo.getUid())) {
            showToast(ResUtils.getString(ResUtils.getResId("fill_in_completely", "string")));
            // showError already fires the failure callback and calls dismissDialog, so the
            // dismissDialog on the next line finds instance null and does nothing more.
            showError(ResUtils.getString(ResUtils.getResId("fill_in_completely", "string")));
            dismissDialog();
            return false;
        }
        return true;
    }

    @Override
    public PaymentInfo getPaymentInfo() {
        return paymentInfo != null ? paymentInfo : null;
    }

    /**
     * 请求支付
     * */
    public void showPay(Activity activity, PaymentInfo paymentInfo, String orderId, boolean skipParamCheck) {
        // These are stored before show because onCreate runs later and reads these fields instead
        // of fragment arguments.
        this.paymentInfo = paymentInfo;
        this.orderId = orderId;
        PayDialogFrame.skipParamCheck = skipParamCheck;

        // The amount goes to the fusion layer only when present; a null amount leaves any earlier
        // value there untouched.
        if (paymentInfo != null && paymentInfo.getOrderAmount() != null) {
            FusionUtil.orderAmount = paymentInfo.getOrderAmount();
        }

        // With no activity nothing is shown and no failure callback fires, so the caller only gets
        // a toast and a log line.
        if (activity != null) {
            //创建支付对话框
            PayDialogFrame.instance.show(activity.getFragmentManager(), "pay");
            // Set right after show, so the dialog cannot be closed by back press or an outside
            // touch.
            PayDialogFrame.instance.setCancelable(false);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_pay_parameter_error", "string")));
            Logger.logLong("支付参数异常，检测到空值参数");
        }
    }

    @Override
    public void showLocalPay(ResultCreateOrderBody body) {
        // The presenter calls this only after checking that body has an order, which the order id
        // lookup below depends on. The payment info travels as a Parcelable and the whole response
        // body as a Serializable.
        LocalPayFragment fragment = LocalPayFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable("paymentInfo", paymentInfo);
        bundle.putSerializable(ResUtils.getString(ResUtils.getResId("wy_order_info", "string")), body);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), body.getOrder().getId());
        fragment.setArguments(bundle);
        LocalPayModel model = new LocalPayModel();
        // The presenter is built for the fragment but no reference to it is kept here.
        new LocalPayPresenter(model,fragment);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResUtils.getResId("content_fl", "id"), fragment);
        transaction.commit();
    }

    @Override
    public void setPresenter(PayContract.PayPresenter presenter) {
        bindPresenter(presenter);
    }

    public void bindPresenter(PayContract.PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String message) {
        // Whenever a callback is set, the game gets the fixed pay-fail text; the detailed message
        // appears only in the on-screen notice.
        if(CommonSdk.payCallback!=null)
            CommonSdk.payCallback.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
        // Payment has ended, so the floating ball is marked visible again and shown.
        InitUtil.isShowFloatBall = true;
        CommonSdk.showFloatBall();
        dismissDialog();
        // A single-button notice; closing it only dismisses the notice and triggers nothing else.
        new CommonDialog(getActivity(),true, ResUtils.getResId("my_dialog", "style"), message,new CommonDialog.OnCloseListener(){

            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
            }
        }).setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string"))).setNegativeButton("").setTitle("").show();
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * A repeated call is a no-op because the first call already set instance to null.
     */
    public void dismissDialog() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the frameless transparent
        // theme takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtils.getResId("TransparentTheme", "style"));
        // An order id takes precedence: when both an id and payment info are set, only the status
        // check runs.
        if (!TextUtils.isEmpty(orderId)) {//进入查单
            showCheckStatus(orderId);
        } else if (paymentInfo != null){
            // When validateParams returns false it has already reported the failure and dismissed
            // the dialog, so returning is all that is left.
            if (!skipParamCheck && !validateParams()) {//判断是否跳过合法性检测校验
                return;
            }
            PayContract.OrderCreator orderCreator = new RetrofitOrderCreator();
            // The constructor registers the presenter with this view through setPresenter; start
            // then sends the create-order request.
            PayPresenterImpl presenter = new PayPresenterImpl(this, orderCreator);
            presenter.start();
        } else {
            //订单参数异常
            showToast(ResUtils.getString(ResUtils.getResId("fill_in_completely", "string")));
            showError(ResUtils.getString(ResUtils.getResId("fill_in_completely", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getResId("wy_activity_pay", "layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
