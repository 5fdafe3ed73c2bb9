package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class FastLoginTest extends LoginTestBase {

    private ShadowTelephonyManager sim;

    @Before
    public void oneClickOn() {
        // One-click is switched on in the login skin, and extend supplies its one_click_secret.
        // Both are set before init, which reads them.
        server.setInitPart("config", "{\"adaption\":{\"skin\":{\"login\":{\"guest\":{\"status\":\"1\"},"
                + "\"register\":{\"status\":\"1\"},\"mobile\":{\"status\":\"1\"},"
                + "\"weixin\":{\"status\":\"0\"},\"one_click\":{\"status\":\"1\"}}}}}");
        server.setInitPart("extend", "{\"aliyun\":{\"one_click_secret\":\"standin-secret\"}}");
        sim = shadowOf(activity.getSystemService(TelephonyManager.class));
        // One-click also needs a ready SIM. Each test sets the SIM's number itself.
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Where the SIM reports its number, one-click login signs that number in. */
    @Test
    public void signsInTheSimNumber() throws Exception {
        sim.setLine1Number("13900000009");
        init();
        login();
        click("wy_fast_login_iv");
        String uid = loggedIn();
        AccountInfo saved = savedAccounts().get(0);
        // A one-click login is saved with login type 6. The SIM's number becomes both the saved
        // account and GameConfig.account.
        assertEquals(uid + " 13900000009 6 13900000009",
                saved.getUid() + " " + saved.getAccount() + " " + saved.getLoginType() + " " + GameConfig.account);
    }

    /** A game that logs in from init's success callback, as the example game does, gets the login page. */
    @Test
    public void loginFromTheInitCallbackShowsTheLoginPage() throws Exception {
        // login is called inside init's onSuccess, before init has returned, and the login page
        // must still appear.
        WyGame.init(APP_ID, APP_SECRET, activity, new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                WyGame.login(activity, FastLoginTest.this.<LoginInfo>record("login"));
            }

            @Override
            public void onFail(String msg) {
            }
        });
        awaitView("visitor_login_iv");
    }

    @Test
    public void notOfferedWithoutASimNumber() throws Exception {
        init();
        login();
        // The SIM is ready but reports no number, so the one-click row is left out.
        assertNull(view("wy_fast_login_ll"));
    }
}
