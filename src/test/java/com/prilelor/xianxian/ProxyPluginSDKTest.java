package com.prilelor.xianxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The plug-in driven as the aggregation framework drives it: the framework stand-in holds the
 * activity, the result callback and the config; the plug-in talks to the stand-in server both as
 * the Wy SDK (init, login, pay, role) and as the framework (token check, framework order).
 * Logging in uses the login dialog's guest login.
 */
public class ProxyPluginSDKTest extends SdkTestBase {

    /**
     * A singleton shared by all tests, so setUpFramework resets the state the plug-in reads.
     */
    private final ProxyPluginSDK plugin = ProxyPluginSDK.getInstance();

    @Before
    public void setUpFramework() throws Exception {
        JyslSDK.getInstance().setActivity(activity);
        JyslSDK.getInstance().setResultCallback(new JyslSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Each result is stored as "code data", with data null when the framework sends no
                // JSON.
                results.add(code + " " + data);
            }
        });
        PlatformConfig config = PlatformConfig.getInstance();
        config.setData("xappId", APP_ID);
        config.setData("xappSecret", APP_SECRET);
        config.setData("JYSL_BASE_URL", server.baseUrl());
        config.setData("JYSL_GAME_PKG", "com.example.game");
        config.setData("Game_Type", "app");
        PrileLorConfig.JYSL_GAMEID = "301";
        PrileLorConfig.JYSL_PARTNERID = "7";
        PrileLorConfig.JYSL_CHANNEL_ID = "12";
        PrileLorConfig.IS_REPORT_LEVEL = 1;
        // Login state lives in a static config that outlives a test, so it is cleared here.
        PrileLorConfig.getInstance().setIsLogin(false);
    }

    @Test
    public void initsdkInitsTheSdkAndReportsCode1WithTheFrameworkIds() throws Exception {
        plugin.initsdk();

        assertEquals("1 {\"game_id\":\"301\",\"partner_id\":\"7\",\"channel_id\":\"12\",\"game_pkg\":\"com.example.game\"}",
                awaitResult());
        assertTrue(PrileLorConfig.getInstance().isInit());
        // The event report is sent after code 1 arrives, so the test waits for it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.received("sdk/event").isEmpty();
            }
        });
        assertTrue(server.received("sdk/event").get(0).contains("\"result\":\"success\""));
    }

    @Test
    public void initsdkWithAWrongSecretReportsCode2WithTheFrameworkIds() throws Exception {
        // With a wrong secret the server's sign check fails, init answers an error, and the
        // plug-in reports code 2.
        PlatformConfig.getInstance().setData("xappSecret", "wrong-secret");

        plugin.initsdk();

        assertEquals("2 {\"game_id\":\"301\",\"partner_id\":\"7\",\"channel_id\":\"12\",\"game_pkg\":\"com.example.game\"}",
                awaitResult());
        assertFalse(PrileLorConfig.getInstance().isInit());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.received("sdk/event").isEmpty();
            }
        });
        assertTrue(server.received("sdk/event").get(0).contains("\"result\":\"fail\""));
    }

    @Test
    public void loginChecksTheWyTokenWithTheFrameworkAndFillsItsUser() throws Exception {
        initPlugin();

        JSONObject user = loginAsGuest();

        JSONObject check = new JSONObject(server.received("sdk/authlogin").get(0));
        // The framework user id is "fw" plus the Wy uid sent to sdk/authlogin.
        assertEquals("fw" + check.getString("uid"), user.getString("user_id"));
        assertEquals(user.getString("user_id"), PrileLorConfig.sUid);
        assertEquals(user.getString("user_id"), PrileLorConfig.sAccount);
        assertEquals(user.getString("token"), PrileLorConfig.sToken);
        assertEquals(user.getString("username"), PrileLorConfig.sUserName);
        assertTrue(PrileLorConfig.getInstance().isLogin());
    }

    @Test
    public void aFailedLoginSendsCodes4And7() throws Exception {
        initPlugin();
        loginAsGuest();
        plugin.logout();
        assertEquals("7 null", awaitResult());
        // offline: the saved guest's automatic login fails, the user picks guest again
        PlatformConfig.getInstance().setData("Game_Type", "h5");
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:9/");
        plugin.login();
        click(awaitView("other_login_way_iv"));
        click(awaitView("visitor_login_iv"));

        assertEquals("4 {\"msg\":\"登录失败\"}", awaitResult());
        // Code 4 for the failed login comes first, then code 7.
        assertTrue(awaitResult().startsWith("7 {\"uid\":\"fw"));
        assertFalse(PrileLorConfig.getInstance().isLogin());
        // an h5 game is shown the login dialog again
        assertNotNull(awaitView("other_login_way_iv"));
    }

    @Test
    public void logoutSendsCode7AndAnH5GameLogsInAgain() throws Exception {
        PlatformConfig.getInstance().setData("Game_Type", "h5");
        initPlugin();
        loginAsGuest();

        plugin.logout();

        assertEquals("7 null", awaitResult());
        assertFalse(PrileLorConfig.getInstance().isLogin());
        // the login dialog opens again and logs the saved guest in with its token
        String again = awaitResult();
        assertTrue(again, again.startsWith("3 "));
        // Two token checks, one for the first login and one for the automatic login after logout.
        assertEquals(2, server.received("sdk/authlogin").size());
    }

    @Test
    public void localpayCreatesTheFrameworkOrderAndAPaidOrderSendsCode9() throws Exception {
        // A single method, so continuing opens its web pay page, which has close_btn.
        server.setPayMethods("[{\"name\":\"Bank card\",\"type\":\"bank_h5\",\"popup\":\"0\"}]");
        initPlugin();
        loginAsGuest();

        plugin.localpay(payParam());
        click(awaitView("wy_continue_pay_btn"));
        View close = awaitView("close_btn");
        // the Wy order the web pay page shows; the user pays it there
        assertTrue(server.markPaid(CommonSdk.orderId));
        click(close);
        click(awaitView("already_complete_pay_tv"));

        // Uses awaitCode because the order checks run on their own timer in real time.
        assertEquals("9 {\"msg\":\"支付成功\"}", awaitCode());
        JSONObject order = new JSONObject(server.received("sdk/order/create").get(0));
        assertEquals(PrileLorConfig.sToken, order.getString("token"));
        assertEquals(PrileLorConfig.sUid, order.getString("user_id"));
        assertEquals("6", order.getString("price"));
        JSONObject wyOrder = new JSONObject(server.received("order").get(0)).getJSONObject("order");
        // The Wy order's cp_order_id is the framework order id ("FW...") from sdk/order/create.
        assertTrue(wyOrder.getString("cp_order_id").startsWith("FW"));
        assertEquals("6", wyOrder.getString("amount"));
    }

    @Test
    public void anUnpaidOrderSendsCode11AfterTheGameResumesFromTheOutsidePayPage() throws Exception {
        server.setPayMethods("[{\"name\":\"Wallet\",\"type\":\"wallet\",\"popup\":\"1\"}]");
        initPlugin();
        loginAsGuest();

        plugin.localpay(payParam());
        click(awaitView("wy_continue_pay_btn"));
        // Waits for the continue button to go away, meaning the pay dialog has left for the
        // outside page.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExampleLauncher.shownView("wy_continue_pay_btn") == null;
            }
        });
        // the pay page opened outside the game; the framework forwards the game's return
        controller.pause();
        // The activity's lifecycle runs first, then the plug-in's, as the framework forwards it.
        plugin.onPause();
        controller.resume();
        plugin.onResume();
        click(awaitView("already_complete_pay_tv"));

        // The order was never marked paid, so the check after resuming reports code 11.
        assertEquals("11 {\"msg\":\"支付失败\"}", awaitCode());
        assertFalse(server.received("order_check").isEmpty());
    }

    @Test
    public void roleCallsReportTheFrameworkRolesWithPowerInExtend() throws Exception {
        initPlugin();
        loginAsGuest();
        // Each role call reads its own static role info, so all three are set before the calls.
        PrileLorConfig.onEnterRoleInfo = role("Hero", 10, "1200");
        PrileLorConfig.onCreateRoleInfo = role("Hero", 1, "100");
        PrileLorConfig.onLevelUpRoleInfo = role("Hero", 11, "1300");

        plugin.createRole();
        plugin.enterGame();
        plugin.roleUpLevel();

        // Role reports are sent asynchronously and may arrive in any order, so only the set of
        // level:power pairs is checked.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("role").size() == 3;
            }
        });
        List<String> roles = server.received("role");
        assertEquals(3, roles.size());
        String reported = "";
        for (String json : roles) {
            JSONObject role = new JSONObject(json).getJSONObject("role");
            assertEquals("s1", role.getString("server"));
            reported += " " + role.getString("level") + ":" + role.getJSONObject("extend").getString("power");
        }
        assertTrue(reported, reported.contains(" 1:100") && reported.contains(" 10:1200") && reported.contains(" 11:1300"));
    }

    @Test
    public void backPressOpensTheExitDialogAndCountsAsHandled() throws Exception {
        initPlugin();

        assertTrue(plugin.onBackPressed());

        assertNotNull(awaitText(string("are_you_sure_quit_game")));
    }

    // Inits through the plug-in and takes its code 1.
    private void initPlugin() throws Exception {
        plugin.initsdk();
        assertTrue(awaitResult().startsWith("1 "));
    }

    // Logs in with the login dialog's guest login and returns the framework user (code 3).
    private JSONObject loginAsGuest() throws Exception {
        plugin.login();
        click(awaitView("visitor_login_iv"));
        // the guest's account page counts down, then the privacy page is shown once per install
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // On the first guest login of an install the privacy page with back_login comes
                // up; otherwise the result arrives directly.
                return ExampleLauncher.shownView("back_login") != null || !results.isEmpty();
            }
        });
        if (results.isEmpty()) {
            click("back_login");
        }
        String result = awaitResult();
        assertTrue(result, result.startsWith("3 "));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrileLorConfig.getInstance().isLogin();
            }
        });
        // Drops "3 " to leave the user JSON; this only works for one-digit codes.
        return new JSONObject(result.substring(2));
    }

    private static DcPayParam payParam() {
        DcPayParam param = new DcPayParam();
        param.setServerId("s1");
        param.setProductId("gems60");
        param.setProductName("60 gems");
        param.setRoleId("r1");
        param.setRoleName("Hero");
        param.setRoleLevel(3);
        param.setPrice(6);
        return param;
    }

    private static DcRoleParam role(String name, int level, String power) {
        DcRoleParam role = new DcRoleParam();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName(name);
        role.setRoleLevel(level);
        role.setRolePower(power);
        return role;
    }

    // Waits for a result in real time: the order checks run on a timer of their own.
    private String awaitCode() throws Exception {
        // Gives up after 30 s and returns null. idle advances the looper, and sleep gives the
        // real-time timer threads time to run.
        long end = System.currentTimeMillis() + 30000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(50);
        }
        return results.isEmpty() ? null : results.remove(0);
    }

    private View awaitView(final String id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExampleLauncher.shownView(id) != null;
            }
        });
        return ExampleLauncher.shownView(id);
    }

    private View awaitText(final String text) throws Exception {
        final View[] found = new View[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches every window root because the exit dialog sits in a window of its own;
                // hidden matches are skipped.
                for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                    ArrayList<View> views = new ArrayList<>();
                    root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                    for (View v : views) {
                        if (v.isShown()) {
                            found[0] = v;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }


    private static void click(String id) {
        click(ExampleLauncher.shownView(id));
    }

    private static void click(View v) {
        assertNotNull(v);
        // performClick is true only when a click listener ran, so this also checks that the view
        // is wired.
        assertTrue(v.performClick());
    }
}
