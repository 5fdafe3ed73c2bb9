package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstLoginPageTest extends LoginTestBase {

    /** The ways the first page offers follow init's config.adaption.skin.login switches. */
    @Test
    public void waysShownFollowTheInitSwitches() throws Exception {
        // Status "1" shows a way's row and "0" hides it. The register label's text replaces that
        // row's caption.
        server.setInitPart("config", "{\"adaption\":{\"skin\":{\"login\":{\"guest\":{\"status\":\"0\"},"
                + "\"register\":{\"status\":\"1\",\"label\":{\"text\":\"Account\"}},\"mobile\":{\"status\":\"0\"},"
                + "\"weixin\":{\"status\":\"1\",\"appid\":\"wx0001\"},\"one_click\":{\"status\":\"0\"}}}}}");
        init();
        login();
        assertNull(view("visitor_login_ll"));
        assertNotNull(view("wk_account_rigiest_ll"));
        assertEquals("Account", text("wk_account_register_Tv"));
        assertNull(view("wy_mobile_login_ll"));
        assertNotNull(view("wy_wx_login_ll"));
        assertNull(view("wy_fast_login_ll"));
    }

    /**
     * The first page takes the sign broadcast's user only from a sender holding the app's
     * signature permission, and it opens where a receiver must say whether it is exported.
     */
    @Test
    public void signBroadcastIsTakenOnlyFromAPermittedSender() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        String uid = loggedIn();
        AccountInfo guest = savedAccounts().get(0);
        // While this property is set, Robolectric checks that a registered receiver states whether
        // it is exported, so opening the first page fails if it omits the flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            WyGame.switchAccount();
            idle(500);
            click("other_login_way_iv");
        } finally {
            // Cleared in finally so later tests run without the check.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertNotNull(view("visitor_login_iv"));

        Application app = RuntimeEnvironment.getApplication();
        Intent sign = new Intent("xx.cn.xxbox.android.sign")
                .putExtra("uid", guest.getUid()).putExtra("token", guest.getToken());
        // Without the permission the broadcast is not taken: no token login and no callback.
        app.sendBroadcast(sign);
        idle(2000);
        assertTrue(server.received("login_token").isEmpty() && results.isEmpty());

        // Once the app's own SIGN permission is granted, the same broadcast signs the guest in by
        // its token.
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.SIGN");
        app.sendBroadcast(sign);
        assertEquals(uid, loggedIn());
    }
}
