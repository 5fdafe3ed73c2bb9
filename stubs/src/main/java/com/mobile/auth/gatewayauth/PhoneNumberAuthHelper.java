package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for the one-click phone-number sign-in service (com.mobile.auth.gatewayauth),
 * with only the members the SDK calls.
 * The device is asked through TelephonyManager (under Robolectric, its telephony shadow): the
 * environment check succeeds only when the SIM is ready and reports a line number; otherwise it
 * fails with the service's code (600007 no SIM, 600011 no number to hand out). The sign-in token
 * is TOKEN_PREFIX + that number, so a server can sign that phone in.
 * No authorization page is drawn: getLoginToken answers "page shown" (600001) and then, unless
 * the page was quit in between, the token (600000), as if the user had tapped sign-in.
 * Answers are TokenRet JSON strings delivered through the main looper, never inside the call.
 */
public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    public static final String TOKEN_PREFIX = "standin-pns:";

    private static final String TAG = "PhoneNumberAuthHelper";
    private static final String CODE_GET_TOKEN_SUCCESS = "600000";
    private static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    private static final String CODE_NO_SIM = "600007";
    private static final String CODE_GET_TOKEN_FAIL = "600011";
    private static final String CODE_ENV_CHECK_SUCCESS = "600024";

    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private Context context;
    private TokenResultListener authListener;
    private String authSDKInfo;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig;
    private boolean loginPageShown = false;

    private PhoneNumberAuthHelper() {
    }

    /**
     * The one helper; each call sets the listener that gets the answers.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.authListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void checkEnvAvailable(int serviceType) {
        String failure = checkDevice();
        if (failure == null) {
            deliver(true, toJson(CODE_ENV_CHECK_SUCCESS, "终端支持认证", ""));
        } else {
            deliver(false, failure);
        }
    }

    public void getLoginToken(Context context, int timeout) {
        String failure = checkDevice();
        if (failure != null) {
            deliver(false, failure);
            return;
        }
        final String token = TOKEN_PREFIX + lineNumber();
        loginPageShown = true;
        deliver(true, toJson(CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", ""));
        post(new Runnable() {
            @Override
            public void run() {
                // The user taps sign-in on the page, unless it was quit before.
                if (loginPageShown) {
                    answer(true, toJson(CODE_GET_TOKEN_SUCCESS, "获取token成功", token));
                }
            }
        });
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String failure = checkDevice();
        final String vendor = telephony().getSimOperatorName();
        post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onTokenSuccess(vendor);
                } else {
                    listener.onTokenFailed(vendor, failure);
                }
            }
        });
    }

    public void quitLoginPage() {
        loginPageShown = false;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
        // Views are registered with addAuthRegistViewConfig, which the SDK never calls; this
        // stand-in keeps no such registrations, so there is nothing to remove.
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM's line number, or null when it gives none or READ_PHONE_STATE is not granted.
     */
    private String lineNumber() {
        try {
            String number = telephony().getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * null when the device can sign in with its number, else the failure answer.
     */
    private String checkDevice() {
        if (telephony().getSimState() != TelephonyManager.SIM_STATE_READY) {
            return toJson(CODE_NO_SIM, "未检测到sim卡", "");
        }
        if (lineNumber() == null) {
            return toJson(CODE_GET_TOKEN_FAIL, "获取本机号码失败", "");
        }
        return null;
    }

    // A handler of the main looper of the moment (a test may start a new one).
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void deliver(final boolean success, final String ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(success, ret);
            }
        });
    }

    private void answer(boolean success, String ret) {
        if (reporter.isLoggerEnable()) {
            Log.d(TAG, ret);
        }
        // The listener is read when the answer arrives: one set to null gets nothing.
        if (authListener != null) {
            if (success) {
                authListener.onTokenSuccess(ret);
            } else {
                authListener.onTokenFailed(ret);
            }
        }
    }

    private static String toJson(String code, String msg, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            object.put("token", token);
        } catch (JSONException e) {
            // put only fails for a null name or a non-finite number
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
