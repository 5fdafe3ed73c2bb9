// Plain stand-in for the aggregation framework's entry point (the framework that loads the
// plug-in): holds the application, the game's activity and its result callback.
package com.obnetia.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.prilelor.xianxian.ProxyPluginSDK;

import org.json.JSONObject;

public class JyslSDK {

    /** The game's callback; codes 1 init ok, 2 init fail, 3 login ok, 4 login fail, 7 logout, 9 pay ok, 11 pay fail. */
    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    private static JyslSDK sInstance;
    private Application mApplication;
    private Activity mActivity;
    private ResultCallback mResultCallback;

    private JyslSDK() {
    }

    public static synchronized JyslSDK getInstance() {
        if (sInstance == null) {
            sInstance = new JyslSDK();
        }
        return sInstance;
    }

    /** Called from Application.attachBaseContext, after super. */
    public void attachBaseContext(Context base, Application application) {
        mApplication = application;
    }

    /** Called from Application.onCreate in the main process; hands on to the plug-in. */
    public void applicationOnCreate(Context context, Application application) {
        mApplication = application;
        ProxyPluginSDK.getInstance().applicationOnCreate(context);
    }

    /** The application, or the activity's when none was attached. */
    public Context getContext() {
        return mApplication != null ? mApplication : mActivity.getApplicationContext();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public ResultCallback getResultCallback() {
        return mResultCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }
}
