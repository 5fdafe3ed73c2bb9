package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Test;

public class TestEnvOverlayTest extends BallTestBase {

    @Test
    public void testServerShowsTheOverlayAndSevenQuickTapsRemoveIt() throws Exception {
        // A run_env of "test" in the init answer brings up the overlay. The production test keeps
        // the server's default answer, which shows none.
        server.setInitPart("server", "{\"version\":\"1.0.0\",\"run_env\":\"test\"}");
        initAndLogin();
        View label = activity.findViewById(ResUtils.getResId("wy_test_env_ll", "id"));
        assertNotNull(label);

        // six taps are not enough
        tap(label, 6, 0);
        assertNotNull(activity.findViewById(ResUtils.getResId("wy_test_env_ll", "id")));
        // seven taps spread over more than two seconds are not either
        tap(label, 7, 400);
        // The 400 ms gaps put 2400 ms between the first and the seventh tap, which is past the
        // two-second window.
        assertNotNull(activity.findViewById(ResUtils.getResId("wy_test_env_ll", "id")));

        tap(label, 7, 0);
        assertNull(activity.findViewById(ResUtils.getResId("wy_test_env_ll", "id")));
    }

    @Test
    public void productionServerShowsNoOverlay() throws Exception {
        initAndLogin();
        assertNull(activity.findViewById(ResUtils.getResId("wy_test_env_ll", "id")));
    }

    private static void tap(View view, int times, long gapMillis) throws Exception {
        // Two seconds and more without a tap, so taps from the previous call cannot count toward
        // this one.
        idle(2100);
        for (int i = 0; i < times; i++) {
            view.performClick();
            idle(gapMillis);
        }
        // Lets the seventh tap's removal of the overlay run before the caller looks for it.
        idle(100);
    }
}
