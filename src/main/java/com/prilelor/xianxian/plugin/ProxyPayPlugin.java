package com.prilelor.xianxian.plugin;

import android.app.Activity;

import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.httpcontroller.PartnerController;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.DcToast;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Creates the framework order for a payment. The answer's data ({orderId, payType}) goes to the
 * callback, where ProxyPluginSDK.localpay starts the channel payment.
 */
public class ProxyPayPlugin {
    private static final String TAG = "ProxyPayPlugin";

    public static void payOrderId(final Activity activity, String userId, DcPayParam payParam,
                                  final PartnerController.SuccessCallback callback) {
        // A TreeMap keeps the keys in alphabetical order, whatever order they are put in.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("user_id", userId);
        // The token is read when the order is made, not when the class loads.
        params.put("token", PrileLorConfig.sToken);
        params.put("game_id", PrileLorConfig.JYSL_GAMEID);
        params.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
        params.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
        params.put("server_id", payParam.getServerId());
        params.put("role_id", payParam.getRoleId());
        params.put("role_name", payParam.getRoleName());
        // Level and price go out as their String.valueOf text.
        params.put("role_level", String.valueOf(payParam.getRoleLevel()));
        params.put("product_id", payParam.getProductId());
        params.put("product_name", payParam.getProductName());
        params.put("price", String.valueOf(payParam.getPrice()));
        DcHttp.url(HttpContract.SDK_CREATE_ORDER).param(params).post(new BaseJsonResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                DcLogUtil.d(TAG, "order created: " + data);
                callback.onSuccess(data);
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                DcLogUtil.e(TAG, "order not created: " + jsonObject);
                // Only the "msg" field reaches the callback; org.json's optString gives "" when it
                // is absent.
                callback.onFaile(jsonObject.optString("msg"));
            }

            @Override
            public void onMessage(String info) {
                // A message from the server is only toasted; the callback hears nothing of it.
                DcToast.showMessage(activity, info);
            }
        });
    }
}
