package com.lorlenix.wygamesdk.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.MqttManager;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CustomMyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * MQTT messages after a guest login through the SDK's own dialog, from the stand-in server's
 * broker. Delivery is on Paho's threads and then posted to the main looper, which the waits idle
 * in bounded loops.
 */
public class WyMqttServiceTest extends SdkTestBase {

    /**
     * Both the guest's id and the topic that messages are published to.
     */
    private String uid;

    /**
     * Frames come only as the looper clock is idled forward: by default Robolectric advances the
     * clock with each frame, so one idle would run a whole marquee pass (or never end one that
     * repeats until removed).
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The subscribe flag outlasts a test. */
    @Before
    public void noSubscribeFlag() {
        GameConfig.isSubscribe = false;
    }

    @After
    public void disconnect() throws Exception {
        // MqttManager is a singleton that outlives the test. Each test waits until it is
        // disconnected so the next one starts unconnected.
        WyMqttService.getInstance().disconnect();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MqttManager.getInstance().isConneect();
            }
        });
    }

    @Test
    public void marqueeShowsItsText() throws Exception {
        loginAndSubscribe();
        server.publish(uid, "{\"type\":\"marquee\",\"message\":\"Server maintenance at 22:00\",\"speed\":\"60\",\"count\":\"1\","
                + "\"position\":\"bottom\",\"style\":{\"text\":{\"color\":\"#FFFFFF\",\"font\":{\"size\":\"16\"}},"
                + "\"background\":{\"color\":\"#000000\",\"alpha\":\"0.6\"}}}");
        assertTrue(idleUntil(marqueeShown("Server maintenance at 22:00")));
        // With the paused choreographer, frames only come as the clock advances, so this lets the
        // single pass run.
        idle(3000);
    }

    @Test
    public void popupOpensThePage() throws Exception {
        loginAndSubscribe();
        final String url = server.baseUrl() + "notice";
        server.publish(uid, "{\"type\":\"popup\",\"url\":\"" + url + "\",\"is_alpha\":\"0\",\"close_button\":\"1\","
                + "\"shade_close\":\"1\",\"style\":{\"landscape\":\"0\",\"width\":\"300\",\"height\":\"200\"}}");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the dialog to be showing, not just for the fragment to be added, so
                // findViewById has a view to search.
                return popup() != null && popup().getDialog() != null && popup().getDialog().isShowing();
            }
        }));
        WebView web = popup().getDialog().findViewById(ResUtils.getResId("wy_mqtt_web_wv", "id"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a popup without a style opens too
        final String plain = server.baseUrl() + "plain";
        server.publish(uid, "{\"type\":\"popup\",\"url\":\"" + plain + "\",\"is_alpha\":\"0\",\"close_button\":\"0\"}");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second message must reach the fragment found under the tag. The check waits
                // for its page to become the plain url, not just for some popup to exist.
                PopupDialogFrame newest = popup();
                return newest != null && newest.getDialog() != null && plain.equals(shadowOf(
                        (WebView) newest.getDialog().findViewById(ResUtils.getResId("wy_mqtt_web_wv", "id"))).getLastLoadedUrl());
            }
        }));
    }

    @Test
    public void systemPostsANotification() throws Exception {
        loginAndSubscribe();
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        server.publish(uid, "{\"type\":\"system\",\"title\":\"New event\",\"message\":\"Double rewards today\","
                + "\"icon_url\":\"" + server.baseUrl() + "icon.png\"}");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        }));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // String.valueOf turns a missing title into "null", so the assertion fails with a readable
        // value.
        assertEquals("New event", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Double rewards today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // without an icon it is shown all the same
        server.publish(uid, "{\"type\":\"system\",\"title\":\"Maintenance\",\"message\":\"Tonight at 22:00\"}");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getAllNotifications().size() == 2;
            }
        }));
    }

    @Test
    public void alertShowsItsButtonsAndJumpOpensTheUrl() throws Exception {
        loginAndSubscribe();
        server.publish(uid, "{\"type\":\"alert\",\"title\":\"Notice\",\"message\":\"A new season starts\",\"buttons\":["
                + "{\"label\":\"Later\",\"click\":{\"action\":\"close\"}},"
                + "{\"label\":\"See more\",\"click\":{\"action\":\"jump\",\"url\":\"https%3A%2F%2Fexample.com%2Fseason\"}}]}");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert() != null;
            }
        }));
        Dialog dialog = alert();
        assertEquals("Notice", text(dialog, "wy_my_dialog_title_tv"));
        assertEquals("A new season starts", text(dialog, "wy_my_dialog_content_tv"));
        assertEquals("Later", text(dialog, "wy_my_dialog_button1_tx"));
        assertEquals("See more", text(dialog, "wy_my_dialog_button2_tx"));
        dialog.findViewById(ResUtils.getResId("wy_my_dialog_button2_tx", "id")).performClick();
        idle(100);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/season", opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineWithRetryZeroDisconnects() throws Exception {
        loginAndSubscribe();
        server.publish(uid, "{\"type\":\"offline\",\"retry\":\"0\"}");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the client connection and the broker subscription have to be gone.
                return !MqttManager.getInstance().isConneect() && !server.subscribed(uid);
            }
        }));
        // no reconnect follows
        idle(3000);
        assertFalse(MqttManager.getInstance().isConneect());
        // Only the subscribe from the login reached the server, so no resubscribe happened during
        // the three seconds.
        assertEquals(1, server.received("subscribe").size());
    }

    @Test
    public void backgroundUnsubscribesAndRemovesTheMarqueeResumeSubscribesAgain() throws Exception {
        loginAndSubscribe();
        server.publish(uid, "{\"type\":\"marquee\",\"message\":\"Before\",\"count\":\"0\"}");
        assertTrue(idleUntil(marqueeShown("Before")));

        // the game's activity stops and no activity of the app is in front
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        WyGame.onStop(activity);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.subscribed(uid);
            }
        }));
        idle(100);
        assertNull(marqueeText());
        // Going to the background drops the subscription and the marquee but keeps the connection,
        // which onResume then reuses.
        assertTrue(MqttManager.getInstance().isConneect());

        WyGame.onResume(activity);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.subscribed(uid);
            }
        }));
        server.publish(uid, "{\"type\":\"marquee\",\"message\":\"After\"}");
        assertTrue(idleUntil(marqueeShown("After")));
    }

    @Test
    public void unknownTypeIsIgnored() throws Exception {
        loginAndSubscribe();
        server.publish(uid, "{\"type\":\"lottery\",\"title\":\"Win\",\"message\":\"Ignored\",\"url\":\"" + server.baseUrl() + "x\"}");
        server.publish(uid, "{\"type\":\"marquee\",\"message\":\"Next\"}");
        // messages come in order: once the second shows, the first has been handled
        assertTrue(idleUntil(marqueeShown("Next")));
        assertNull(alert());
        assertNull(popup());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(MqttManager.getInstance().isConneect());
    }

    @Test
    public void noSubscribeActionNoSubscription() throws Exception {
        // No login action is set on the server, so its answer asks for no subscription.
        init();
        WyGame.login(activity, this.<LoginInfo>record("login"));
        click("visitor_login_iv");
        String login = awaitResult();
        assertTrue(login, login != null && login.startsWith("login success"));
        // Gives a subscription that should not happen time to show up before the checks.
        idle(2000);
        assertFalse(GameConfig.isSubscribe);
        assertTrue(server.received("subscribe").isEmpty());
        assertFalse(MqttManager.getInstance().isConneect());
    }

    @Test
    public void logoutDisconnects() throws Exception {
        loginAndSubscribe();
        WyGame.logout();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MqttManager.getInstance().isConneect() && !server.subscribed(uid);
            }
        }));
    }

    /**
     * Inits, forwards onResume as a game does, and logs in as a guest on the SDK's login dialog,
     * the server asking for a subscription; waits until the broker has the user's topic.
     */
    private void loginAndSubscribe() throws Exception {
        // The server's login answer carries the subscribe action, which sets
        // GameConfig.isSubscribe.
        server.setLoginAction("subscribe", "0");
        init();
        // onResume comes before login as in a game; the background test relies on this for
        // resuming.
        WyGame.onResume(activity);
        WyGame.login(activity, this.<LoginInfo>record("login"));
        click("visitor_login_iv");
        String login = awaitResult();
        assertTrue(login, login != null && login.startsWith("login success"));
        assertTrue(GameConfig.isSubscribe);
        // Read only after the login succeeded, since the uid comes from that login.
        uid = GameConfig.uid;
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.subscribed(uid);
            }
        }));
    }

    /** Waits for the shown view with this id name, topmost window first, and clicks it. */
    private static void click(final String id) throws Exception {
        // The wait's result is not checked here; the assertNotNull below reports the missing view
        // by name.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExampleLauncher.shownView(id) != null;
            }
        });
        View v = ExampleLauncher.shownView(id);
        assertNotNull(id + " is not shown", v);
        v.performClick();
    }


    private Callable<Boolean> marqueeShown(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(marqueeText());
            }
        };
    }

    /** The text of the marquee bar on the activity, or null when there is none. */
    private String marqueeText() {
        TextView tv = activity.findViewById(android.R.id.content).findViewById(ResUtils.getResId("wy_mqtt_marquee_mv", "id"));
        // A bar that exists but is not shown counts as none, so a removed or hidden marquee gives
        // null.
        return tv == null || !tv.isShown() ? null : tv.getText().toString();
    }

    /**
     * The popup fragment under the tag "pay", or null. Only the newest one is found by the tag.
     */
    private PopupDialogFrame popup() {
        Object f = activity.getFragmentManager().findFragmentByTag("pay");
        return f instanceof PopupDialogFrame ? (PopupDialogFrame) f : null;
    }

    /** The message dialog on screen, or null. */
    private static Dialog alert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were shown once, so only those still showing
            // count.
            if (d instanceof CustomMyDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResUtils.getResId(id, "id"))).getText().toString();
    }
}
