// Plain stand-in for the aggregation framework's configuration: values its caller sets, read by the
// plug-in, and the init/login flags the plug-in sets.
package com.obnetia.framework;

import com.obnetia.framework.bean.DcRoleParam;

public class PrileLorConfig {
    public static String JYSL_GAMEID = "";
    public static String JYSL_PARTNERID = "";
    public static String JYSL_CHANNEL_ID = "";
    // 1 makes the plug-in report the role level.
    public static int IS_REPORT_LEVEL = 0;
    // Nonzero when the framework shows its age-rating float view.
    public static int JYSL_ISSHOWSDKAGE = 0;

    // Framework login, filled by the plug-in from the login-verify answer.
    public static String sUid = "";
    public static String sAccount = "";
    public static String sNewUid = "";
    public static String sToken = "";
    public static String sUserName = "";

    // The role last reported by the game for each report type.
    public static DcRoleParam onEnterRoleInfo;
    public static DcRoleParam onCreateRoleInfo;
    public static DcRoleParam onLevelUpRoleInfo;

    private static PrileLorConfig sInstance;
    private boolean isInit;
    private boolean isLogin;

    private PrileLorConfig() {
    }

    public static synchronized PrileLorConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PrileLorConfig();
        }
        return sInstance;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
