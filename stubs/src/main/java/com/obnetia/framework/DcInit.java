// Plain stand-in for the aggregation framework's init step (the framework that loads the plug-in).
package com.obnetia.framework;

import com.prilelor.xianxian.ProxyPluginSDK;

public class DcInit {
    private static DcInit sInstance;

    private DcInit() {
    }

    public static synchronized DcInit getInstance() {
        if (sInstance == null) {
            sInstance = new DcInit();
        }
        return sInstance;
    }

    /**
     * Called by the plug-in once its channel SDK is initialised. The framework has nothing more to
     * set up here, so it hands straight back to the plug-in, which reports init success (code 1).
     */
    public void beginInit() {
        ProxyPluginSDK.getInstance().initChannelSDK();
    }
}
