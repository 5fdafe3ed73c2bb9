package com.lorlenix.wygamesdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.config.GameConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the JSON of each server call (RetrofitUtils gzips and signs it). Every body holds the
 * common "app", "channel" and "device" objects of getCommonParams(), plus the call's own objects.
 * A null value is written as "".
 */
public class RequestBodyBuilder {

    private static volatile RequestBodyBuilder sInstance;

    private RequestBodyBuilder() {
    }

    public static RequestBodyBuilder getInstance() {
        if (sInstance == null) {
            synchronized (RequestBodyBuilder.class) {
                if (sInstance == null) {
                    sInstance = new RequestBodyBuilder();
                }
            }
        }
        return sInstance;
    }

    /**
     * app: the game's app id and package; channel: the ids this build was packed with; device: the
     * ids the server knows this device by (device.id is the one init's answer handed out).
     */
    public JSONObject getCommonParams() {
        ChannelInfo channel = ChannelInfo.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("app", obj("id", firstOf(GameConfig.appId, SpUtils.getInstance().getString("WY_APP_ID")),
                    "package", ResUtils.getContext().getPackageName(),
                    "version_code", channel.getVersionCode(),
                    "version_name", channel.getVersionName()));
            params.put("channel", obj("campaign", channel.getCampaignId(),
                    "version", channel.getVersionId(),
                    "package", channel.getPackageId(),
                    "sdk_version", channel.getSdkVersion(),
                    "wy_channel", channel.getWyChannelId(),
                    "ad", obj("gdt_uid", channel.getGdtUid(), "gdt_app_key", channel.getGdtAppKey(),
                            "tt_app_id", channel.getTtAppId(), "tt_channel_id", channel.getTtChannelId(),
                            "bd_app_id", channel.getBdAppId(), "bd_app_key", channel.getBdAppKey(),
                            "uc_app_id", channel.getUcAppId(), "uc_app_name", channel.getUcAppName(),
                            "uc_channel_id", channel.getUcChannelId(),
                            "other_1", channel.getOtherAdParameterOne(), "other_2", channel.getOtherAdParameterTwo(),
                            "other_3", channel.getOtherAdParameterThree(), "other_4", channel.getOtherAdParameterFour(),
                            "other_5", channel.getOtherAdParameterFive())));
            // The device id and IMEI are kept in memory, in preferences and in a file on external
            // storage, so they survive a reinstall.
            params.put("device", obj("id", firstOf(GameConfig.deviceId,
                            SpUtils.getInstance().getString("DEFAULT_FILENAME_DEVICE_ID"),
                            ExternalFileUtils.readFile("wysdkdatadeviceid.xml")),
                    "imei", firstOf(GameConfig.imei,
                            SpUtils.getInstance().getString(ResUtils.getString(ResUtils.getResId("user_info_imei", "string"))),
                            ExternalFileUtils.readFile("wysdkdataimei.xml")),
                    "oaid", WyApplication.getOaid(),
                    "location", ScreenUtil.getLocation(),
                    "android_id", Settings.Secure.getString(ResUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID),
                    "mac", channel.getMacAddress(),
                    "brand", Build.BRAND,
                    "model", Build.MODEL,
                    "os", "android",
                    "os_version", Build.VERSION.RELEASE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * init and redirect: the common objects only.
     */
    public String initRequest() {
        return getCommonParams().toString();
    }

    /**
     * The installed apps; with needActiveMe (the action's "system" is "1") system apps too.
     */
    public String sendAplRequest(boolean needActiveMe) {
        JSONArray apps = new JSONArray();
        PackageManager pm = ResUtils.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            boolean system = info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system && !needActiveMe) {
                continue;
            }
            String label = info.applicationInfo != null ? String.valueOf(info.applicationInfo.loadLabel(pm)) : "";
            apps.put(obj("package", info.packageName, "name", label,
                    "version", info.versionName, "system", system ? "1" : "0"));
        }
        return body("apps", apps, "system", needActiveMe ? "1" : "0");
    }

    /**
     * slot 1 uid, 2 token (token check), 3 account, 4 password (MD5), 5 login type, 6 WeChat code,
     * 7 phone, 8 SMS code, 9 one-click token, 10 the fusion channel's OAuth data or null.
     */
    public String loginRequest(String uid, String token, String account, String password, String loginType,
                               String wxCode, String phone, String smsCode, String oneClickToken, ReqLoginOauth oauth) {
        JSONObject json = getCommonParams();
        try {
            json.put("type", value(loginType));
            json.put("user", obj("id", uid, "token", token, "name", account, "password", password));
            json.put("mobile", obj("phone", phone, "code", smsCode));
            json.put("weixin", obj("code", wxCode));
            json.put("one_click", obj("token", oneClickToken));
            if (oauth != null) {
                json.put("oauth", new JSONObject(new Gson().toJson(oauth)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * password is the MD5 form (CryptoUtils.encrypt).
     */
    public String registerRequest(String account, String password) {
        return body("user", obj("name", account, "password", password));
    }

    /**
     * type tells what the code is for (login, forgotten password, phone binding).
     */
    public String smsCodeRequest(String phone, String type) {
        return body("mobile", obj("phone", phone, "type", type));
    }

    public String resetPwdRequest(String phone, String code, String password) {
        return body("mobile", obj("phone", phone, "code", code), "user", obj("password", password));
    }

    /**
     * Both passwords in MD5 form, for the signed-in user.
     */
    public String changePwdRequest(String oldPassword, String newPassword) {
        return body("user", obj("id", GameConfig.uid, "token", GameConfig.token,
                "password", oldPassword, "new_password", newPassword));
    }

    public String bindPhoneRequest(String uid, String token, String phone, String code) {
        return body("user", obj("id", uid, "token", token),
                "mobile", obj("phone", phone, "code", code));
    }

    public String realNameRequest(String idCard, String name, AccountInfo info) {
        return body("user", obj("id", info != null ? info.getUid() : GameConfig.uid,
                        "token", info != null ? info.getToken() : GameConfig.token),
                "real_name", obj("name", name, "id_card", idCard));
    }

    /**
     * The same shape the H5 game hands to WebGameActivity (ReqCreateOrderBody).
     */
    public String createOrderRequest(PaymentInfo paymentInfo) {
        return body("order", obj("server", paymentInfo.getServerId(),
                        "item", paymentInfo.getSubject(),
                        "item_id", paymentInfo.getSubjectId(),
                        "role_id", paymentInfo.getRoleId(),
                        "role_level", paymentInfo.getRoleLevel(),
                        "role_name", paymentInfo.getRoleName(),
                        "cp_order_id", paymentInfo.getCpBillNo(),
                        "amount", paymentInfo.getOrderAmount(),
                        "cp_extra_info", paymentInfo.getExtraInfo()),
                "user", obj("id", paymentInfo.getUid(), "token", GameConfig.token));
    }

    public String checkOrderRequest(String orderId) {
        return body("order", obj("id", orderId), "user", obj("id", GameConfig.uid, "token", GameConfig.token));
    }

    public String orderExtraRequest(String orderId, String payType) {
        return body("order", obj("id", orderId, "pay_type", payType),
                "user", obj("id", GameConfig.uid, "token", GameConfig.token));
    }

    /**
     * The same shape the H5 game hands to WebGameActivity (ReqSendRoleInfoBody).
     */
    public String sendRoleInfoRequest(RoleInfo roleInfo) {
        JSONObject extend = roleInfo.getExtend() != null ? new JSONObject(roleInfo.getExtend()) : new JSONObject();
        return body("role", obj("server", roleInfo.getGameServerId(),
                        "level", roleInfo.getRoleLev(),
                        "name", roleInfo.getRoleName(),
                        "id", roleInfo.getRoleId(),
                        "extend", extend),
                "user", obj("id", roleInfo.getUid(), "token", GameConfig.token));
    }

    public String subscribeRequest(String uid, String token) {
        return body("user", obj("id", uid, "token", token));
    }

    /**
     * Times in milliseconds; the one not known yet is "".
     */
    public String openCloseAppRequest(String openTime, String closeTime) {
        return body("user", obj("id", GameConfig.uid, "token", GameConfig.token),
                "app_time", obj("open", openTime, "close", closeTime));
    }

    public String adViewRequest(String rewardName, String rewardType, String rewardAmount, String adUnitId, String customData) {
        return body("user", obj("id", GameConfig.uid, "token", GameConfig.token),
                "ad", obj("reward_name", rewardName, "reward_type", rewardType, "reward_amount", rewardAmount,
                        "ad_unit_id", adUnitId, "custom_data", customData));
    }

    // The common objects plus the given key/value pairs, as text
    private String body(Object... keyValues) {
        JSONObject json = getCommonParams();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                Object v = keyValues[i + 1];
                json.put((String) keyValues[i], v instanceof String || v == null ? value((String) v) : v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String firstOf(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        }
        return "";
    }
}
