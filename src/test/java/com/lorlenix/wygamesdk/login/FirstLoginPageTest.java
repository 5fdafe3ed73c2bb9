package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FirstLoginPageTest extends LoginTestBase {

    /** The ways the first page offers follow init's config.adaption.skin.login switches. */
    @Test
    public void waysShownFollowTheInitSwitches() throws Exception {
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
}
