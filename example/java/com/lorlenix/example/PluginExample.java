package com.lorlenix.example;

import android.app.Activity;
import android.view.View;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.standin.StandInServer;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.xianxian.ProxyPluginSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The plug-in's start: does the aggregation framework's part against the stand-in server on this
 * machine. It sets the framework stand-in's data, calls ProxyPluginSDK as the framework would
 * (init, login, role report, pay), logs in as a guest on the login dialog as a user would, prints
 * the result codes the framework gets and writes a PNG of the pay screen to target/screens/.
 */
public class PluginExample {

    public static final String APP_ID = "10086";
    public static final String CLIENT_KEY = "example-client-key";

    /** The result codes the framework got, in the order they came. */
    public static final List<String> codes = new ArrayList<>();

    public static void main(String[] args) {
        ExampleLauncher.run(Run.class);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            StandInServer server = StandInServer.start();
            try {
                server.registerApp(APP_ID, CLIENT_KEY);
                RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl());
                ExampleLauncher.grantPermissions();
                // A plain Activity stands in for the game. The plug-in gets it through
                // JyslSDK.setActivity.
                Activity game = Robolectric.buildActivity(Activity.class).setup().get();

                // the framework's data and callback
                JyslSDK.getInstance().setActivity(game);
                // awaitCodes counts entries, not code values. The waits below assume one code each
                // from init, login and closing the pay screen.
                JyslSDK.getInstance().setResultCallback(new JyslSDK.ResultCallback() {
                    @Override
                    public void onResult(int code, JSONObject data) {
                        System.out.println("[framework] code " + code + ": " + data);
                        codes.add(code + " " + data);
                    }
                });
                // All of this is set before plugin.initsdk below.
                PlatformConfig.getInstance().setData("xappId", APP_ID);
                PlatformConfig.getInstance().setData("xappSecret", CLIENT_KEY);
                PlatformConfig.getInstance().setData("JYSL_BASE_URL", server.baseUrl());
                PlatformConfig.getInstance().setData("JYSL_GAME_PKG", game.getPackageName());
                PlatformConfig.getInstance().setData("Game_Type", "app");
                PrileLorConfig.JYSL_GAMEID = "301";
                PrileLorConfig.JYSL_PARTNERID = "7";
                PrileLorConfig.JYSL_CHANNEL_ID = "12";

                ProxyPluginSDK plugin = ProxyPluginSDK.getInstance();
                // Null means no saved state, as on a fresh start.
                plugin.onCreate(null);
                plugin.initsdk();
                // Init must have reported before login is called.
                awaitCodes(1);

                // the user logs in as a guest: guest icon, then the privacy page's button
                plugin.login();
                // click waits up to 20000 ms for the view and throws if it never shows, so a
                // missing screen fails the run instead of hanging.
                click("visitor_login_iv");
                click("back_login");
                awaitCodes(2);

                DcRoleParam role = new DcRoleParam();
                role.setServerId("s1");
                role.setRoleId("r1");
                role.setRoleName("Hero");
                role.setRoleLevel(1);
                role.setRolePower("100");
                // enterGame takes no arguments, so the role has to be in PrileLorConfig before the
                // call.
                PrileLorConfig.onEnterRoleInfo = role;
                plugin.enterGame();

                DcPayParam pay = new DcPayParam();
                pay.setServerId("s1");
                pay.setProductId("gems60");
                pay.setProductName("60 gems");
                pay.setRoleId("r1");
                pay.setRoleName("Hero");
                pay.setRoleLevel(1);
                // The price here is an int, while the game API takes the amount as a string.
                pay.setPrice(6);
                plugin.localpay(pay);
                // Waits for the pay screen's button so that the screenshot shows that screen
                // drawn.
                awaitView("wy_continue_pay_btn");
                System.out.println("[plugin] screen: " + ExampleLauncher.saveScreen("plugin"));
                // the user closes the pay screen without paying
                click("close_pay_iv");
                // Closing without paying is expected to give the framework its third code.
                awaitCodes(3);
                System.out.println("[plugin] codes: " + codes);
            } finally {
                server.stop();
            }
        }
    }

    /**
     * A timeout just returns; the codes printed later show what came.
     */
    private static void awaitCodes(final int count) throws Exception {
        ExampleLauncher.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codes.size() >= count;
            }
        }, 20000);
    }

    /**
     * Returns null if the view was not shown within 20000 ms of looper clock.
     */
    private static View awaitView(final String id) throws Exception {
        ExampleLauncher.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExampleLauncher.shownView(id) != null;
            }
        }, 20000);
        return ExampleLauncher.shownView(id);
    }

    /**
     * Throws instead of returning, so the run ends as a failure.
     */
    private static void click(String id) throws Exception {
        View view = awaitView(id);
        if (view == null) {
            throw new IllegalStateException("not on screen: " + id);
        }
        view.performClick();
    }

}
