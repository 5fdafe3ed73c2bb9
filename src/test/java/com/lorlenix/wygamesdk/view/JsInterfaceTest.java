package com.lorlenix.wygamesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.GameTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What a popup page asks the SDK through its "WyGameSdk" bridge.
 */
public class JsInterfaceTest extends GameTestBase {

    private JsInterface bridge;
    private WebView popup;

    private void openPopup() throws Exception {
        CommonSdk.showPopupView(300, 300, server.baseUrl() + "notice", false, false, false, "", false);
        idle(500);
        popup = (WebView) shown("wy_mqtt_web_wv");
        // The name must match the bridge name the page script calls.
        bridge = (JsInterface) shadowOf(popup).getJavascriptInterface("WyGameSdk");
    }

    /** The page's calls on its bridge thread: token, uid, version code, installed own app, installed other app. */
    private String[] ask() throws Exception {
        // Slots follow the order in ask's doc comment; booleans are stored as "true"/"false".
        final String[] answers = new String[5];
        // The bridge is called the way the page calls it, off the main thread.
        fromPage(new Runnable() {
            @Override
            public void run() {
                answers[0] = bridge.getToken();
                answers[1] = bridge.getUid();
                answers[2] = bridge.getVersionCode();
                // The test app's own package counts as installed under Robolectric; the made-up
                // package does not.
                answers[3] = String.valueOf(bridge.isApkInstall(RuntimeEnvironment.getApplication().getPackageName()));
                answers[4] = String.valueOf(bridge.isApkInstall("com.example.not.installed"));
            }
        });
        return answers;
    }

    @Test
    public void pageGetsThePlayerAndOpensTheService() throws Exception {
        init();
        String uid = guestLogin();
        openPopup();

        String[] answers = ask();
        assertEquals(GameConfig.token, answers[0]);
        // Guards against token and GameConfig.token both being empty and still equal.
        assertTrue(answers[0].length() > 0);
        assertEquals(uid, answers[1]);
        // The version code must be the same one the SDK sent in its init request.
        assertTrue(server.received("init").get(0).contains("\"version_code\":\"" + answers[2] + "\""));
        assertEquals("true", answers[3]);
        assertEquals("false", answers[4]);

        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.getServices();
            }
        });
        // getServices opens the service URL from the init config with ACTION_VIEW instead of
        // loading it in the popup.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "service", opened.getDataString());
    }

    @Test
    public void pageHearsThatItsCoinPayFailed() throws Exception {
        init();
        final String uid = guestLogin();
        openPopup();
        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.coinPay("{\"order\":{\"item\":\"60 coins\",\"item_id\":\"coin60\",\"amount\":\"6\"},\"user\":{\"id\":\"" + uid + "\"}}");
            }
        });
        click("close_pay_iv");
        // Closing the pay view reports back to the page through the fail callback, with the cancel
        // text as its argument.
        assertEquals("javascript:wyPay_Fail_Callback('" + string("already_cancel_pay") + "')", shadowOf(popup).getLastLoadedUrl());
    }

    @Test
    public void afterLogoutThePageGetsNoPlayer() throws Exception {
        init();
        guestLogin();
        openPopup();
        WyGame.logout();

        String[] answers = ask();
        // After logout the bridge answers empty strings, not null.
        assertEquals("", answers[0]);
        assertEquals("", answers[1]);
    }
}
