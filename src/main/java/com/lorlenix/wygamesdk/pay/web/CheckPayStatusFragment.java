/*
 * Shows the screen a player sees after leaving a web payment, and turns their choice into one
 * result for the game's pay callback. Cancel reports failure at once. Confirming payment starts a
 * visible count-down and, when an order id arrived in the arguments, a timer that sends a status
 * request every two seconds through a main-thread handler. The first answer with pay_status "1"
 * reports success, while a failed request, an unreadable answer or the sixth check ends the flow
 * as failure through finishPay. The timer and the check count are static, so every instance of the
 * fragment shares them, and each path ends in resetPaymentState.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

public class CheckPayStatusFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled from the arguments in onCreateView; with no bundle it stays empty, so showCountDown
     * skips polling and resetPaymentState passes an empty id.
     */
    private String orderId = "";
    /**
     * Set only by a check that saw pay_status "1"; finishPay reads it to decide whether to report
     * failure as well.
     */
    private boolean paySuccess = false;
    /**
     * Per-instance guard that makes finishPay act once, even while the shared timer ticks or late
     * answers keep arriving.
     */
    private boolean payFinished = false;
    /**
     * Static, so a timer started by one instance keeps startPolling in another from starting until
     * finishPay cancels it and sets it back to null.
     */
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    private RelativeLayout payStatusLayout;
    private LinearLayout adkPayLayout;
    private LinearLayout countDownLayout;
    private TextView cancelPayText;
    private TextView completePayText;
    private TextView countDownText;
    private TextView customerServiceText;
    /**
     * Shared across instances; finishPay resets it, so each order gets its six checks.
     */
    private static int payCheckCount = 0;

    private void initViews(View view) {
        payStatusLayout = view.findViewById(ResUtils.getResId("pay_status_ly", "id"));
        adkPayLayout = view.findViewById(ResUtils.getResId("wy_adk_pay_ly", "id"));
        countDownLayout = view.findViewById(ResUtils.getResId("count_down_pb_ly", "id"));
        cancelPayText = view.findViewById(ResUtils.getResId("already_cancel_pay_tv", "id"));
        completePayText = view.findViewById(ResUtils.getResId("already_complete_pay_tv", "id"));
        countDownText = view.findViewById(ResUtils.getResId("count_down_tv", "id"));
        customerServiceText = view.findViewById(ResUtils.getResId("please_call_customer_q_tv", "id"));

        customerServiceText.setOnClickListener(this);
        cancelPayText.setOnClickListener(this);
        completePayText.setOnClickListener(this);

        // The contact row is shown only when a contact value is configured; its text is the
        // resource prefix followed by that value.
        if (!TextUtils.isEmpty(GameConfig.customerQq)) {
            String text = ResUtils.getString(ResUtils.getResId("wy_contact_customer_q", "string"));
            customerServiceText.setText(text + GameConfig.customerQq);
        } else {
            customerServiceText.setVisibility(View.GONE);
        }

        ViewUtils.adaptView(payStatusLayout);
        ViewUtils.adaptView(adkPayLayout);
        ViewUtils.adaptView(countDownLayout);
        ViewUtils.adaptView(completePayText);
        ViewUtils.adaptView(cancelPayText);
        ViewUtils.adaptView(customerServiceText);
    }


    /**
     * Polls the order status every two seconds and gives up after six checks.
     */
    private void startPolling(final String orderId) {
        // Created inside showCountDown, which runs from a click, so the handler binds to the main
        // thread's looper and the checks and state changes run there rather than on the timer
        // thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        checkOrderStatus(orderId);
                        // The count rises when a request is sent, not when it is answered: the
                        // first check goes out at 0.5 s and the sixth at 0.5 + 5 × 2 = 10.5 s, and
                        // finishPay runs right after that sixth request is sent.
                        payCheckCount++;
                        // finishPay sets timer to null but tasks already queued may still arrive;
                        // a second finishPay does nothing.
                        if (payCheckCount == 6) {
                            finishPay();
                            payCheckCount = 0;
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Only one polling timer can exist at a time, so a repeat call while polling runs adds no
        // second timer.
        if (timer == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // A daemon timer, so it does not keep the process alive; the first run comes after 500
            // ms and then one every 2000 ms.
            timer = new Timer(true);
            timer.schedule(timerTask, 500, 2000);
        }
    }

    /**
     * Reports cancellation through the failure callback, then clears the shared state directly
     * rather than going through finishPay.
     */
    private void cancelPay() {
        if (null != CommonSdk.payCallback) {
            CommonSdk.payCallback.onFail(ResUtils.getString(ResUtils.getResId("already_cancel_pay", "string")));
        }

        resetPaymentState();
    }

    private void showCountDown() {
        adkPayLayout.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);

        // The duration resource is in seconds and is scaled to milliseconds here; a value of 30
        // gives a 30000 ms timer that ticks every 1000 ms.
        CountDownTimer countDownTimer = new CountDownTimer(
                ResUtils.getInteger(ResUtils.getResId("check_order_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, e.g. 4999 ms is shown as 4.
                countDownText.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();

        // Polling needs an id to send; with a null or empty id only the count-down runs, and no
        // result is reported from here.
        if (null != orderId && !orderId.equals("")) {
            startPolling(orderId);
        }
    }

    /**
     * Stops polling, reports failure unless a check already saw pay_status "1", then resets state.
     * Success is reported in checkOrderStatus before it calls here, so the game gets one callback
     * per path. Only the first call acts; later answers to checks already sent are ignored.
     */
    private void finishPay() {
        if (payFinished) {
            return;
        }
        payFinished = true;
        // Cancelling and clearing the static timer lets a later order's startPolling create a
        // fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        payCheckCount = 0;

        if (!paySuccess) {
            if (null != CommonSdk.payCallback) {
                CommonSdk.payCallback.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
            }
        }

        resetPaymentState();
    }

    /**
     * Clears the shared paying flag and closes the pay dialog; for any channel number other than
     * "0" it also passes the order id to the channel's own order-state check.
     */
    private void resetPaymentState() {
        CommonSdk.paying = false;
        CommonSdk.dismissPayDialog();
        if (!FusionUtil.getInstance().channelNum.equals("0")) {
            OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        }
    }

    /**
     * Sends one status request for the order; each answer either reports success, lets polling
     * continue, or ends the flow through finishPay.
     */
    public void checkOrderStatus(final String orderId) {
        RetrofitUtils.getInstance().checkOrderState(RequestBodyBuilder.getInstance().checkOrderRequest(orderId), new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            public void handleResponse(ResponseBody t) {
                try {
                    // The body is decoded by GzipCodec before JSON parsing; any exception in this
                    // block, including a missing order object or field, ends the flow as failure.
                    String jsonString = GzipCodec.readResponseBody(t);
                    ResultCheckOrderBody body = JsonFormatter.parse(jsonString, ResultCheckOrderBody.class);
                    if (body != null) {
                        // A status other than "ok" only logs the error message, so polling
                        // continues and the next tick asks again.
                        if (body.getStatus().equals("ok")) {
                            String orderId = body.getOrder().getId();
                            String paySuccess = body.getOrder().getPay_status();
                            // The payFinished check keeps an answer that arrives after the flow
                            // has ended from firing a second callback.
                            if (paySuccess.equals("1") && !payFinished) {
                                CheckPayStatusFragment.this.paySuccess = true;
                                if (null != CommonSdk.payCallback) {
                                    CommonSdk.payCallback.onSuccess(ResUtils.getString(ResUtils.getResId("pay_success", "string")));
                                }
                                finishPay();
                            } else if (paySuccess.equals("0")) {

                            }
                        } else {
                            Logger.logLong(body.getErrmsg());
                        }
                    } else {
                        // An answer that cannot be parsed is treated as a final failure, not
                        // retried.
                        finishPay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishPay();
                }
            }

            @Override
            public void onNext(Object t) {
                // The observer is raw, so the value arrives as Object; the cast assumes a
                // ResponseBody, and any other type throws here.
                ResponseBody responseBody = (ResponseBody) t;
                handleResponse(responseBody);
            }

            @Override
            public void onError(Throwable e) {
                // A transport error on any single check ends the whole flow as failure, without
                // waiting for the remaining checks.
                Log.e("DDDD", "\u8ba2\u5355\u67e5\u8be2\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5");
                finishPay();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The view ids are looked up by resource name on each click and compared with the clicked
        // view's id.
        if (view.getId() == ResUtils.getResId("already_cancel_pay_tv", "id")) {
            cancelPay();
        } else if (view.getId() == ResUtils.getResId("already_complete_pay_tv", "id")) {
            showCountDown();
        } else if (view.getId() == ResUtils.getResId("please_call_customer_q_tv", "id")) {
            try {
                // Opens a chat link built from the configured contact value; resetPaymentState
                // runs on both paths, so the pay dialog closes whether or not an app takes the
                // link.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + GameConfig.customerQq + "&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                resetPaymentState();
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(
                        ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                resetPaymentState();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_check_order", "layout"), container, false);
        view.setOnTouchListener(this);

        Bundle bundle = getArguments();
        if (null != bundle) {
            // The argument key is itself a string resource, the same one WebPayFragment writes
            // under; the shared order id is cleared once it has been copied here.
            orderId = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")));
            CommonSdk.orderId = "";
        }

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must hold focus for the key listener below to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the back key so the status screen cannot be left this way
                if ((KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode)) {

                    return true;
                }
                // Other keys, and the back key's down event, pass through unhandled.
                return false;
            }
        });
    }
}
