/*
 * Defines the contract between the payment dialog (view), the presenter that drives it and the
 * order-creation backend, so the presenter can use any OrderCreator and reports results back only
 * through PayView's methods.
 */
package com.lorlenix.wygamesdk.pay;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;

import okhttp3.ResponseBody;

public interface PayContract {
    interface PayView extends BaseView<PayPresenter> {

        void showLocalPay(ResultCreateOrderBody body);

        PaymentInfo getPaymentInfo();

        void showError(String message);
    }

    interface PayPresenter extends BasePresenter {

    }

    interface OrderCreator {
        void createOrder(@NonNull PaymentInfo paymentInfo, Observer<ResponseBody> callback);
    }
}
