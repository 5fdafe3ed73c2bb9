package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.standin.StandInServer;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.report.AccountCursor;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the SDK on a host activity against a fresh stand-in server for each test.
 * results holds, until awaitResult takes them, "name success: value" or "name fail: message" for each callback, in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SdkTestBase {

    public static final String APP_ID = "20001";
    public static final String APP_SECRET = "test-secret";

    protected StandInServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.registerApp(APP_ID, APP_SECRET);
        // Every test gets its own server, so the SDK's global domain is pointed at it again here.
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl());
        ExampleLauncher.grantPermissions();
        // setup drives the activity through create, start and resume, so tests begin on a resumed
        // activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        freshDevice();
    }

    /**
     * A device where nobody has logged in yet and the user agreement is accepted: the account
     * store, preferences and the SDK's static latches outlive a test, the looper clock doesn't.
     */
    protected void freshDevice() throws Exception {
        // Every stored account is removed by uid, so a login in one test is never remembered in
        // the next.
        AccountCursor accounts = new AccountCursor(AccountDatabase.queryAccounts());
        while (accounts.moveToNext()) {
            AccountDatabase.removeAccount(accounts.getAccountInfo().getUid());
        }
        accounts.close();
        // Marks the user agreement as already accepted.
        SpUtils.getInstance().put("wy_user_privacy_is_show", true);
        SpUtils.getInstance().put(string("key_no_remind_again"), false);
        LoginViewDialogFrame.autoSwitchLogin = false;
        LoginViewDialogFrame.shouldDelayLogin = true;
        CommonSdk.paying = false;
        CommonSdk.orderId = "";
        // lastClickTime is private, so it is reset by reflection. The looper clock restarts near
        // zero each test; -100000 ms puts the last click 100 s back, so a test's first click is
        // never dropped as a repeat.
        Field lastClick = ResUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -100000L);
    }

    @After
    public void stopServer() {
        // a login dialog a test left open is closed the way a failed login closes it
        CommonSdk.onLoginViewResult(false, null, "");
        server.stop();
    }

    /** A callback that writes its outcome into results. */
    protected <T> IResult<T> record(final String name) {
        return new IResult<T>() {
            @Override
            public void onSuccess(T result) {
                // The value is written with its toString, so assertions compare against that text.
                results.add(name + " success: " + result);
            }

            @Override
            public void onFail(String msg) {
                results.add(name + " fail: " + msg);
            }
        };
    }

    /** Inits the SDK with the registered app and waits for its callback. */
    protected void init() throws Exception {
        WyGame.init(APP_ID, APP_SECRET, activity, this.<String>record("init"));
        // A successful init reports the SDK's own init_success string.
        assertEquals("init success: " + string("init_success"), awaitResult());
    }

    /** Idles the main looper until a result is there, takes it out of results and returns it, or null. */
    protected String awaitResult() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // null only when nothing arrived within 20000 ms; the oldest entry is taken first, so
        // results come out in arrival order.
        return results.isEmpty() ? null : results.remove(0);
    }

    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20000 ms; the return value says whether the condition came true.
        return ExampleLauncher.idleUntil(condition, 20000);
    }

    protected static void idle(long millis) throws Exception {
        ExampleLauncher.idle(millis);
    }

    protected static String string(String name) {
        // Strings are found by resource name, so tests follow the SDK's texts instead of
        // hard-coding them.
        return ResUtils.getString(ResUtils.getResId(name, "string"));
    }
}
