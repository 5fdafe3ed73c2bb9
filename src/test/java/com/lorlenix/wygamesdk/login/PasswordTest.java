package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;

public class PasswordTest extends LoginTestBase {

    /** A phone's account gets a new password by SMS and logs in with it from the login page. */
    @Test
    public void recoverPasswordBySms() throws Exception {
        init();
        login();
        click("wy_mobile_login_iv");
        enterPhoneAndCode("13800000002");
        click("login_btn");
        String uid = loggedIn();

        WyGame.switchAccount();
        idle(500);
        click("other_login_way_iv");
        click("wk_account_login_iv");
        click("forget_pwd_tv");
        enterPhoneAndCode("13800000002");
        type("pwd_et", "newpass1");
        click("finish_btn");
        // The resource name is spelled as the app defines it.
        awaitToast(string("recover_pwd_successs"));
        // The result screen shows the phone as the account together with the new password.
        assertEquals("13800000002 newpass1", text("wy_account_tv") + " " + text("wy_password_tv"));
        click("return_login_btn");
        // Returning to the login page fills the account field with the recovered phone.
        assertEquals("13800000002", text("wk_account_et"));
        type("pwd_et", "newpass1");
        click("register_or_login_btn");
        assertEquals(uid, loggedIn());
    }

    /** Forgot password shows the customer service of init's config; three taps on its icon show the check info. */
    @Test
    public void forgotPasswordShowsCustomerService() throws Exception {
        init();
        login();
        click("wy_forget_pwd_contact_customer");
        assertEquals(string("wy_contact_customer_q") + "800000000", text("please_call_customer_q_tv"));
        assertEquals(string("wy_contact_customer_service") + "4000000000", text("please_call_customer_phone_tv"));
        // taps count within 2 s; a device has been up longer than that
        idle(2000);
        click("wy_customer_icon_iv");
        click("wy_customer_icon_iv");
        click("wy_customer_icon_iv");
        // The colon after product_id is a full-width one, as in the shown text.
        assertTrue(text("wy_check_info_tv"), text("wy_check_info_tv").contains("product_id：" + APP_ID));
        click("wy_close_check_info_tv");
        assertTrue(view("please_call_customer_q_tv") != null);
    }

    /** On a test server the check info shows the role the game reported. */
    @Test
    public void checkInfoShowsTheReportedRoleOnATestServer() throws Exception {
        // With run_env "test" the check info also shows the role the game last reported.
        server.setInitPart("server", "{\"version\":\"1.0.0\",\"run_env\":\"test\"}");
        init();
        login();
        click("visitor_login_iv");
        String uid = loggedIn();
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        role.setRoleId("r7");
        role.setRoleName("Bo");
        role.setRoleLev("30");
        WyGame.commitRoleInfo(role);
        idle(500);

        WyGame.switchAccount();
        idle(500);
        click("other_login_way_iv");
        click("wy_forget_pwd_contact_customer");
        click("wy_customer_icon_iv");
        click("wy_customer_icon_iv");
        click("wy_customer_icon_iv");
        assertTrue(text("wy_check_info_tv"), text("wy_check_info_tv").contains("name:Bo; id:r7; Lev:30"));
    }

    /** Open type 2: a new password (the old one checked by the server), then the saved account logs in with it. */
    @Test
    public void changePasswordThenSignInAgain() throws Exception {
        init();
        login();
        click("wk_account_login_iv");
        click("register_account_tv");
        type("wk_account_et", "player05");
        type("pwd_et", "secret5");
        click("register_or_login_btn");
        String uid = loggedIn();

        // Opens the change-password page for the signed-in account.
        CommonSdk.showLoginViewStyle2();
        idle(500);
        assertEquals("player05", text("wy_account_tv"));
        // A wrong old password is tried first: the server refuses it and the new password is not
        // taken.
        type("wy_old_pwd_tv", "secret0");
        type("wy_new_pwd_tv", "secret6");
        click("finish_btn");
        awaitToast("the old password is wrong");
        type("wy_old_pwd_tv", "secret5");
        click("finish_btn");
        awaitView("switch_account_ll");
        assertEquals("player05", text("account_tv"));
        click("login_btn");
        assertEquals(uid, loggedIn());
        // The next login sends the MD5 of the new password, so the saved account took secret6.
        assertTrue(server.received("login").get(0).contains("\"password\":\"" + com.lorlenix.wygamesdk.utils.CryptoUtils.md5("secret6")));
    }
}
