/*
 * On creation the application initialises resources, then runs fusion initialisation for the
 * channel(s) chosen by FusionUtil's channelNum, then on newer API levels starts an oaid fetch. The
 * fetch reports back through the appIdsUpdater callback, which stores the id in a static field.
 * Static getters and setters share that field, the error code and the support flag with other
 * code. When the UI is hidden, the floating ball is hidden too.
 */
package com.lorlenix.wygamesdk.app;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.OaidHelper;
import com.lorlenix.wygamesdk.utils.ResUtils;

public class WyApplication extends MultiDexApplication {
    /**
     * Stays empty until the updater callback runs, so reads before then, or on API levels where no
     * fetch starts, return "".
     */
    private static String oaid = "";
    /**
     * Only the two-argument setter changes this; until then getErrorCode returns "0".
     */
    private static int errorCode;
    /**
     * Starts true and changes only through the setters.
     */
    private static boolean isSupportOaid = true;


    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }


    public static String getOaid() {
        return oaid;
    }


    public static boolean isSupportOaid() {
        return isSupportOaid;
    }


    public static void setIsSupportOaid(boolean isSupportOaid) {
        WyApplication.isSupportOaid = isSupportOaid;
    }


    public static void setIsSupportOaid(boolean isSupportOaid, int errorCode) {
        WyApplication.isSupportOaid = isSupportOaid;
        WyApplication.errorCode = errorCode;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ResUtils.init(this);
        // A channelNum of "0" skips every fusion call; values other than "1" to "6" match no case
        // and also initialise nothing.
        if (!FusionUtil.getInstance().channelNum.equals("0")) {
            // Initialise the fusion channel(s) selected by channelNum
            switch (FusionUtil.getInstance().channelNum) {
                case "1":
                    FusionUtil.getInstance().fusionInit(this, GameConfig.channel1AppId, GameConfig.channel1AppKey, GameConfig.gameChannel, "", "");
                    break;
                case "2":
                    FusionUtil.getInstance().fusionInit(this, GameConfig.channel2AppId, GameConfig.channel2AppKey, "", "", "");
                    break;
                case "3":
                    FusionUtil.getInstance().fusionInit(this, "", "", "", "", "");
                    break;
                case "4":
                    FusionUtil.getInstance().fusionInit(this, GameConfig.channel4AppId, GameConfig.channelFourKey, "", "", "");
                    break;
                // Case "5" initialises two configurations in sequence, the fifth channel's first
                // and then the sixth's.
                case "5":
                    FusionUtil.getInstance().fusionInit(this, GameConfig.channel5AppId, GameConfig.channelFiveKey, GameConfig.channelFiveExtra, "", "");
                    FusionUtil.getInstance().fusionInit(this, GameConfig.channel6AppId, GameConfig.channelSixKey, GameConfig.channelSixExtra, GameConfig.channelSixEnv, GameConfig.channelSixToken);
                    break;
                case "6":
                    FusionUtil.getInstance().fusionInit(this, GameConfig.channel6AppId, GameConfig.channelSixKey, GameConfig.channelSixExtra, GameConfig.channelSixEnv, GameConfig.channelSixToken);
                    break;
            }
        }
        // oaid 获取
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            OaidHelper helper = new OaidHelper(appIdsUpdater);
            helper.fetch(getApplicationContext());
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only this exact level hides the ball; every other trim level leaves it as is.
        if (TRIM_MEMORY_UI_HIDDEN == level) {
            CommonSdk.hideFloatBall();
        }
    }

    /**
     * The field is set when the object is constructed, before onCreate runs, so the helper never
     * receives a null updater; each callback overwrites oaid with the latest ids.
     */
    private OaidHelper.AppIdsUpdater appIdsUpdater = new OaidHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(@NonNull String ids) {
            oaid = ids;
        }
    };

}
