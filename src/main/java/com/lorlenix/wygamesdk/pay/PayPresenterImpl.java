/*
 * Drives order creation for the payment view. start asks the OrderCreator to create an order from
 * the view's payment info and handles the response in an anonymous observer. A parsed body with
 * status ok has its payment methods copied into up to four numbered slots of static GameConfig
 * fields, and then the view is told to show local payment. Any failure ends in view.showError: a
 * request error, a null parse result, a non-ok status, a missing order or method list, or an
 * exception thrown while handling the body.
 */
package com.lorlenix.wygamesdk.pay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class PayPresenterImpl implements PayContract.PayPresenter {
    private PayContract.OrderCreator orderCreator;
    private PayContract.PayView view;

    /**
     * Registering with the view in the constructor gives the view its presenter as soon as it is
     * built, before start is called.
     */
    public PayPresenterImpl(PayContract.PayView payView, PayContract.OrderCreator orderCreator) {
        this.view = payView;
        this.orderCreator = orderCreator;
        payView.setPresenter(this);
    }

    @Override
    public void start() {
        // createOrder marks the payment info @NonNull; PayDialogFrame builds this presenter only
        // when its payment info is set.
        orderCreator.createOrder(view.getPaymentInfo(), new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                handleResponse(body);
            }

            @Override
            public void onError(Throwable e) {
                // Errors reported by the request show the generic request-failed text rather than
                // any server message.
                view.showError(ResUtils.getString(ResUtils.getResId("pay_request_fail", "string")));
            }

            @Override
            public void onComplete() {
            }

            private void handleResponse(ResponseBody body) {
                try {
                    // The body is read through GzipCodec before JSON parsing. Any exception here
                    // or in the steps below, such as a null status or method name, is caught and
                    // shown as the generic request-failed message.
                    ResultCreateOrderBody orderBody = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultCreateOrderBody.class);
                    if (orderBody != null) {
                        // Only the exact string "ok" counts as success; any other value goes to
                        // the error branch with the server's errmsg.
                        if (orderBody.getStatus().equals("ok")) {
                            // An ok status with no order or no method list is still treated as a
                            // failure.
                            if (orderBody.getOrder() != null && orderBody.getOrder().getPay_method() != null) {
                                List<ResultCreateOrderPaymentMethod> methods = orderBody.getOrder().getPay_method();
                                // Store up to four payment methods, matched by name against the list order
                                for (ResultCreateOrderPaymentMethod method : methods ) {
                                    // Each entry is compared by name with entries 0 to 3 in turn.
                                    // An entry that repeats an earlier name lands in that earlier
                                    // slot and overwrites it. An entry from index 4 on whose name
                                    // matches none of the first four is not stored.
                                    if (method.getName().equals(methods.get(0).getName())) {
                                        if (method.getLogo() != null)
                                            GameConfig.firstPayLogo = method.getLogo();
                                        if (method.getName() != null)
                                            GameConfig.firstPayName = method.getName();
                                        if (method.getOrder_url() != null)
                                            GameConfig.firstPayOrderUrl = method.getOrder_url();
                                        if (method.getType() != null)
                                            GameConfig.firstPayType = method.getType();
                                        // Popup is reset to empty when absent. Logo, name, URL and
                                        // type keep any value from a previous order when they are
                                        // null.
                                        if (method.getPopup() != null) {
                                            GameConfig.firstPayPopup = method.getPopup();
                                        } else {
                                            GameConfig.firstPayPopup = "";
                                        }
                                        // Clearing the later logos leaves slots past the end of
                                        // the list with empty logos. Example with methods [A, B]:
                                        // A clears logos 2 to 4, then B refills slot 2 and clears
                                        // 3 and 4. The third and fourth logos end up empty, while
                                        // their names, URLs and types keep their earlier values.
                                        GameConfig.secondPayLogo = "";
                                        GameConfig.thirdPayLogo = "";
                                        GameConfig.fourthPayLogo = "";
                                    } else if (method.getName().equals(methods.get(1).getName())) {
                                        if (method.getLogo() != null)
                                            GameConfig.secondPayLogo = method.getLogo();
                                        if (method.getName() != null)
                                            GameConfig.secondPayName = method.getName();
                                        if (method.getOrder_url() != null)
                                            GameConfig.secondPayOrderUrl = method.getOrder_url();
                                        if (method.getType() != null)
                                            GameConfig.secondPayType = method.getType();
                                        if (method.getPopup() != null) {
                                            GameConfig.secondPayPopup = method.getPopup();
                                        } else {
                                            GameConfig.secondPayPopup = "";
                                        }
                                        GameConfig.thirdPayLogo = "";
                                        GameConfig.fourthPayLogo = "";
                                    } else if (method.getName().equals(methods.get(2).getName())) {
                                        if (method.getLogo() != null)
                                            GameConfig.thirdPayLogo = method.getLogo();
                                        if (method.getName() != null)
                                            GameConfig.thirdPayName = method.getName();
                                        if (method.getOrder_url() != null)
                                            GameConfig.thirdPayOrderUrl = method.getOrder_url();
                                        if (method.getType() != null)
                                            GameConfig.thirdPayType = method.getType();
                                        if (method.getPopup() != null) {
                                            GameConfig.thirdPayPopup = method.getPopup();
                                        } else {
                                            GameConfig.thirdPayPopup = "";
                                        }
                                        GameConfig.fourthPayLogo = "";
                                    } else if (method.getName().equals(methods.get(3).getName())) {
                                        if (method.getLogo() != null)
                                            GameConfig.fourthPayLogo = method.getLogo();
                                        if (method.getName() != null)
                                            GameConfig.fourthPayName = method.getName();
                                        if (method.getOrder_url() != null)
                                            GameConfig.fourthPayOrderUrl = method.getOrder_url();
                                        if (method.getType() != null)
                                            GameConfig.fourthPayType = method.getType();
                                        if (method.getPopup() != null) {
                                            GameConfig.fourthPayPopup = method.getPopup();
                                        } else {
                                            GameConfig.fourthPayPopup = "";
                                        }
                                    }
                                }
                                // Reached after the loop however many methods were stored,
                                // including none.
                                view.showLocalPay(orderBody);
                            } else {
                                // The order or its method list is missing despite status ok, so
                                // the server's errmsg is shown.
                                view.showError(orderBody.getErrmsg());
                            }
                        } else {
                            // Non-ok status: the server's message is logged as well as shown.
                            Logger.logLong(orderBody.getErrmsg());
                            view.showError(orderBody.getErrmsg());
                        }
                    } else {
                        // The parser returned null, so there is no server message and the generic
                        // text is used.
                        view.showError(ResUtils.getString(ResUtils.getResId("pay_request_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError(ResUtils.getString(ResUtils.getResId("pay_request_fail", "string")));
                }
            }
        });
    }
}
