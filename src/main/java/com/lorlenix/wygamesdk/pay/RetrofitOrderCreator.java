/*
 * Creates orders over the network. It builds a request body from the payment info with
 * RequestBodyBuilder and hands that body, together with the caller's observer, to RetrofitUtils,
 * which reports the response or error through that observer.
 */
package com.lorlenix.wygamesdk.pay;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class RetrofitOrderCreator implements PayContract.OrderCreator{

    @Override
    public void createOrder(@NonNull PaymentInfo paymentInfo, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().createOrder(RequestBodyBuilder.getInstance().createOrderRequest(paymentInfo), callback);
    }

}
