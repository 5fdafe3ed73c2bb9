package com.lorlenix.wygamesdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.view.View;

import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.common.GameTestBase;
import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The application class the manifest names: OAID at start-up and hiding the ball on memory-trim
 * signals.
 */
public class WyApplicationTest extends GameTestBase {

    /** The manifest's application asks the device for its OAID: the game gets it and init carries it. */
    @Test
    public void theDeviceOaidGoesToTheGameAndWithInit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WyApplication);
        String oaid = WyGame.getWyOaid();
        assertFalse(oaid.isEmpty());
        init();
        // The first init request must carry the OAID as a JSON string field.
        assertTrue(server.received("init").get(0).contains("\"oaid\":\"" + oaid + "\""));
    }

    @Test
    public void hiddenUiHidesTheBall() throws Exception {
        init();
        guestLogin();
        View ball = FloatingView.get().getView();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // TRIM_MEMORY_BACKGROUND alone leaves the ball; only TRIM_MEMORY_UI_HIDDEN hides it.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(View.VISIBLE, ball.getVisibility());
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(View.GONE, ball.getVisibility());
    }
}
