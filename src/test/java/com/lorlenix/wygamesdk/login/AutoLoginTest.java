package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

public class AutoLoginTest extends LoginTestBase {

    /** With a saved account, login shows "logging in" and signs it in by its token. */
    @Test
    public void savedAccountSignsInByToken() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        String uid = loggedIn();

        login();
        // While the token login runs, the "logging in" view with its switch button is on screen.
        assertNotNull(view("switch_account_btn"));
        assertEquals(uid, loggedIn());
        assertTrue(server.received("login_token").get(0).contains(savedAccounts().get(0).getToken()));
    }

    /** A token login answer without a status ends "logging in" on the saved account's screen. */
    @Test
    public void answerWithoutStatusOpensTheSavedAccount() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        loggedIn();

        // a server that answers every call with an empty object
        final byte[] empty = GzipCodec.gzipCompress("{}");
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, empty.length);
            exchange.getResponseBody().write(empty);
            exchange.close();
        });
        blank.start();
        try {
            // Every SDK call now goes to the blank server. stop(0) in finally frees it even if an
            // assertion fails.
            RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:" + blank.getAddress().getPort() + "/");
            login();
            awaitView("switch_account_ll");
            assertNull(view("switch_account_btn"));
            // A missing status counts as a failed login: a toast, then the saved account's screen
            // in place of "logging in".
            assertEquals(string("login_fail_please_check_network"), toast());
            assertEquals(savedAccounts().get(0).getAccount(), text("account_tv"));
        } finally {
            blank.stop(0);
        }
    }

    /** Switch account on "logging in" stops the token login and opens the saved account. */
    @Test
    public void switchAccountWhileLoggingIn() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        loggedIn();

        login();
        // Pressing switch before the token request goes out must cancel it; after three seconds,
        // none has reached the server.
        click("switch_account_btn");
        idle(3000);
        assertTrue(server.received("login_token").isEmpty());
        assertEquals(savedAccounts().get(0).getAccount(), text("account_tv"));
    }

    /** Pressing login on the switch-account screen again while it waits logs in once. */
    @Test
    public void repeatedLoginPressesLogInOnce() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        String uid = loggedIn();
        WyGame.switchAccount();
        idle(500);
        // Three presses before the first answer must still send only one login request.
        click("login_btn");
        click("login_btn");
        click("login_btn");
        assertEquals(uid, loggedIn());
        idle(3000);
        assertEquals(1, server.received("login").size());
    }

    /** On the switch-account screen: pick another saved account and log in, remove one. */
    @Test
    public void pickAnotherSavedAccountAndRemoveOne() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        String guestUid = loggedIn();
        String guest = savedAccounts().get(0).getAccount();
        WyGame.switchAccount();
        idle(500);
        click("other_login_way_iv");
        click("wk_account_login_iv");
        click("register_account_tv");
        type("wk_account_et", "player03");
        type("pwd_et", "secret3");
        click("register_or_login_btn");
        loggedIn();

        WyGame.switchAccount();
        idle(500);
        // The switch-account screen shows the most recently logged-in account.
        assertEquals("player03", text("account_tv"));
        click("switch_account_ll");
        click(withText("logged_in_account_tv", guest));
        assertEquals(guest, text("account_tv"));
        click("switch_account_ll");
        // The clear button is looked up inside player03's row, so no other row's button is
        // pressed.
        View row = (View) withText("logged_in_account_tv", "player03").getParent();
        click(row.findViewById(ResUtils.getResId("clear_btn", "id")));
        for (AccountInfo saved : savedAccounts()) {
            assertTrue(!saved.getAccount().equals("player03"));
        }
        // Removing an account leaves the selected guest in place, and login signs the guest in.
        click("login_btn");
        assertEquals(guestUid, loggedIn());
    }
}
