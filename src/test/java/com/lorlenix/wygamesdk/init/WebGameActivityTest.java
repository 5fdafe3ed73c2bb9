package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.GameTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.ResUtils;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The H5 game: init's trampoline opens it on the page init gave, and the page drives the SDK
 * through its "WyGameSdk" bridge.
 */
public class WebGameActivityTest extends GameTestBase {

    private WebGameActivity game;
    private WebView page;
    private WebGameActivity.WebGameJsBridge bridge;

    /** Inits with a trampoline action and opens the activity init started. */
    private void openGame() throws Exception {
        // The init answer carries one trampoline action whose target is the mock server's h5game
        // page, and init must start WebGameActivity with it.
        server.setInitPart("actions", "[{\"type\":\"trampoline\",\"target\":\"" + server.baseUrl() + "h5game\"}]");
        init();
        // Robolectric records started activities rather than launching them, so the game is built
        // from the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebGameActivity.class.getName(), started.getComponent().getClassName());
        game = Robolectric.buildActivity(WebGameActivity.class, started).setup().get();
        page = game.findViewById(ResUtils.getResId("web_game_view", "id"));
        // The page reaches the SDK only through the object registered as "WyGameSdk"; the tests
        // call its methods inside fromPage, as the page's script would.
        bridge = (WebGameActivity.WebGameJsBridge) shadowOf(page).getJavascriptInterface("WyGameSdk");
    }

