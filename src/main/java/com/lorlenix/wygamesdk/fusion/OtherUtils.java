/*
 * Checks whether a fusion channel has the configuration it needs, and polls the server for an
 * order's payment state. The channel check reads app ids and keys from GameConfig, or from the
 * FusionUtil singleton for channel "3". The order check sends a query through RetrofitUtils and,
 * when the order is paid, calls FusionUtil.fusionPayAction with the server's order id. While the
 * order is unpaid it schedules the same query again after one second, up to a fixed limit tracked
 * in checkTotal.
 */
package com.lorlenix.wygamesdk.fusion;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;

import okhttp3.ResponseBody;

public class OtherUtils {

    private static volatile OtherUtils sInstance;

    /**
     * Counts consecutive unpaid replies; it lives on the singleton, so checks for different orders
     * running at the same time share one count.
     */
    private int checkTotal = 0;

    public static OtherUtils getInstance() {
        if (sInstance == null) {
            synchronized (OtherUtils.class) {
                if (sInstance == null) {
                    sInstance = new OtherUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * The string switch throws NullPointerException when valueItem is null; any value other than
     * "1" to "6" returns false.
     */
    public boolean checkFunsionParameter(String valueItem) {
        boolean canInit = true;
        switch (valueItem) {
            case "1":
                // Channels "1" and "2" need both an app id and an app key, and treat the text "0"
                // the same as a missing value.
                if (TextUtils.isEmpty(GameConfig.channel1AppId) ||GameConfig.channel1AppId.equals("0") ||
                        TextUtils.isEmpty(GameConfig.channel1AppKey) || GameConfig.channel1AppKey.equals("0")) {
                    canInit = false;
                }
                break;

            case "2":
                if (TextUtils.isEmpty(GameConfig.channel2AppId) || GameConfig.channel2AppId.equals("0") ||
                        TextUtils.isEmpty(GameConfig.channel2AppKey) || GameConfig.channel2AppKey.equals("0")) {
                    canInit = false;
                }
                break;

            case "3":
                if (TextUtils.isEmpty(FusionUtil.getInstance().appId)) {
                    canInit = false;
                }
                break;

            case "4":
                // Channels "4" to "6" need only an app id, and for them "0" counts as set.
                if (TextUtils.isEmpty(GameConfig.channel4AppId)) {
                    canInit = false;
                }
                break;

            case "5":
                if (TextUtils.isEmpty(GameConfig.channel5AppId)) {
                    canInit = false;
                }
                break;


            case "6":
                if (TextUtils.isEmpty(GameConfig.channel6AppId)) {
                    canInit = false;
                }
                break;

            default:
                canInit = false;
                break;
        }

        return canInit;
    }

    public void checkOrderStateForChannel(final String orderId) {
        RetrofitUtils.getInstance().checkOrderState(RequestBodyBuilder.getInstance().checkOrderRequest(orderId), new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    String result = GzipCodec.readResponseBody(body);
                    ResultCheckOrderBody parse = JsonFormatter.parse(result, ResultCheckOrderBody.class);

                    if (parse != null) {
                        Logger.logLong(parse.getStatus());
                        // The order is read only under status "ok"; any other status just logs
                        // errmsg.
                        if (parse.getStatus().equals("ok")) {
                            String order_id = parse.getOrder().getId();
                            String pay_status = parse.getOrder().getPay_status();
                            if (pay_status.equals("1")) {
                                //标识已经支付成功，客户端无需再次查询订单
                                FusionUtil.getInstance().fusionPayAction(order_id);
                                // Reset so the next order starts its retries from zero.
                                checkTotal = 0;

                            } else if (pay_status.equals("0")) {

                                ++checkTotal;

                                // With three unpaid replies in a row, the first sets the count to
                                // 1 and retries, the second sets it to 2 and retries, and the
                                // third sets it to 3, resets it and stops, so each run sees at
                                // most three unpaid replies.
                                if (checkTotal >= 3) {
                                    checkTotal = 0;

                                } else {
                                    // new Handler() binds to the calling thread's Looper, so
                                    // onNext must run on a thread that has one, such as the main
                                    // thread.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            // Retries with the original orderId argument, not the
                                            // id from the reply.
                                            checkOrderStateForChannel(orderId);
                                        }
                                    }, 1000);
                                }
                            }

                        } else {
                            Logger.logLong(parse.getErrmsg());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors are only logged; no retry is scheduled and checkTotal is left
                // unchanged.
                Log.e("DDDD", "订单查询错误，请检查");
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
