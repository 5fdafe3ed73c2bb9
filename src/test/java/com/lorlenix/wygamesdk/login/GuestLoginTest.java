package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.CryptoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuestLoginTest extends LoginTestBase {

    /** A new guest: its name and password shown, the count-down, then the game signed in. */
    @Test
    public void newGuestIsShownCountedDownAndSignedIn() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        awaitView("count_down_pb");
        // After about a second of the count-down the text should still read between 1 and 5 s. The
        // range keeps the check from depending on exactly how many ticks have run.
        idle(1200);
        assertTrue(text("count_down_tv"), text("count_down_tv").matches("Entering the game in [1-5] s"));
        String name = text("account_tv");
        String password = text("pwd_tv");

        String uid = loggedIn();
        AccountInfo saved = savedAccounts().get(0);
        // All four fields are compared as one string, so a mismatch shows every field at once. The
        // password is stored only in its CryptoUtils.encrypt form, and guest logins are saved with
        // type 0.
        assertEquals(uid + " " + name + " " + CryptoUtils.encrypt(password) + " 0",
                saved.getUid() + " " + saved.getAccount() + " " + saved.getPwd() + " " + saved.getLoginType());
    }

    /** Choosing guest again signs the saved guest in with its token, not a new account. */
    @Test
    public void savedGuestSignsInByToken() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        String uid = loggedIn();
        String token = savedAccounts().get(0).getToken();

        WyGame.switchAccount();
        idle(500);
        click("other_login_way_iv");
        click("visitor_login_iv");
        assertEquals(uid, loggedIn());
        assertEquals(savedAccounts().get(0).getAccount(), GameConfig.account);
        // There is only one guest registration: the second guest choice went out as login_token
        // with the saved token.
        assertEquals(1, server.received("login_guest").size());
        assertTrue(server.received("login_token").get(0).contains(token));
    }

    /** The storage request for the guest's screenshot is cancelled: the count-down still runs. */
    @Test
    public void cancelledStorageRequestStillSignsTheGuestIn() throws Exception {
        init();
        // Denying the permission makes the SDK ask for it through an activity started for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        click("visitor_login_iv");
        idle(1000);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is answered as cancelled; the count-down must still start.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        awaitView("count_down_pb");
        assertEquals(savedAccounts().get(0).getUid(), loggedIn());
    }

    /** The game closes during the count-down: the count-down ends with it. */
    @Test
    public void closingTheGameStopsTheCountDown() throws Exception {
        server.setLoginAction("mobile", "1");
        init();
        login();
        click("visitor_login_iv");
        awaitView("count_down_pb");
        // The activity is destroyed during the count-down. Idling 6 s, longer than the count-down,
        // shows that no login callback fires afterwards.
        controller.pause().stop().destroy();
        idle(6000);
        assertTrue(results.isEmpty());
    }
}
