package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.widget.TextView;

import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class InitTest extends SdkTestBase {

    @Test
    public void initSucceedsAndFillsConfigFromTheAnswer() throws Exception {
        init();
        assertEquals(server.baseUrl() + "login", GameConfig.loginUrl);
        // The value comes from the test server's init answer.
        assertEquals("800000000", GameConfig.customerQq);
        assertEquals(1, server.received("init").size());
    }

    @Test
    public void wrongSecretFailsWithTheServersMessage() throws Exception {
        WyGame.init(APP_ID, "not-the-secret", activity, false, this.<String>record("init"));
        assertEquals("init fail: sign check failed for app " + APP_ID, awaitResult());
    }

    @Test
    public void emptyAppIdIsRefusedAndSendsNothing() throws Exception {
        WyGame.init("", APP_SECRET, activity, this.<String>record("init"));
        // An empty app id gets no callback at all, only a toast, and no request.
        idle(3000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string("wy_init_parameter_error")));
        assertTrue(results.isEmpty());
        assertTrue(server.received("init").isEmpty());
    }

    @Test
    public void cancellingAnOptionalUpdateEndsInSuccess() throws Exception {
        // A force of "0" makes the update optional. Its dialog shows the server's message.
        server.setInitPart("actions", "[{\"type\":\"update\",\"target\":\"" + server.baseUrl()
                + "game.apk\",\"force\":\"0\",\"message\":\"A new version\"}]");
        WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
        idle(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version", ((TextView) dialog.findViewById(
                ResUtils.getResId("wy_common_dialog_msg", "id"))).getText().toString());
        // Cancelling the optional update finishes the init as a success.
        dialog.findViewById(ResUtils.getResId("wy_common_dialog_cancel", "id")).performClick();
        assertEquals("init success: " + string("init_success"), awaitResult());
    }

    @Test
    public void updateOrTrampolineWithoutATargetEndsInSuccess() throws Exception {
        // Neither action stops the init when its target is empty, even with force "1".
        server.setInitPart("actions", "[{\"type\":\"update\",\"target\":\"\",\"force\":\"1\"}]");
        init();
        server.setInitPart("actions", "[{\"type\":\"trampoline\",\"target\":\"\"}]");
        init();
    }

    @Test
    public void aRedirectAnsweredWithAnotherRedirectIsFollowed() throws Exception {
        // With status "redirect", init sends its request on to the given url. While these parts
        // are set, the redirect endpoint answers with another redirect to itself.
        server.setInitPart("status", "\"redirect\"");
        server.setInitPart("url", "\"" + server.baseUrl() + "redirect\"");
        WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("redirect").size() == 1;
            }
        });
        // the redirect endpoint sent the request on once more; from now on it answers the init
        server.setInitPart("status", null);
        server.setInitPart("url", null);
        assertEquals("init success: " + string("init_success"), awaitResult());
        // Two requests reached the redirect endpoint: the first from init, the second from the
        // redirect itself.
        assertEquals(2, server.received("redirect").size());
    }

    @Test
    public void initStartsOnceFromTheAnswerToItsPermissionRequest() throws Exception {
        // One denied permission makes init ask first instead of sending.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
        idle(3000);
        assertTrue(server.received("init").isEmpty());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        ExampleLauncher.grantPermissions();
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every permission counts as
        // granted.
        WyGame.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("init success: " + string("init_success"), awaitResult());
        idle(1000);
        assertEquals(1, server.received("init").size());
        // awaitResult took the one result. An empty list means init did not run and call back a
        // second time.
        assertTrue(results.isEmpty());
    }

    @Test
    public void unreachableServersEndInServerError() throws Exception {
        // the first server takes each connection and drops it unanswered
        final ServerSocket first = new ServerSocket(0);
        final AtomicInteger dropped = new AtomicInteger();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The connection is accepted and closed without an answer, so the client
                        // sees a broken response and not a refusal.
                        first.accept().close();
                        dropped.incrementAndGet();
                    }
                } catch (IOException e) {
                    // closed by the test
                }
            }
        }).start();
        // The URL list is shared by the process. It is saved here and restored in finally.
        List<String> saved = new ArrayList<>(RetrofitUtils.BaseUrlLists);
        RetrofitUtils.BaseUrlLists.clear();
        // The dropping server comes first and the dead port second, so both servers fail.
        RetrofitUtils.BaseUrlLists.addAll(Arrays.asList("http://127.0.0.1:" + first.getLocalPort() + "/", deadUrl()));
        try {
            // The URL manager keeps its own current domain. It is set to the first server so that
            // init starts there.
            com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(0));
            WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
            assertEquals("init fail: " + string("wy_client_server_error"), awaitResult());

            int before = dropped.get();
            WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
            assertEquals("init fail: " + string("wy_client_server_error"), awaitResult());
            // A second init tries the first server again and does not stay on the last one tried.
            assertTrue(dropped.get() > before);
        } finally {
            first.close();
            RetrofitUtils.BaseUrlLists.clear();
            RetrofitUtils.BaseUrlLists.addAll(saved);
        }
    }

    /** A loopback address where nothing listens. */
    private static String deadUrl() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        // Once the socket is closed, nothing listens on the port, so connections to it are
        // refused.
        socket.close();
        return "http://127.0.0.1:" + port + "/";
    }
}
