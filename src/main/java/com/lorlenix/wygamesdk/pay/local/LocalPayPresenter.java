/*
 * Asks the repository for extra order data for an order and pay type, then tells the view its next
 * step. An ok status with a popup leads to showPopup. Every other outcome calls handlePayResult
 * with the same type, URL and flag: an error status, a null parse, a network error or an
 * exception. So the payment always continues, even without the extra data. The presenter binds
 * itself to the view when it is constructed.
 */
package com.lorlenix.wygamesdk.pay.local;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultOrderExtra.ResultOrderExtraBody;
import com.lorlenix.wygamesdk.pay.local.LocalPayContract.PayMethodPresenter;
import com.lorlenix.wygamesdk.pay.local.LocalPayContract.OrderExtraRepository;
import com.lorlenix.wygamesdk.pay.local.LocalPayContract.PayMethodView;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;

import okhttp3.ResponseBody;

public class LocalPayPresenter implements PayMethodPresenter {
    private OrderExtraRepository model;
    private PayMethodView view;


    public LocalPayPresenter(OrderExtraRepository model, PayMethodView view) {
        this.model = model;
        this.view = view;
        // Constructing the presenter is enough to bind it, because the view receives it here. The
        // view must not be null.
        view.setPresenter(this);
    }

    @Override
    public void checkOrder(final String orderId, final String payType, final String payUrl, final String popupFlag) {
        model.getOrderExtra(orderId, payType, new Observer<ResponseBody>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                onResponse(body);
            }

            @Override
            public void onError(Throwable e) {
                // On a network error the progress dialog is dismissed and payment continues as if
                // no popup was requested.
                view.dismissProgress();
                view.handlePayResult(payType, payUrl, popupFlag);

            }

            public void onResponse(ResponseBody body) {
                // The progress dialog is dismissed before any branch, so every outcome below runs
                // without it.
                view.dismissProgress();
                try {
                    // The body is gzip-decoded and then parsed as JSON into the order extra body.
                    ResultOrderExtraBody result = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultOrderExtraBody.class);
                    if (result != null) {
                        // A null status throws here, and the catch below still calls
                        // handlePayResult.
                        if (result.getStatus().equals("ok")) {
                            if (null != result.getPopup()) {
                                view.showPopup(result.getPopup(), payType, payUrl, popupFlag);
                            } else {
                                view.handlePayResult(payType, payUrl, popupFlag);
                            }

                        } else {
                            Logger.logLong(result.getErrmsg());
                            view.handlePayResult(payType, payUrl, popupFlag);
                        }
                    } else {
                        view.handlePayResult(payType, payUrl, popupFlag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.handlePayResult(payType, payUrl, popupFlag);
                }
            }
        });
    }

    @Override
    public void start() {
    }
}
