package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;

public class AccountLoginTest extends LoginTestBase {

    /**
     * Register an account, then pick it from the saved-account drop-down and log in with it; each
     * time the game's callback finds the new session stored.
     */
    @Test
    public void registerThenLogInFromTheDropDown() throws Exception {
        init();
        login();
        click("wk_account_login_iv");
        click("register_account_tv");
        type("wk_account_et", "player01");
        type("pwd_et", "secret1");
        click("register_or_login_btn");
        String uid = loggedIn();
        assertTrue(server.received("register").get(0).contains("\"name\":\"player01\""));
        // sessionAtCallback is recorded inside the game's callback, so this proves the account and
        // its token are stored before the game hears of the login.
        assertEquals("player01 " + savedAccounts().get(0).getToken(), sessionAtCallback);

        WyGame.switchAccount();
        idle(500);
        click("other_login_way_iv");
        click("wk_account_login_iv");
        // The account page opens filled with the last account. Clearing it checks that picking
        // from the drop-down fills it again.
        assertEquals("player01", text("wk_account_et"));
        type("wk_account_et", "");
        click("drop_down_iv");
        click("wk_account_tv");
        assertEquals("player01", text("wk_account_et"));
        type("pwd_et", "secret1");
        click("register_or_login_btn");
        assertEquals(uid, loggedIn());
        assertEquals("player01 " + savedAccounts().get(0).getToken(), sessionAtCallback);
    }

    /** "Have an account? Log in" on the first login page opens the account login page. */
    @Test
    public void haveAccountLinkOpensTheAccountLogin() throws Exception {
        init();
        login();
        assertNull(view("wk_account_et"));
        click("have_account_login_tv");
        assertNotNull(view("wk_account_et"));
    }

    /** A too-short password is refused on the page, a wrong one by the server; neither signs in. */
    @Test
    public void shortAndWrongPasswordsAreRefused() throws Exception {
        init();
        login();
        click("wk_account_login_iv");
        type("wk_account_et", "player02");
        // Five characters are refused on the page before any request. The idle gives a stray
        // request time to show up.
        type("pwd_et", "12345");
        click("register_or_login_btn");
        assertEquals(string("pwd_length"), toast());
        idle(2500);
        assertTrue(server.received("login").isEmpty());

        type("pwd_et", "secret1");
        click("register_or_login_btn");
        // The server refuses this password with its own message, and results stays empty, so the
        // game gets no callback.
        awaitToast("wrong account or password");
        assertTrue(results.isEmpty());
    }
}
