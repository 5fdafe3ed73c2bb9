package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.evlarix.sxzr.wxapi.WXEntryActivity;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatLoginTest extends LoginTestBase {

    @Before
    public void weixinOn() {
        // Turns the WeChat login on with appid wx0001. The answer sent below must carry the same
        // appid.
        server.setInitPart("config", "{\"service\":{},\"adaption\":{\"skin\":{\"login\":{\"guest\":{\"status\":\"1\"},"
                + "\"register\":{\"status\":\"1\"},\"mobile\":{\"status\":\"1\"},"
                + "\"weixin\":{\"status\":\"1\",\"appid\":\"wx0001\"},\"one_click\":{\"status\":\"0\"}}}}}");
    }

    @Test
    public void withoutWeChatInstalledTheUserIsTold() throws Exception {
        init();
        login();
        click("wy_wx_login_iv");
        assertEquals(string("wy_no_install_wx"), toast());
    }

    /** The auth request goes to WeChat; its answer's code, through WXEntryActivity, signs in. */
    @Test
    public void signsInWithTheCodeWeChatAnswers() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Makes WeChat appear installed; without it the button only toasts, as in the test above.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        init();
        login();
        click("wy_wx_login_iv");
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());

        // WeChat answers the auth request the way its SDK sends answers
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxuser01";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        // The appid in the content must match the configured one, wx0001.
        args.content = "weixin://sendresp?appid=wx0001";
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        // The answer arrives as a started activity. Building WXEntryActivity from that intent
        // hands the code to the SDK.
        Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).create();
        // Pausing and resuming the game's activity is what returning from WeChat does.
        controller.pause().resume();

        String uid = loggedIn();
        AccountInfo saved = savedAccounts().get(0);
        // WeChat logins are saved with type 5, and GameConfig holds the saved account.
        assertEquals(uid + " 5 " + saved.getAccount(), saved.getUid() + " " + saved.getLoginType() + " " + GameConfig.account);
        assertEquals(1, server.received("login_weixin").size());
    }
}
