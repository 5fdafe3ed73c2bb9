// Plain stand-in for the aggregation framework's event reporting: posts each event to the framework
// server through DcHttp.
package com.obnetia.framework.httpcontroller;

import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.util.DcLogUtil;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

public class EventController {
    private static final String TAG = "EventController";

    /**
     * E.g. sendEvent("channelSDK_init_reslut", "event", deviceId, "success").
     */
    public static void sendEvent(final String event, String type, String deviceId, String result) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("event", event);
        params.put("type", type);
        params.put("device_id", deviceId);
        params.put("result", result);
        DcHttp.url(HttpContract.SDK_EVENT).param(params).post(new BaseJsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DcLogUtil.d(TAG, "event sent: " + event);
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                DcLogUtil.e(TAG, "event not sent: " + event + " " + jsonObject.optString("msg"));
            }
        });
    }
}
