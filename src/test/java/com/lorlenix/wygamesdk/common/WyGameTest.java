package com.lorlenix.wygamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;

import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.utils.ChannelInfo;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WyGameTest extends GameTestBase {

    private void initWithOpenClose() throws Exception {
        // The open_close action points at the test server. Init then reports the app's open time
        // there.
        server.setInitPart("actions", "[{\"type\":\"open_close\",\"target\":\"" + server.baseUrl() + "open_close\"}]");
        init();
        // Gives the first open report time to reach the server.
        idle(500);
    }

    /** The open/close address of these inits stays in the process's config: leave none behind. */
    @After
    public void noOpenClose() {
        // openCloseAppUrl is a static field and outlives the test. Without this reset, later tests
        // would keep reporting app times.
        GameConfig.openCloseAppUrl = "";
    }

    /** Tells the device's process list that the app is in the background or in front. */
    private static void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        // Only these two importances are used: foreground stands for "in front", cached for "in
        // the background".
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The app's own process is the only entry, so its importance alone decides.
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private static RoleInfo role(String uid) {
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        role.setGameServerId("s2");
        role.setRoleId("r7");
        role.setRoleName("Bo");
        role.setRoleLev("30");
        return role;
    }

    /** A channel package (its channel string in the APK's zip comment) whose package id is not its campaign id. */
    @Test
    public void theGameGetsTheChannelPackagesIds() throws Exception {
        final File apk = new File(activity.getCacheDir(), "channel.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // The campaign id and the package id differ, so a mix-up between the two getters shows in
        // the assert.
        zip.setComment("campaign_id=c7&package_id=p9");
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.close();
        // getApplicationContext() returns this wrapper, so code that switches to the application
        // context still reads the fake code path.
        ResUtils.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        });
        // the channel ids are read once a process
        Field channelInfo = ChannelInfo.class.getDeclaredField("instance");
        channelInfo.setAccessible(true);
        // Drops the cached instance so that the next read parses this APK's comment.
        channelInfo.set(null, null);
        try {
            init();
            assertEquals("c7 p9", WyGame.getWyCampaignId() + " " + WyGame.getWyPackageId());
        } finally {
            // Restores the real context and drops the cache again, so later tests read the real
            // package and not this APK.
            ResUtils.init(RuntimeEnvironment.getApplication());
            channelInfo.set(null, null);
        }
    }

    @Test
    public void switchAccountLogsOutShowsTheSwitchPageAndLogsInAgain() throws Exception {
        init();
        WyGame.switchAccount();
        // Before any login, switchAccount only shows a toast.
        assertEquals(string("please_login_first"), ShadowToast.getTextOfLatestToast());

        String uid = guestLogin();
        WyGame.switchAccount();
        // The uid is cleared as soon as the switch page opens, before anyone logs in again.
        assertEquals("", GameConfig.uid);
        // The switch page's login logs in the same guest again, so the uid comes back unchanged.
        click("login_btn");
        String result = awaitResult();
        assertTrue(result, result.startsWith("login success: " + uid + " "));
        assertEquals(uid, GameConfig.uid);
    }

    @Test
    public void logoutEndsTheSessionAndHidesTheBall() throws Exception {
        init();
        guestLogin();
        View ball = FloatingView.get().getView();
        assertEquals(View.VISIBLE, ball.getVisibility());

        WyGame.logout();
        // Logout hides the ball (GONE) but keeps its view, unlike onDestroy.
        assertEquals(string("please_login_exit"), ShadowToast.getTextOfLatestToast());
        assertEquals("", GameConfig.uid);
        assertEquals("", GameConfig.token);
        assertEquals(View.GONE, ball.getVisibility());

        // A second logout finds no session and only shows a toast.
        WyGame.logout();
        assertEquals(string("please_login_first"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyOfTheGameRemovesTheBall() throws Exception {
        init();
        guestLogin();
        assertEquals(View.VISIBLE, FloatingView.get().getView().getVisibility());
        WyGame.onDestroy(activity);
        idle(100);
        // onDestroy drops the view itself, not just its visibility.
        assertNull(FloatingView.get().getView());
    }

    @Test
    public void exitAsksFirstAndQuitsOnlyWhenConfirmed() throws Exception {
        initWithOpenClose();
        guestLogin();
        // A running web game activity, so the test can check that exit finishes it.
        Activity web = Robolectric.buildActivity(WebGameActivity.class,
                new Intent().putExtra("webGameUrl", server.baseUrl() + "h5game")).setup().get();
        // Init has already sent an open report. Only reports after this count are checked.
        int reports = server.received("open_close").size();
        OnExitListener listener = new OnExitListener() {
            @Override
            public void onExit() {
                results.add("exit");
            }
        };

        WyGame.exit(activity, listener);
        // Cancelling calls no listener and leaves the process alive.
        click("wy_common_dialog_cancel");
        assertTrue(results.isEmpty());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        WyGame.exit(activity, listener);
        click("wy_common_dialog_sure");
        assertEquals("exit", awaitResult());
        assertTrue(web.isFinishing());
        assertNull(FloatingView.get().getView());
        // Robolectric only records the kill, so the test goes on.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Gives the close report time to reach the server.
        idle(500);
        List<String> openClose = server.received("open_close");
        assertEquals(reports + 1, openClose.size());
        // The exit report carries only a close time, and the open time is empty.
        assertTrue(openClose.get(reports), openClose.get(reports).matches(".*\"app_time\":\\{\"open\":\"\",\"close\":\"\\d+\"}.*"));
    }

    @Test
    public void roleInfoReachesTheServerOnlyWhenLoggedIn() throws Exception {
        init();
        // Before login, the role goes nowhere and a toast is shown instead.
        WyGame.commitRoleInfo(role("1"));
        idle(500);
        assertEquals(string("please_login_first"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("role").isEmpty());

        String uid = guestLogin();
        WyGame.commitRoleInfo(role(uid));
        idle(1000);
        assertEquals(1, server.received("role").size());
        String sent = server.received("role").get(0);
        // roleLev is sent as "level" and gameServerId as "server", with an empty extend object.
        assertTrue(sent, sent.contains("\"role\":{\"server\":\"s2\",\"level\":\"30\",\"name\":\"Bo\",\"id\":\"r7\",\"extend\":{}}"));
        assertTrue(sent, sent.contains("\"user\":{\"id\":\"" + uid + "\",\"token\":\"" + GameConfig.token + "\"}"));
    }

    @Test
    public void appTimesReachTheOpenCloseAddressInitGave() throws Exception {
        initWithOpenClose();
        List<String> times = server.received("open_close");
        assertEquals(1, times.size());
        assertTrue(times.get(0), times.get(0).matches(".*\"app_time\":\\{\"open\":\"\\d+\",\"close\":\"\"}.*"));

        // another activity of the game is still in front: nothing to report
        appInFront(true);
        // onStop reports a close only when the process list shows the app out of front.
        WyGame.onStop(activity);
        idle(500);
        assertEquals(1, server.received("open_close").size());

        appInFront(false);
        WyGame.onStop(activity);
        idle(500);
        appInFront(true);
        WyGame.onResume(activity);
        idle(500);
        times = server.received("open_close");
        // Three reports: the open from init, the close on stop, and the open on resume.
        assertEquals(3, times.size());
        assertTrue(times.get(1), times.get(1).matches(".*\"app_time\":\\{\"open\":\"\",\"close\":\"\\d+\"}.*"));
        assertTrue(times.get(2), times.get(2).matches(".*\"app_time\":\\{\"open\":\"\\d+\",\"close\":\"\"}.*"));
    }

    @Test
    public void deniedPermissionsStillLetInitGoOn() throws Exception {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        // All five permissions that init asks for are denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
        idle(3000);
        // Init waits for the permission answer before it sends anything.
        assertTrue(server.received("init").isEmpty());
        assertTrue(results.isEmpty());

        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is denied, and init still goes on.
        WyGame.onRequestPermissionsResult(33, asked, denied);
        assertEquals("init success: " + string("init_success"), awaitResult());
        // The phone-state permission was denied, so the flag stays false.
        assertFalse(GameConfig.readPhoneStatePermitted);
    }

    @Test
    public void adViewIsReportedOnlyForALoggedInPlayer() throws Exception {
        init();
        // The arguments are reward name, reward type, amount, ad unit id and custom data, in the
        // order the sent JSON shows.
        WyGame.adView("gold", "coin", "50", "unit-1", "c1");
        idle(500);
        assertTrue(server.received("adview").isEmpty());

        String uid = guestLogin();
        WyGame.adView("gold", "coin", "50", "unit-1", "c1");
        idle(1000);
        assertEquals(1, server.received("adview").size());
        String sent = server.received("adview").get(0);
        assertTrue(sent, sent.contains("\"ad\":{\"reward_name\":\"gold\",\"reward_type\":\"coin\",\"reward_amount\":\"50\","
                + "\"ad_unit_id\":\"unit-1\",\"custom_data\":\"c1\"}"));
        assertTrue(sent, sent.contains("\"user\":{\"id\":\"" + uid + "\""));
    }
}
