// Plain stand-in for the aggregation framework's side of the plug-in: tells the game what the
// plug-in achieved.
package com.obnetia.framework.plugin;

import com.obnetia.openapi.JyslSDK;

import org.json.JSONObject;

public class DcPublicPlugin {
    // Login success, paired with the plug-in's 4 (login fail) as 1/2 are init success/fail.
    public static final int CODE_LOGIN_SUCCESS = 3;

    private static DcPublicPlugin sInstance;

    private DcPublicPlugin() {
    }

    public static synchronized DcPublicPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new DcPublicPlugin();
        }
        return sInstance;
    }

    /**
     * The framework login answer (user_id, token, username) goes to the game as login success.
     */
    public void loginSuccessData(JSONObject data) {
        JyslSDK.getInstance().getResultCallback().onResult(CODE_LOGIN_SUCCESS, data);
    }
}
