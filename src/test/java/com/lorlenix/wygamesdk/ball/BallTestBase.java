package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Before;

/**
 * A game that has inited, forwarded its onResume and logged in, for the float-ball tests.
 */
public abstract class BallTestBase extends SdkTestBase {

    @Before
    public void clearOverlays() throws Exception {
        // The SDK's overlays are process-wide: drop what an earlier test left
        FloatingMagnetView.removeFloatBallSidebar();
        CommonSdk.removeFloatBall();
        CommonSdk.removeTestView();
        // Turns the ball on and clears any image an earlier config set, so the bundled icon is
        // used unless a test configures one.
        InitUtil.isShowFloatBall = true;
        GameConfig.floatImageUrl = "";
        // Lets the removals posted to the main looper run.
        idle(100);
    }

    /** Inits, forwards onResume as a game does, and logs a guest in. */
    protected void initAndLogin() throws Exception {
        init();
        // onResume comes before login so the ball has a resumed activity to attach to.
        WyGame.onResume(activity);
        login();
    }

    /** Signs a guest in through the SDK's own login (WyGame.login, then the guest button). */
    protected void login() throws Exception {
        WyGame.login(activity, this.<LoginInfo>record("login"));
        // Gives the login dialog time to come up before its views are looked up.
        idle(500);
        View guest = LoginViewDialogFrame.getInstance().getDialog().getWindow().getDecorView()
                .findViewById(ResUtils.getResId("visitor_login_iv", "id"));
        // Climbs to the nearest clickable ancestor, since the image itself may not take clicks.
        while (!guest.isClickable()) {
            guest = (View) guest.getParent();
        }
        guest.performClick();
        String result = awaitResult();
        // The failure message carries the actual result, or null when none came.
        assertTrue(result, result != null && result.startsWith("login success: "));
        idle(100);
    }

    protected static android.webkit.WebView centreWebView() {
        return FloatBallSidebarFrameLayout.get().getView().findViewById(ResUtils.getResId("float_ball_wv", "id"));
    }

    protected static View ball() {
        return FloatingView.get().getView().findViewById(ResUtils.getResId("float_menu_main_ll", "id"));
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down and event time 0 and no meta state; x and y are in the coordinates the view is
        // handed.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the ball where it stands. */
    protected static void clickBall() {
        View ball = ball();
        // The ball's centre in its parent, e.g. x 0 and width 50 give 25.
        float x = ball.getX() + ball.getWidth() / 2f;
        float y = ball.getY() + ball.getHeight() / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // Down and up at one point with no move between count as a tap, not a drag.
        touch(ball, MotionEvent.ACTION_UP, x, y);
    }
}
