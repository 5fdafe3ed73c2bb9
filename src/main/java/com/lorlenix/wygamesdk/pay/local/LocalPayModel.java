package com.lorlenix.wygamesdk.pay.local;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * Sends the order-extra request through the shared Retrofit client; RetrofitUtils picks the coin
 * endpoint for coin orders.
 */
public class LocalPayModel implements LocalPayContract.OrderExtraRepository {

    @Override
    public void getOrderExtra(String orderId, String payType, Observer<ResponseBody> callback) {
        // Only the order id and pay type are sent. The answer, or any failure, is left to
        // callback.
        RetrofitUtils.getInstance().orderExtra(RequestBodyBuilder.getInstance().orderExtraRequest(orderId, payType), callback);
    }
}