    /**
     * Logs the page in as a guest and returns the uid. The page must get the success callback
     * carrying GameConfig's uid and token.
     */
    private String pageLogin() throws Exception {
        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.wyLogin();
            }
        });
        tapGuest();
        idle(300);
        String expected = "javascript:wyLogin_Success_Callback('" + GameConfig.uid + "','" + GameConfig.token + "')";
        assertEquals(expected, shadowOf(page).getLastLoadedUrl());
        return GameConfig.uid;
    }

    @Test
    public void trampolineOpensTheGamePageAndThePageLogsIn() throws Exception {
        openGame();
        assertEquals(server.baseUrl() + "h5game", shadowOf(page).getLastLoadedUrl());
        assertEquals(server.baseUrl() + "h5game", WyGame.getH5GameUrl());

        pageLogin();
    }

    @Test
    public void otherSitesOpenInTheBrowserAwayFromTheBridge() throws Exception {
        openGame();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Addresses under the game's base URL stay in the WebView (not overridden). Other sites go
        // out as an ACTION_VIEW intent, away from the bridge.
        assertFalse(client.shouldOverrideUrlLoading(page, server.baseUrl() + "h5game/level2"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/offer"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
    }

    @Test
    public void pageReportsItsRoleAndPaysWithItsOrder() throws Exception {
        openGame();
        final String uid = pageLogin();

        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.wyCommitRoleInfo("{\"role\":{\"server\":\"s1\",\"level\":\"12\",\"name\":\"Ann\",\"id\":\"r9\","
                        + "\"extend\":{\"power\":\"300\"}},\"user\":{\"id\":\"" + uid + "\"}}");
            }
        });
        // The role is sent in the background. The idle lets the request reach the mock server
        // before received("role") is read.
        idle(1000);
        assertEquals(1, server.received("role").size());
        // The role JSON, extend included, must reach the server field for field as the page sent
        // it.
        assertTrue(server.received("role").get(0), server.received("role").get(0).contains(
                "\"role\":{\"server\":\"s1\",\"level\":\"12\",\"name\":\"Ann\",\"id\":\"r9\",\"extend\":{\"power\":\"300\"}}"));

        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.wyPay("{\"order\":{\"server\":\"s1\",\"item\":\"Gems\",\"item_id\":\"g60\",\"role_id\":\"r9\","
                        + "\"role_level\":\"12\",\"role_name\":\"Ann\",\"cp_order_id\":\"cp-7\",\"amount\":\"6.00\","
                        + "\"cp_extra_info\":\"x1\"},\"user\":{\"id\":\"" + uid + "\"}}");
            }
        });
        // The pay page is closed without paying. The order has still reached the server, and the
        // page hears of the cancel through wyPay_Fail_Callback.
        click("close_pay_iv");
        assertTrue(server.received("order").get(0), server.received("order").get(0).contains(
                "\"order\":{\"server\":\"s1\",\"item\":\"Gems\",\"item_id\":\"g60\",\"role_id\":\"r9\",\"role_level\":\"12\","
                        + "\"role_name\":\"Ann\",\"cp_order_id\":\"cp-7\",\"amount\":\"6.00\",\"cp_extra_info\":\"x1\"}"));
        assertEquals("javascript:wyPay_Fail_Callback('" + string("already_cancel_pay") + "')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageHearsOfAFailedLogin() throws Exception {
        openGame();
        pageLogin();
        // the server can no longer be reached: the saved guest's login fails
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:1/");
        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.wyLogin();
            }
        });
        click("other_login_way_iv");
        click("visitor_login_iv");
        // The failure arrives only after the request to the unreachable domain gives up, so the
        // test waits on the callback rather than a fixed idle.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl().startsWith("javascript:wyLogin_Fail_Callback(");
            }
        });
        assertEquals("javascript:wyLogin_Fail_Callback('" + string("login_fail") + "')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void roleFromThePageBeforeLoginIsRefused() throws Exception {
        openGame();
        fromPage(new Runnable() {
            @Override
            public void run() {
                // No login has happened yet, so the role is refused with a toast and nothing goes
                // to the server.
                bridge.wyCommitRoleInfo("{\"role\":{\"server\":\"s1\",\"id\":\"r9\"},\"user\":{\"id\":\"1\"}}");
            }
        });
        idle(500);
        assertEquals(string("please_login_first"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("role").isEmpty());
    }

    @Test
    public void pageSwitchesAccountAndGetsTheNewLogin() throws Exception {
        openGame();
        String uid = pageLogin();
        String token = GameConfig.token;

        fromPage(new Runnable() {
            @Override
            public void run() {
                bridge.wySwitchAccount();
            }
        });
        // Switching clears the uid at once. Logging in again from the switch-account screen keeps
        // the uid but brings a new token, which the page must get.
        assertEquals("", GameConfig.uid);
        clickToLogin("login_btn");
        assertEquals(uid, GameConfig.uid);
        assertFalse(token.equals(GameConfig.token));
        assertEquals("javascript:wyLogin_Success_Callback('" + uid + "','" + GameConfig.token + "')",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInThePageOrAsksToQuit() throws Exception {
        openGame();
        // With history, back goes back inside the page. Without it, back asks to quit, and cancel
        // keeps the activity open and the process alive.
        shadowOf(page).setCanGoBack(true);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        shadowOf(page).setCanGoBack(false);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        click("wy_common_dialog_cancel");
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void switchLinkOfAPopupTellsThePage() throws Exception {
        openGame();
        pageLogin();
        fromPage(new Runnable() {
            @Override
            public void run() {
                // With false, the page takes account switches itself, so a switch link only calls
                // wySwitchAccountListener on it.
                bridge.wyAutoSwitchLogin(false);
            }
        });
        CommonSdk.showPopupView(300, 300, server.baseUrl() + "notice", false, false, false, "", false);
        idle(500);
        WebView popup = (WebView) shown("wy_mqtt_web_wv");
        // The popup's client catches the switch_account_url link and asks for confirmation before
        // acting on it.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, string("switch_account_url"));
        click("wy_common_dialog_sure");
        assertEquals("javascript:wySwitchAccountListener()", shadowOf(page).getLastLoadedUrl());
        // the page takes the switch itself: the player stays logged in
        assertFalse(GameConfig.uid.isEmpty());

        // left to the SDK, the switch logs out and shows the switch-account page
        fromPage(new Runnable() {
            @Override
            public void run() {
                // With true, the SDK does the switch itself: it clears the uid and shows the login
                // page.
                bridge.wyAutoSwitchLogin(true);
            }
        });
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, string("switch_account_url"));
        click("wy_common_dialog_sure");
        assertEquals("", GameConfig.uid);
        clickToLogin("login_btn");
        assertFalse(GameConfig.uid.isEmpty());
    }

    /** The trampoline of these inits stays in the process's config: leave none behind. */
    @After
    public void noTrampoline() {
        GameConfig.trampolineUrl = "";
        GameConfig.trampolineEnabled = false;
    }
}
