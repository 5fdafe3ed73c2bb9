package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The float ball: where it attaches, snapping to an edge, half-hiding, game lifecycle, init config
 * and the red dot.
 */
public class FloatBallTest extends BallTestBase {

    @Test
    public void ballShowsOnTheResumedActivityAndSnapsToTheNearerSideThenHidesHalfWay() throws Exception {
        initAndLogin();

        FloatingMagnetView view = FloatingView.get().getView();
        // The ball lives in the resumed activity's content frame.
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        // With no image configured the bundled whale drawable is shown.
        assertEquals(drawable("wy_iv_float_whale"), iconRes());

        // dragged to the right half and let go: it snaps to the right edge
        final View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 150);
        // While dragged the ball is centred on the finger: x = 200 - width / 2, e.g. width 50
        // gives 175.
        assertEquals(200 - ball.getWidth() / 2, ball.getX(), 0);
        touch(ball, MotionEvent.ACTION_UP, 200, 150);
        // Let go on the right half it goes flush with the right edge, e.g. screen 1080 and width
        // 50 give 1030.
        assertEquals(ScreenUtil.getScreenWidth() - ball.getWidth(), ball.getX(), 0);

        // after hide_float_ball_delay it hides half-way at that edge
        final int hideWidth = dimen("float_ball_hide_width");
        // idleUntil returns false, failing here, if the width has not shrunk within 20000 ms.
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ball.getLayoutParams().width == hideWidth;
            }
        }));
        // Half-hidden it sits hideWidth inside the right edge, e.g. 1080 - 25 = 1055.
        assertEquals(view.getWidth() - hideWidth, ball.getX(), 0);
        // The icon changes to the right-side hidden image.
        assertEquals(drawable("wy_iv_hide_right"), iconRes());

        // dragged to the left half: the left edge
        touch(ball, MotionEvent.ACTION_DOWN, 300, 150);
        // 100 is in the left half, so the release snaps left.
        touch(ball, MotionEvent.ACTION_MOVE, 100, 150);
        touch(ball, MotionEvent.ACTION_UP, 100, 150);
        assertEquals(0f, ball.getX(), 0);

        // the lifecycle callbacks that init registers move it to the next resumed activity
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(next.findViewById(android.R.id.content), view.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void showHideRemoveAndTheGameLifecycle() throws Exception {
        initAndLogin();
        FloatingMagnetView view = FloatingView.get().getView();

        CommonSdk.hideFloatBall();
        assertEquals(View.GONE, view.getVisibility());
        CommonSdk.showFloatBall();
        assertEquals(View.VISIBLE, view.getVisibility());

        // a stop while the game stays in front (another of its activities on top) keeps it
        WyGame.onStop(activity);
        assertEquals(View.VISIBLE, view.getVisibility());

        // a stop in the background hides it, and the user centre goes
        clickBall();
        idle(200);
        assertTrue(FloatBallSidebarFrameLayout.get().isAdded());
        // The process is reported as cached so the SDK's foreground check sees the game in the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // The activity really stops before the game forwards onStop, as in a game.
        controller.pause().stop();
        WyGame.onStop(activity);
        idle(200);
        assertEquals(View.GONE, view.getVisibility());
        // Going to the background also leaves no "pay" fragment behind.
        assertTrue(activity.getFragmentManager().findFragmentByTag("pay") == null);

        // back in front
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().resume();
        WyGame.onResume(activity);
        assertEquals(View.VISIBLE, view.getVisibility());

        // onDestroy removes it; show is then ignored
        WyGame.onDestroy(activity);
        idle(100);
        assertNull(view.getParent());
        assertNull(FloatingView.get().getView());
        // With the ball removed, show has no view to act on and must simply return.
        CommonSdk.showFloatBall();
    }

    @Test
    public void dockerOffInInitKeepsTheBallAway() throws Exception {
        // Edits the config text; if the default config does not start docker with exactly this
        // status field, nothing changes and the ball stays on.
        server.setInitPart("config", server.defaultConfig().replace("\"docker\":{\"status\":\"1\"", "\"docker\":{\"status\":\"0\""));
        initAndLogin();
        CommonSdk.showFloatBall();
        assertNull(FloatingView.get().getView());
    }

    @Test
    public void dockerImageFromInitReplacesThePlaceholder() throws Exception {
        // The image field is inserted as docker's first field.
        server.setInitPart("config", server.defaultConfig().replace("\"docker\":{", "\"docker\":{\"image\":\"" + server.baseUrl() + "ball.png\","));
        initAndLogin();
        ImageView icon = FloatingView.get().getView().findViewById(ResUtils.getResId("floating_icon_iv", "id"));
        // Glide is asked for the configured image instead of the bundled drawable
        assertTrue(icon.getTag() instanceof Request);
        // Glide has not loaded anything yet, so the view holds no drawable.
        assertNull(icon.getDrawable());
    }

    @Test
    public void notificationShowsTheRedDotAndOpensItsPage() throws Exception {
        init();
        WyGame.onResume(activity);
        // before login there is no ball: ignored
        WyGame.floatBallNotification("show", server.baseUrl() + "news");
        assertNull(FloatingView.get().getView());
        login();

        final View dot = FloatingView.get().getView().findViewById(ResUtils.getResId("wy_read_right_view", "id"));
        // The dot starts INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        WyGame.floatBallNotification("show", server.baseUrl() + "news");
        assertEquals(View.VISIBLE, dot.getVisibility());
        // while the dot is up the ball stays whole
        idle(200);
        // Waits past hide_float_ball_delay with a 500 ms margin; the idles around it let posted
        // work run.
        Thread.sleep(ResUtils.getInteger(ResUtils.getResId("hide_float_ball_delay", "integer")) + 500);
        idle(200);
        // Still at normal width, so the dot kept it from half-hiding.
        assertEquals(dimen("float_ball_normal_width"), ball().getLayoutParams().width);

        // a click opens the notified page in the user centre
        clickBall();
        idle(200);
        assertEquals(server.baseUrl() + "news", shadowOf(centreWebView()).getLastLoadedUrl());
        // Opening the page does not clear the dot; only "hide" does.
        assertEquals(View.VISIBLE, dot.getVisibility());

        WyGame.floatBallNotification("hide", "");
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void redDotShowsAgainAfterTheBallWentRightAndCameBack() throws Exception {
        initAndLogin();
        View view = FloatingView.get().getView();
        View left = view.findViewById(ResUtils.getResId("wy_read_left_view", "id"));
        View right = view.findViewById(ResUtils.getResId("wy_read_right_view", "id"));
        View ball = ball();
        WyGame.floatBallNotification("show", "");
        // On the left edge the dot is on the ball's right side.
        assertEquals(View.VISIBLE, right.getVisibility());

        // dragged right the dot moves to the ball's left side; a hide then takes it away
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 150);
        touch(ball, MotionEvent.ACTION_UP, 200, 150);
        // After the snap to the right edge the dot has moved to the left view.
        assertEquals(View.VISIBLE, left.getVisibility());
        WyGame.floatBallNotification("hide", "");
        assertEquals(View.INVISIBLE, left.getVisibility());

        // back on the left, the next show puts the dot up again
        touch(ball, MotionEvent.ACTION_DOWN, 300, 150);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 150);
        touch(ball, MotionEvent.ACTION_UP, 100, 150);
        WyGame.floatBallNotification("show", "");
        // Back on the left, the dot is on the right view again.
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    private int iconRes() {
        ImageView icon = FloatingView.get().getView().findViewById(ResUtils.getResId("floating_icon_iv", "id"));
        // Icons are compared by the drawable resource they were created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int drawable(String name) {
        return ResUtils.getResId(name, "drawable");
    }

    private static int dimen(String name) {
        // The dimension in pixels, cut to an int.
        return (int) ResUtils.getDimension(ResUtils.getResId(name, "dimen"));
    }
}
