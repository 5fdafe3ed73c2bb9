// Plain stand-in for the aggregation framework's HTTP answer callback. DcHttp calls it on the main
// thread: one onSuccess or onFail (after onMessage when the answer carries a message), then
// onComplete.
package com.obnetia.framework.funHttp.httputil;

import com.obnetia.framework.util.DcLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonResponse {

    /** The answer's "data" when it is an object (an empty object when there is none). */
    public abstract void onSuccess(JSONObject jsonObject);

    /** The whole answer, or {"code":-1,"msg":...} when none arrived or it was not JSON. */
    public abstract void onFail(JSONObject jsonObject);

    /** The answer's "data" when it is an array. */
    public void onSuccess(JSONArray jsonArray) {
        DcLogUtil.d("DcHttp", "array answer: " + jsonArray);
    }

    /** The message of a failed request, for the user. */
    public void onMessage(String info) {
        DcLogUtil.d("DcHttp", "message: " + info);
    }

    /** Called last, after every answer. */
    public void onComplete() {
        // Nothing to release by default.
    }
}
