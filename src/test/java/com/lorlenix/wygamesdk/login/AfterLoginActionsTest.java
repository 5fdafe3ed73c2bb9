package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;

public class AfterLoginActionsTest extends LoginTestBase {

    /**
     * The real-name page accepts this card number. The refused number in realNameForTheGame
     * differs only in its last character.
     */
    private static final String ID_CARD = "11010519491231002X";

    /** "Bind a phone?" put off with "no remind again": the next login within a day does not ask. */
    @Test
    public void askToBindPhoneCanBePutOffForADay() throws Exception {
        // The login answer carries a mobile action, so a guest login stops at the bind-phone
        // prompt before the game is called back.
        server.setLoginAction("mobile", "0");
        init();
        login();
        click("visitor_login_iv");
        awaitView("next_step_btn");
        // Ticking "no remind again" stores key_no_remind_again, which keeps the prompt away on the
        // next login.
        click("no_remind_again_ll");
        click("next_step_btn");
        String uid = loggedIn();
        assertTrue(SpUtils.getInstance().getBoolean(string("key_no_remind_again"), false));

        login();
        assertEquals(uid, loggedIn());
        assertNull(view("bind_phone_btn"));
    }

    /** Open type 3: the signed-in user binds a phone with the code the server sent. */
    @Test
    public void bindPhoneForTheSignedInUser() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        String uid = loggedIn();

        // Opened directly rather than by a login action. The request must carry the uid of the
        // current session.
        CommonSdk.showLoginViewStyle3();
        idle(500);
        enterPhoneAndCode("13800000003");
        click("bind_phone_btn");
        awaitToast(string("bind_phone_succcess"));
        // After success the content frame is gone, so the page has closed itself.
        assertNull(view("content_fl"));
        assertTrue(server.received("mobile").get(0).contains("\"id\":\"" + uid + "\""));
    }

    /** A forced real-name action after login: no way past it but a valid id card. */
    @Test
    public void forcedRealNameAfterLogin() throws Exception {
        server.setLoginAction("real_name", "1");
        init();
        login();
        click("visitor_login_iv");
        awaitView("finish_btn");
        // There is no close button, so only a valid id card gets past the page.
        assertNull(view("close_real_name_btn"));
        type("wy_real_name_et", "Zhang San");
        type("wy_real_id_card_et", ID_CARD);
        click("finish_btn");
        loggedIn();
    }

    /** WyGame.realName (open type 4): an invalid id card is refused, a valid one reaches the game. */
    @Test
    public void realNameForTheGame() throws Exception {
        init();
        login();
        click("visitor_login_iv");
        loggedIn();

        WyGame.realName(new IResult<RealNameInfo>() {
            @Override
            public void onSuccess(RealNameInfo info) {
                results.add("real name success: " + info.getName() + " " + info.getIdCard());
            }

            @Override
            public void onFail(String msg) {
                results.add("real name fail: " + msg);
            }
        });
        idle(500);
        type("wy_real_name_et", "Zhang San");
        // This number is refused on the page with a toast. No real_name request goes out for it,
        // as the count of one below shows.
        type("wy_real_id_card_et", "110105194912310021");
        click("finish_btn");
        assertEquals(string("please_enter_the_correct_id_card_number"), toast());
        type("wy_real_id_card_et", ID_CARD);
        click("finish_btn");
        assertEquals("real name success: Zhang San " + ID_CARD, awaitResult());
        assertEquals(1, server.received("real_name").size());
    }

    /** Before the first login ends, the privacy page (raw text with no address set); the agreement from the register page. */
    @Test
    public void agreementAndPrivacyPages() throws Exception {
        // Blank privacy and agreement addresses make both pages show their built-in text instead
        // of loading a URL.
        server.setInitPart("config", server.defaultConfig().replaceAll("\"(privacy|agreement)\":\"[^\"]*\"", "\"$1\":\"\""));
        // The privacy page has not been shown yet, so the first login stops on it before the game
        // is called back.
        SpUtils.getInstance().put("wy_user_privacy_is_show", false);
        init();
        login();
        click("wk_account_login_iv");
        click("register_account_tv");
        click("wy_register_hint_user_agreement_tv");
        assertTrue(text("wy_user_agreement_tv").startsWith("User agreement"));
        click("back_login");

        type("wk_account_et", "player04");
        type("pwd_et", "secret4");
        click("register_or_login_btn");
        awaitView("wy_user_agreement_tv");
        assertTrue(text("wy_user_agreement_tv").startsWith("Privacy policy"));
        click("back_login");
        loggedIn();
        // The flag is set once the page has been shown, so later logins skip it.
        assertTrue(SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false));
    }
}
