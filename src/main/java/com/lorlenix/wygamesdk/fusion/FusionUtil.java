/*
 * Holds per-channel settings and entry points that a host game calls for login, payment and
 * lifecycle events; most entry points have empty bodies. Login goes through WyGame.fusionSdkLogin
 * and its result is relayed to CommonSdk.loginCallback, while payment calls
 * WyGame.fusionSdkPayInit. Two helpers answer capability questions: one by trying to load a class
 * by name, the other by looking up public methods on this class through reflection.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.Logger;

import java.lang.reflect.Method;
import java.util.Map;

public class FusionUtil {

    private static volatile FusionUtil sInstance;
    public String channelNum = "0";
    public static String orderAmount = "";
    /**
     * OtherUtils.checkFunsionParameter reads this for channel "3", which counts as ready only when
     * it is non-empty.
     */
    public String appId = "";
    public String appKey = "";

    private Activity mainActivity;
    private String src = "";

    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    public void fusionInit(Context context, String src, String appId, String appKey, String userWxAppInfo,
                           String qqID) {
    }

    public void fusionOnNewIntent(Activity activity) {}

    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void fusionOnConfigurationChanged(Activity activity) {}

    public void exitGame(final Activity activity) {

    }

    public void fusionLogin() {}

    public void fusionLogin(Activity activity) {
        mainActivity = activity;

        // Passes src and the fixed strings "appid", "ssoid" and "token". The outcome is forwarded
        // unchanged to CommonSdk.loginCallback, which is called without a null check and so must
        // be set before this runs.
        WyGame.fusionSdkLogin(src, "appid", "ssoid", "token", new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                CommonSdk.loginCallback.onSuccess(loginInfo);
                Logger.logLong("登录成功");
            }

            @Override
            public void onFail(String msg) {
                CommonSdk.loginCallback.onFail(msg);
                Logger.logLong(msg);
            }
        });


    }

    public void fusionPayAction(final Activity activity, final PaymentInfo paymentInfo) {
        WyGame.fusionSdkPayInit(paymentInfo, new IResult<String>() {
            @Override
            public void onSuccess(String s) {
                // Converts the amount string to cents by multiplying by 100 and truncating toward
                // zero, so "6.5" gives 650.0 and then 650; a non-numeric amount throws
                // NumberFormatException.
                int charge_amount = Double.valueOf(Double.parseDouble(paymentInfo.getOrderAmount())*100).intValue();

            }

            @Override
            public void onFail(String s) {

            }
        });
    }


    public void fusionPayAction(String orderId) {

    }


    public void fusionSendRoleInfo(RoleInfo roleInfo) {
    }

    public void fusionRegister(String accountName) {
    }

    public void fusionOnStart(Activity activity) {}

    public void fusionOnRestart(Activity activity) {}

    public void fusionOnResume(Activity activity) {}

    public void fusionOnWindowFocusChanged(Activity activity) {}

    public void fusionOnPause(Activity activity) {}

    public void fusionOnCreate(Activity activity) {}

    public void fusionOnStop(Activity activity) {}

    public void fusionOnDestroy(Activity activity) {}

    /**
     * 判断是否是游戏/渠道sdk
     */
    public boolean isChannelSdk(String gameOrChannel) {

        boolean is = false;
        try {
            is = Class.forName("com.org.MainActivity") != null;
        } catch (ClassNotFoundException e) {}
        return is;
    }

    /**
     * 判断SDK是否支持该功能
     */
    public boolean isSupportFunction(String funcationName) {
        boolean isSupport = false;
        try {
            // getMethod finds only public methods, inherited ones included. A method taking one
            // Map is tried first, then one with no arguments. For "fusionLogin" the Map lookup
            // fails and the no-argument overload gives true, while "exitGame", which takes an
            // Activity, matches neither and gives false.
            Method method = getClass().getMethod(funcationName, Map.class);
            if (method != null) {
                isSupport = true;
            }
        } catch (NoSuchMethodException e) {
            try {
                Method method = getClass().getMethod(funcationName);
                if (method != null) {
                    isSupport = true;
                }

            } catch (NoSuchMethodException er) {

            }
        }
        return isSupport;
    }

    public void setOaid(String oaid) {
    }

}
