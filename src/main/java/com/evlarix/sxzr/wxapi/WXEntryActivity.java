package com.evlarix.sxzr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * WeChat opens <package>.wxapi.WXEntryActivity with the answer to a request the SDK sent. The
 * code of a sign-in answer is stored under WX_USER_INFO_CODE_KEY; FirstLoginFragment signs in
 * with it when it resumes and clears it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    //微信登录返回的 code 在 SharedPreferences 中的 key
    public static final String WX_USER_INFO_CODE_KEY = "wx_user_info_code";
    //SDK 已向微信发出授权请求，等待回调
    public static boolean fromBind = false;

    /**
     * The WeChat API for GameConfig.wxAppId, or the app id init stored under "wxAppId".
     */
    public static IWXAPI createWxApi() {
        // GameConfig.wxAppId wins when it is non-empty; otherwise the app id that init stored is
        // used.
        String wxAppId = !TextUtils.isEmpty(GameConfig.wxAppId) ? GameConfig.wxAppId
                : SpUtils.getInstance().getString("wxAppId");
        IWXAPI wxApi = WXAPIFactory.createWXAPI(ResUtils.getContext(), wxAppId, false);
        wxApi.registerApp(wxAppId);
        return wxApi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent returns false no callback follows, so the activity closes here.
        // Otherwise onReq or onResp closes it.
        if (!WyGame.getWyApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (!WyGame.getWyApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers are kept. fromBind is reset for every sign-in answer, success or
        // not; other answers just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            fromBind = false;
            // 授权成功才有 code；用户拒绝或取消时不登录
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // This overwrites any code that has not been used yet.
                SpUtils.getInstance().putString(WX_USER_INFO_CODE_KEY, ((SendAuth.Resp) resp).code);
            }
        }
        finish();
    }
}
