package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitTest extends SdkTestBase {

    @Test
    public void initSucceedsAndFillsConfigFromTheAnswer() throws Exception {
        init();
        assertEquals(server.baseUrl() + "login", GameConfig.loginUrl);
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
        idle(3000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string("wy_init_parameter_error")));
        assertTrue(results.isEmpty());
        assertTrue(server.received("init").isEmpty());
    }

    @Test
    public void cancellingAnOptionalUpdateEndsInSuccess() throws Exception {
        server.setInitPart("actions", "[{\"type\":\"update\",\"target\":\"" + server.baseUrl()
                + "game.apk\",\"force\":\"0\",\"message\":\"A new version\"}]");
        WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
        idle(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version", ((TextView) dialog.findViewById(
                ResUtils.getResId("wy_common_dialog_msg", "id"))).getText().toString());
        dialog.findViewById(ResUtils.getResId("wy_common_dialog_cancel", "id")).performClick();
        assertEquals("init success: " + string("init_success"), awaitResult());
    }

    @Test
    public void unreachableServersEndInServerError() throws Exception {
        List<String> saved = new ArrayList<>(RetrofitUtils.BaseUrlLists);
        RetrofitUtils.BaseUrlLists.clear();
        RetrofitUtils.BaseUrlLists.addAll(Arrays.asList(deadUrl(), deadUrl()));
        try {
            com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager.getInstance().setGlobalDomain(deadUrl());
            WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
            assertEquals("init fail: " + string("wy_client_server_error"), awaitResult());
        } finally {
            RetrofitUtils.BaseUrlLists.clear();
            RetrofitUtils.BaseUrlLists.addAll(saved);
        }
    }

    /** A loopback address where nothing listens. */
    private static String deadUrl() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return "http://127.0.0.1:" + port + "/";
    }
}
