/*
 * Sends an order-creation request: RequestBodyBuilder turns the PaymentInfo into a request body,
 * the shared RetrofitUtils instance posts it, and the response or error reaches the given RxJava
 * Observer.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class PopupModel implements Popup.Model {
    @Override
    public void createOrder(@NonNull PaymentInfo paymentInfo, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().createOrder(RequestBodyBuilder.getInstance().createOrderRequest(paymentInfo), callback);
    }


}
