package com.lorlenix.wygamesdk.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.GameTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;

import org.junit.Test;

/**
 * A channel (fusion) build: the channel's user is signed in at the server through its oauth
 * data, and orders are created for the channel's own payment.
 */
public class FusionTest extends GameTestBase {

    private IResult<LoginInfo> login(final String name) {
        return new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                results.add(name + " success: " + info.getUid() + " " + info.getToken());
            }

            @Override
            public void onFail(String msg) {
                results.add(name + " fail: " + msg);
            }
        };
    }

    private static PaymentInfo order(String uid, String amount) {
        PaymentInfo p = new PaymentInfo();
        p.setUid(uid);
        p.setServerId("s1");
        p.setSubject("Gems");
        p.setSubjectId("g60");
        p.setRoleId("r1");
        p.setRoleLevel("3");
        p.setRoleName("Cy");
        p.setCpBillNo("cp-42");
        p.setOrderAmount(amount);
        p.setExtraInfo("");
        return p;
    }

    @Test
    public void channelUserIsSignedInThroughItsOauth() throws Exception {
        init();
        // The arguments are channel src, ext_game_id, ext_ssoid and ext_token, as the login_guest
        // body shows.
        WyGame.fusionSdkLogin("ch7", "game-9", "sso-1", "tok-1", login("fusion"));
        String result = awaitResult();
        assertTrue(result, result.matches("fusion success: \\d+ \\S+"));
        // The parts are "fusion", "success:", uid and token, so index 3 is the token.
        String[] parts = result.split(" ");
        assertEquals(parts[3], GameConfig.token);
        // The channel login goes to the login_guest endpoint with the oauth data embedded.
        assertTrue(server.received("login_guest").get(0), server.received("login_guest").get(0).contains(
                "\"oauth\":{\"oauth_app\":{\"ext_game_id\":\"game-9\"},\"oauth_user\":{\"ext_ssoid\":\"sso-1\",\"ext_token\":\"tok-1\""));
        assertTrue(server.received("login_guest").get(0).contains("\"src\":\"ch7\""));

        // An empty token is refused with a fixed message.
        WyGame.fusionSdkLogin("ch7", "game-9", "sso-1", "", login("fusion"));
        assertEquals("fusion fail: channel user and token are required", awaitResult());
    }

    @Test
    public void payInitCreatesTheOrderForTheChannel() throws Exception {
        init();
        WyGame.fusionSdkLogin("ch7", "game-9", "sso-2", "tok-2", login("fusion"));
        String uid = awaitResult().split(" ")[2];

        WyGame.fusionSdkPayInit(order(uid, "6.00"), this.<String>record("pay"));
        String result = awaitResult();
        // The order id is "WY" followed by digits.
        assertTrue(result, result.matches("pay success: WY\\d+"));
        assertTrue(server.received("order").get(0).contains("\"cp_order_id\":\"cp-42\",\"amount\":\"6.00\""));

        // An amount of "0" is refused.
        WyGame.fusionSdkPayInit(order(uid, "0"), this.<String>record("pay"));
        assertEquals("pay fail: amount must be positive", awaitResult());
    }

    @Test
    public void channelBuildLogsInAndSwitchesThroughTheChannel() throws Exception {
        // channelNum is set on a singleton, so the finally block puts "0" back for the other
        // tests.
        FusionUtil.getInstance().channelNum = "3";
        try {
            init();
            WyGame.setSwitchAccountListener(new SwitchAccountListener() {
                @Override
                public void onLogout() {
                    results.add("logout");
                }
            });
            WyGame.login(activity, login("login"));
            String first = awaitResult();
            assertTrue(first, first.startsWith("login success: "));
            assertEquals(first.split(" ")[2], GameConfig.uid);

            WyGame.switchAccount();
            // The switch first reports a logout to the listener.
            assertEquals("logout", awaitResult());
            // The channel logs the same user in again, which gives the same uid and a second
            // login_guest request.
            assertEquals(first.split(" ")[2], awaitResult().split(" ")[2]);
            assertEquals(2, server.received("login_guest").size());
        } finally {
            FusionUtil.getInstance().channelNum = "0";
        }
    }
}
