package com.prilelor.xianxian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obnetia.framework.DcInit;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.httpcontroller.EventController;
import com.obnetia.framework.httpcontroller.PartnerController;
import com.obnetia.framework.plugin.DcPublicPlugin;
import com.obnetia.framework.util.DcDeviceUtil;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.DcToast;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.framework.util.StringUtil;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.gameapi.view.floatview.widget.JKFloatView;
import com.prilelor.xianxian.plugin.ProxyPayPlugin;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the framework's login, pay, role-report and lifecycle calls to the WyGame channel SDK.
 * Result codes sent through the callback are 1 init ok, 2 init fail, 4 login fail, 7 logout, 9 pay
 * ok and 11 pay fail.
 */
public class ProxyPluginSDK {
    private static ProxyPluginSDK instance;
    private String TAG = "XianXian-9130";

    private String uid = "";
    private Activity mActivity;
    private boolean flag = false;
    private int loginNum;
    private long userId;
    private String mAccount;
    private String openid;
    private String mUid;


    private ProxyPluginSDK() {
    }

    /**
     * Lazily created on the first call; every caller then shares that one instance and its login
     * state.
     */
    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            instance = new ProxyPluginSDK();
        }
        return instance;
    }

    /**
     * ################################################################################
     * ######################   登陆初始化，登陆包完成必接接口  *********************************
     * #################################################################################
     */

    public void initChannelSDK() {
        DcLogUtil.d(TAG, "init success");

        EventController.sendEvent("channelSDK_init_reslut", "event", DcDeviceUtil.getGUIDDeviceId(), "success");

        // The init flag is set before the callback fires, so a listener reacting to code 1 already
        // sees the SDK as initialised.
        PrileLorConfig.getInstance().setIsInit(true);
        JSONObject initInfo = new JSONObject();

        try {
            initInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
            initInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
            initInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
            initInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));

            // A JSONException here skips the callback, so code 1 is never delivered.
            JyslSDK.getInstance().getResultCallback().onResult(1, initInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initsdk() {

        // Captures the activity that the channel calls use from here on. The lifecycle methods
        // below skip their channel call while this is still null.
        mActivity = JyslSDK.getInstance().getActivity();
        String Xx_appId = PlatformConfig.getInstance().getData("xappId", "");
        String Xx_appKey = PlatformConfig.getInstance().getData("xappSecret", "");
        DcLogUtil.d(TAG, "onCreate xappId" + Xx_appId);
        // The app id and secret come from platform config and default to "" when the keys are
        // absent.
        WyGame.init(Xx_appId, Xx_appKey, mActivity, new IResult<String>() {
            @Override
            public void onSuccess(String data) {
                DcLogUtil.i(TAG, "channel init scuuess");


                DcInit.getInstance().beginInit();
            }

            @Override
            public void onFail(String msg) {
                DcLogUtil.d(TAG, "init fail: " + msg);
                EventController.sendEvent("channelSDK_init_reslut", "event", DcDeviceUtil.getGUIDDeviceId(), "fail");

                // A failed channel init clears the init flag and reports code 2 with the same ids
                // as the success path.
                PrileLorConfig.getInstance().setIsInit(false);
                JSONObject initFailInfo = new JSONObject();

                try {
                    initFailInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
                    initFailInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
                    initFailInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
                    initFailInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
                    JyslSDK.getInstance().getResultCallback().onResult(2, initFailInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // A logout started from the channel side clears the login flag and reports code 7 with a
        // null payload.
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                PrileLorConfig.getInstance().setIsLogin(false);
                JSONObject logoutSuccessJS = null;
                logoutSuccessJS = new JSONObject();
                try {
                    logoutSuccessJS.put("uid", mUid);
                    logoutSuccessJS.put("account", mAccount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JyslSDK.getInstance().getResultCallback().onResult(7, null);
            }
        });
        WyGame.onCreate(mActivity);
    }

    public void login() {

        DcLogUtil.d(TAG, "login up");
        // On success, the channel uid is stored in the field that pay and role reports use later,
        // then checked with the server.
        WyGame.login(mActivity, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                uid = loginInfo.getUid();
                String token = loginInfo.getToken();
                // TreeMap keeps the params in key order, so they always go out as "uid", then
                // "userToken".
                SortedMap<String, String> sortedMap = new TreeMap<>();
                sortedMap.put("uid", uid);
                sortedMap.put("userToken", token);
                loginVerifyToken(sortedMap);

            }
            @Override
            public void onFail(String msg) {
                DcLogUtil.e(TAG, "登录回调---登录失败！！！msg is：");
                // A failed login sends code 4 and then code 7, so the game sees both a login
                // failure and a logout.
                JyslSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
                PrileLorConfig.getInstance().setIsLogin(false);
                JSONObject logoutSuccessJS = null;
                logoutSuccessJS = new JSONObject();
                try {
                    logoutSuccessJS.put("uid", mUid);
                    logoutSuccessJS.put("account", mAccount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JyslSDK.getInstance().getResultCallback().onResult(7, logoutSuccessJS);
                // "h5" is the default, so when Game_Type is not configured a failed login opens
                // the login flow again straight away.
                if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")){
                    login();
                }
            }
        });
    }

    /**
     * 登录成功获取到uid，token验证登录
     *
     *
     * */
    private void loginVerifyToken(SortedMap<String, String> sortedMap) {
        DcHttp.url(HttpContract.SDK_AUTHLOGIN)
                .param(sortedMap)
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        DcLogUtil.d("loginVerifyToken", "onSuccess data: " + data);
                        // The framework's login fields and login flag are written on the UI
                        // thread.
                        JyslSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DcPublicPlugin.getInstance().loginSuccessData(data);

                                    // user_id fills uid, account and new uid alike. If user_id or
                                    // token is missing, getString throws, the rest is skipped and
                                    // the login flag stays false.
                                    PrileLorConfig.sUid = data.getString("user_id");
                                    PrileLorConfig.sAccount = data.getString("user_id");
                                    PrileLorConfig.sNewUid = data.getString("user_id");
                                    PrileLorConfig.sToken = data.getString("token");
                                    PrileLorConfig.sUserName = data.optString("username");

                                    mUid = PrileLorConfig.sUid;
                                    mAccount = PrileLorConfig.sAccount;

                                    PrileLorConfig.getInstance().setIsLogin(true);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {

                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        DcLogUtil.e("loginVerifyToken", "onFaile msg: " + (jsonObject != null ? jsonObject.has("msg") ? jsonObject.optString("msg") : "" : ""));
                        // A server-side check failure retries the login for h5 games; other
                        // games get the login failure, code 4.
                        if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")){
                             login();
                        } else {
                            JyslSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
                        }
                    }

                    @Override
                    public void onMessage(String info) {
                        DcToast.showMessage(JyslSDK.getInstance().getActivity(), info);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * ################################################################################
     * #########################   登出,必接接口  *************************************
     * #################################################################################
     */

    public void logout() {
        DcLogUtil.e(TAG, "logout start");
        // The flag is cleared before the channel logout, so a call reading it during logout
        // already sees the user as logged out.
        PrileLorConfig.getInstance().setIsLogin(false);
        JSONObject logoutSuccessJS = null;
        WyGame.logout();

        logoutSuccessJS = new JSONObject();
        try {
            logoutSuccessJS.put("uid", mUid);
            logoutSuccessJS.put("account", mAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 7 is sent with a null payload, as in the channel logout listener.
        JyslSDK.getInstance().getResultCallback().onResult(7, null);

        // For h5 games a logout goes straight back into the login flow.
        if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")){
              login();
        }
    }


    /**
     * ############################################################################
     * ###########################   支  付  必接口  ****************************************
     * #############################################################################
     */

    public void localpay(DcPayParam dcPayParam) {
        String userId = mUid;

        // The framework order is created first. The channel payment only starts inside this
        // callback, once an order id exists.
        ProxyPayPlugin.payOrderId(JyslSDK.getInstance().getActivity(), userId, dcPayParam, new PartnerController.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                dcPayParam.setOrderID(data.optString("orderId"));

                // A missing payType counts as 1. Types 2 and 3 end here without opening the
                // channel payment, and every other value goes to SdkPay.
                int payType = data.optInt("payType", 1);
                DcLogUtil.d("payType = " + payType);
                switch (payType) {

                    case 2:
                        break;
                    case 3:
                        break;
                    default:
                        SdkPay(dcPayParam);
                        break;
                }
            }

            @Override
            public void onFaile(String msg) {
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
            }
        });
    }

    public void SdkPay(DcPayParam mDcPayParam) {
        //支付信息
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServerId(mDcPayParam.getServerId());
        // The subject joins name and id with no separator, e.g. "Gold" and "p1" give "Goldp1".
        paymentInfo.setSubject(mDcPayParam.getProductName() + mDcPayParam.getProductId());
        paymentInfo.setSubjectId(mDcPayParam.getProductId());
        paymentInfo.setRoleId(mDcPayParam.getRoleId());
        paymentInfo.setRoleLevel(String.valueOf(mDcPayParam.getRoleLevel()));
        paymentInfo.setRoleName(mDcPayParam.getRoleName());
        // The bill number is the order id set in localpay, so SdkPay expects that call to have run
        // first.
        paymentInfo.setCpBillNo(mDcPayParam.getOrderID());
        paymentInfo.setOrderAmount(String.valueOf(mDcPayParam.getPrice()));
        // This is the channel uid from login; it stays "" until a login succeeds.
        paymentInfo.setUid(uid);
        WyGame.pay(mActivity, paymentInfo, new IResult<String>() {
            @Override
            public void onSuccess(String data) {
                JyslSDK.getInstance().getResultCallback().onResult(9, StringUtil.toJSON("{msg:'支付成功'}"));
            }

            @Override
            public void onFail(String msg) {
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
            }
        });
    }


    public void onCreate(Bundle savedInstanceState) {
        // Refreshes the activity reference that the lifecycle and pay calls use.
        mActivity = JyslSDK.getInstance().getActivity();

    }

    /**
     * ################################################################################
     * #################################  角色信息上报  *************************************
     * #################################################################################
     */

    private void submitUserInfo(DcRoleParam dcRoleParam, int type) {
        try {
            final RoleInfo info = new RoleInfo();

            info.setUid(uid);
            info.setGameServerId(dcRoleParam.getServerId());
            // Role level is sent only when IS_REPORT_LEVEL equals 1; otherwise it is left unset.
            if (PrileLorConfig.IS_REPORT_LEVEL == 1) {
                info.setRoleLev("" + dcRoleParam.getRoleLevel());
            }
            info.setRoleName(dcRoleParam.getRoleName());
            info.setRoleId(dcRoleParam.getRoleId());

                Map<String, Object> extend = new HashMap<String, Object>();
                // Power goes in the extend map rather than in a named field.
                extend.put("power", dcRoleParam.getRolePower());
                info.setExtend(extend);
            WyGame.commitRoleInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applicationOnCreate(Context context){
        // Under the framework's application the SDK's resources are bound here, as WyApplication does
        ResUtils.init(context);
    }


    /**
     * ################################################################################
     * #################################  进入游戏  *************************************
     * #################################################################################
     */
    public void enterGame() {
        // A nonzero JYSL_ISSHOWSDKAGE means the float view exists and is destroyed on entering the
        // game.
        if (PrileLorConfig.JYSL_ISSHOWSDKAGE != 0) {
            JKFloatView.getInstance(mActivity).onDestroy();
        }
        // The role sent is the one stored in PrileLorConfig.onEnterRoleInfo; the framework must fill
        // it in before this call.
        submitUserInfo(PrileLorConfig.onEnterRoleInfo, 3);
    }

    /**
     * ################################################################################
     * #################################  创建角色  *************************************
     * #################################################################################
     */
    public void createRole() {
        // Same float view teardown as enterGame, here done on role creation.
        if (PrileLorConfig.JYSL_ISSHOWSDKAGE != 0) {
            JKFloatView.getInstance(mActivity).onDestroy();
        }
        submitUserInfo(PrileLorConfig.onCreateRoleInfo, 1);
    }

    /**
     * ################################################################################
     * #################################  角色等级上报  *************************************
     * #################################################################################
     */
    public void roleUpLevel() {
        submitUserInfo(PrileLorConfig.onLevelUpRoleInfo, 2);
    }


    /**
     * ############################################################################
     * ###########################   SDK 相关生命周期 必接口  ****************************************
     * #############################################################################
     */

    public void onResume() {
        // Guards against lifecycle events that arrive before initsdk or onCreate has set the
        // activity.
        if (mActivity != null) {
            WyGame.onResume(mActivity);
        }
    }

    public void onPause() {
        if (mActivity != null) {
            WyGame.onPause(mActivity);
        }
    }

    public void onDestroy() {
        if (mActivity != null) {
            WyGame.onDestroy(mActivity);
        }
    }

    public void onStart() {
        if (mActivity != null) {
            WyGame.onStart(mActivity);
        }
    }

    public void onNewIntent(Intent intent) {
        // Unlike the other lifecycle calls, this has no null guard on the activity.
        WyGame.onNewIntent(mActivity, intent);
    }

    public void onStop() {
        if (mActivity != null) {
            WyGame.onStop(mActivity);
        }
    }

    public void onRestart() {
        if (mActivity != null) {
            WyGame.onRestart(mActivity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WyGame.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WyGame.onConfigurationChanged(mActivity, newConfig);
    }

    /**
     * 当前界面的物理返回键事件
     */
    public boolean onBackPressed() {
        // The channel SDK runs the exit flow; the empty listener does nothing once it finishes.
        WyGame.exit(mActivity, new OnExitListener() {
            @Override
            public void onExit() {
            }
        });
        // Always returns true, so the back press counts as handled whatever the exit dialog does.
        return true;
    }

    public void openIdCheck(){

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DcLogUtil.d(TAG, "onRequestPermissionsResult");

        // The permission results are passed on without the activity.
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
