package com.lorlenix.wygamesdk.common;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.result.IResult;

import org.junit.Before;

import java.util.concurrent.Callable;

/**
 * A game that logs a guest in through the SDK's own screens, and a page that calls the JS bridges
 * from a thread of its own, as a WebView does.
 */
public abstract class GameTestBase extends SdkTestBase {

    /** A player logged in and a ball left by an earlier test: start without them. */
    @Before
    public void loggedOut() throws Exception {
        WyGame.logout();
        CommonSdk.removeFloatBall();
        // Lets the logout and the removal of the ball run on the main looper before the test
        // starts.
        idle(100);
    }

    /** Clicks the view with this id name and waits until that logs a user in. */
    protected static void clickToLogin(String id) throws Exception {
        // Counted before the click so that a login from earlier in the test does not end the wait.
        // Only a new login raises the count.
        final int logins = WyGame.sLoginSuccessTimes;
        click(id);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WyGame.sLoginSuccessTimes > logins;
            }
        });
    }

    /** WyGame.login and a tap on guest login; the uid. */
    protected String guestLogin() throws Exception {
        WyGame.login(activity, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                results.add("login success: " + info.getUid() + " " + info.getToken());
            }

            @Override
            public void onFail(String msg) {
                results.add("login fail: " + msg);
            }
        });
        tapGuest();
        String result = awaitResult();
        assertNotNull(result);
        // The result reads "login success: <uid> <token>", so index 2 is the uid. For example,
        // "login success: 1001 abc" gives "1001".
        return result.split(" ")[2];
    }

    /** Taps guest login on the shown login page and waits until the guest is logged in. */
    protected static void tapGuest() throws Exception {
        clickToLogin("visitor_login_iv");
    }

    /** The shown view with this id name, topmost window first, or null. */
    protected static View shown(String id) {
        return ExampleLauncher.shownView(id);
    }

    /** Waits for the view with this id name and clicks it. */
    protected static void click(final String id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(id) != null;
            }
        });
        // Looked up again, and asserted with the id in the message, because the wait only tells
        // that the view was shown at some point.
        View v = shown(id);
        assertNotNull(id + " is not shown", v);
        v.performClick();
        // Gives what the click started time to run on the main looper.
        idle(300);
    }

    /** Runs a JS bridge call on a thread of its own, as the WebView's bridge thread does. */
    protected static void fromPage(final Runnable call) throws Exception {
        // An array, because the anonymous Runnable can only capture a final variable. An exception
        // on the other thread would not fail the test unless it is carried back here.
        final Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        }, "JavaBridge");
        page.start();
        // join() comes before reading thrown[0]. It makes the bridge thread's write visible to
        // this thread.
        page.join();
        if (thrown[0] != null) {
            throw new AssertionError("the bridge call threw", thrown[0]);
        }
        // Lets the main looper run what the bridge call left for it.
        idle(300);
    }
}
