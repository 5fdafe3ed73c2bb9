package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import org.junit.Test;

public class PhoneLoginTest extends LoginTestBase {

    @Test
    public void invalidNumberIsRefused() throws Exception {
        init();
        login();
        click("wy_mobile_login_iv");
        type("phone_num_et", "1380000");
        click("get_verification_code_btn");
        assertEquals(string("please_enter_the_correct_phone_number"), toast());
        type("verification_code_et", "123456");
        click("login_btn");
        assertEquals(string("please_enter_the_correct_phone_number"), toast());
        idle(1000);
        assertTrue(server.received("sms_code").isEmpty() && server.received("login_mobile").isEmpty());
    }

    /** The code is requested and counted down, and the code the server sent signs the phone in. */
    @Test
    public void signsInWithTheSmsCode() throws Exception {
        init();
        login();
        click("wy_mobile_login_iv");
        type("phone_num_et", "13800000001");
        click("get_verification_code_btn");
        awaitToast(string("verification_code_sent"));
        assertFalse(view("get_verification_code_btn").isEnabled());
        assertTrue(text("get_verification_code_btn"), text("get_verification_code_btn").matches("5\\d|60"));

        type("verification_code_et", server.smsCodeFor("13800000001"));
        click("login_btn");
        String uid = loggedIn();
        AccountInfo saved = savedAccounts().get(0);
        assertEquals(uid + " 13800000001 3", saved.getUid() + " " + saved.getAccount() + " " + saved.getLoginType());
    }
}
