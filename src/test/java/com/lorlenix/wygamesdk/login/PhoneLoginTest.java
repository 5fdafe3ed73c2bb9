package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

public class PhoneLoginTest extends LoginTestBase {

    @Test
    public void invalidNumberIsRefused() throws Exception {
        init();
        login();
        click("wy_mobile_login_iv");
        // Seven digits is too short for a phone number, so both buttons refuse it locally.
        type("phone_num_et", "1380000");
        click("get_verification_code_btn");
        assertEquals(string("please_enter_the_correct_phone_number"), toast());
        type("verification_code_et", "123456");
        click("login_btn");
        assertEquals(string("please_enter_the_correct_phone_number"), toast());
        // Gives any request that did go out time to reach the server before checking that none
        // came.
        idle(1000);
        assertTrue(server.received("sms_code").isEmpty() && server.received("login_mobile").isEmpty());
    }

    /**
     * The code is requested and counted down, and the code the server sent signs the phone in; the
     * game's callback finds the new session stored.
     */
    @Test
    public void signsInWithTheSmsCode() throws Exception {
        init();
        login();
        click("wy_mobile_login_iv");
        type("phone_num_et", "13800000001");
        click("get_verification_code_btn");
        awaitToast(string("verification_code_sent"));
        assertFalse(view("get_verification_code_btn").isEnabled());
        // The code button counts down from 60 and is disabled meanwhile. After a few ticks it
        // reads 50 to 60.
        assertTrue(text("get_verification_code_btn"), text("get_verification_code_btn").matches("5\\d|60"));

        type("verification_code_et", server.smsCodeFor("13800000001"));
        click("login_btn");
        String uid = loggedIn();
        AccountInfo saved = savedAccounts().get(0);
        // Phone logins are saved with type 3 and the phone as the account.
        assertEquals(uid + " 13800000001 3", saved.getUid() + " " + saved.getAccount() + " " + saved.getLoginType());
        assertEquals("13800000001 " + saved.getToken(), sessionAtCallback);
    }

    /** A login request that reaches no server tells the user so. */
    @Test
    public void unreachableServerIsShown() throws Exception {
        init();
        login();
        click("wy_mobile_login_iv");
        enterPhoneAndCode("13800000002");
        // Binding port 0 and closing the socket gives a local port nothing listens on, so the
        // connection is refused at once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:" + closed.getLocalPort() + "/");
        click("login_btn");
        awaitToast(string("login_fail_please_check_network"));
        // A network failure is only toasted; the game gets no callback.
        assertTrue(results.isEmpty());
    }
}
