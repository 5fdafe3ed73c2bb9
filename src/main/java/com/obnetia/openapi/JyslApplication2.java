package com.obnetia.openapi;

import android.app.Application;
import android.content.Context;

import com.obnetia.framework.util.DcDeviceUtil;
import com.obnetia.framework.util.DcLogUtil;

public class JyslApplication2 extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Calls super first so the base context is attached before it is handed to the SDK.
        JyslSDK.getInstance().attachBaseContext(base,this);
    }
    @Override
    public void onCreate() {
        // Only the main process runs super.onCreate() and the SDK's application setup; any other
        // process just logs and returns.
        if (!DcDeviceUtil.isMainProcess()){
            DcLogUtil.d("不是主进程 onCreate");
        } else {
            super.onCreate();
            JyslSDK.getInstance().applicationOnCreate(getApplicationContext(),this);
        }
    }
}
