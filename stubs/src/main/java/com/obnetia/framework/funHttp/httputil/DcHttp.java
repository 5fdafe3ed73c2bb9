// Plain stand-in for the aggregation framework's HTTP client: posts the params as a form to
// PlatformConfig "JYSL_BASE_URL" + path and reads a {"code","msg","data"} JSON answer, code 0 meaning
// success. The callbacks run on the main thread.
package com.obnetia.framework.funHttp.httputil;

import android.os.Handler;
import android.os.Looper;

import com.obnetia.framework.util.PlatformConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DcHttp {
    // PlatformConfig key of the framework server, ending in "/", e.g. "http://127.0.0.1:8080/".
    public static final String BASE_URL_KEY = "JYSL_BASE_URL";

    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mPath;
    private SortedMap<String, String> mParams = new TreeMap<>();

    private DcHttp(String path) {
        mPath = path;
    }

    public static DcHttp url(String path) {
        return new DcHttp(path);
    }

    public DcHttp param(SortedMap<String, String> params) {
        mParams = params;
        return this;
    }

    public void post(final BaseJsonResponse response) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // A null value goes out empty.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request;
        try {
            request = new Request.Builder()
                    .url(PlatformConfig.getInstance().getData(BASE_URL_KEY, "") + mPath)
                    .post(form.build())
                    .build();
        } catch (IllegalArgumentException e) {
            deliverFail(response, "bad url: " + e.getMessage());
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFail(response, "" + e);
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                String text;
                try {
                    if (!resp.isSuccessful()) {
                        deliverFail(response, "HTTP " + resp.code());
                        return;
                    }
                    text = resp.body().string();
                } finally {
                    resp.close();
                }
                deliverAnswer(response, text);
            }
        });
    }

    private static void deliverAnswer(final BaseJsonResponse response, String text) {
        final JSONObject answer;
        try {
            answer = new JSONObject(text);
        } catch (JSONException e) {
            deliverFail(response, "bad answer: " + e.getMessage());
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (answer.optInt("code", -1) == 0) {
                    Object data = answer.opt("data");
                    if (data instanceof JSONArray) {
                        response.onSuccess((JSONArray) data);
                    } else if (data instanceof JSONObject) {
                        response.onSuccess((JSONObject) data);
                    } else {
                        response.onSuccess(new JSONObject());
                    }
                } else {
                    String msg = answer.optString("msg");
                    if (msg.length() > 0) {
                        response.onMessage(msg);
                    }
                    response.onFail(answer);
                }
                response.onComplete();
            }
        });
    }

    private static void deliverFail(final BaseJsonResponse response, final String msg) {
        final JSONObject failure = new JSONObject();
        try {
            failure.put("code", -1);
            failure.put("msg", msg);
        } catch (JSONException ignored) {
            // put with a non-null key and a plain value does not throw.
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onMessage(msg);
                response.onFail(failure);
                response.onComplete();
            }
        });
    }
}
