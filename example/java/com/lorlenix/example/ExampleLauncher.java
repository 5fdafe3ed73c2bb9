package com.lorlenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.standin.StandInServer;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start: runs the example game on Robolectric against the stand-in server on this machine,
 * prints the SDK's callbacks and writes a PNG of the screen to target/screens/.
 */
public class ExampleLauncher {

    public static void main(String[] args) {
        run(Run.class);
    }

    /** Runs a start on Robolectric and ends the process with its outcome. */
    public static void run(Class<?> start) {
        // Set before JUnitCore starts the Robolectric runner, which reads this property when it
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(start);
        // Only the traces of failures are printed; a passing run prints nothing here.
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only if every test passed. System.exit also ends the process when non-daemon
        // threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            StandInServer server = StandInServer.start();
            try {
                server.registerApp(GameActivity.APP_ID, GameActivity.CLIENT_KEY);
                RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl());
                // Granted before the activity starts, so the SDK finds them already granted.
                grantPermissions();
                Robolectric.buildActivity(GameActivity.class).setup();
                // Waits for the first callback, init success or fail, for at most 20000 ms of
                // looper clock (400 steps of 50 ms). The result is ignored, so on timeout the run
                // goes on and prints an empty list.
                idleUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return !GameActivity.events.isEmpty();
                    }
                }, 20000);
                // Another 2000 ms (40 steps) lets the calls that follow init finish and draw
                // before the screenshot.
                idle(2000);
                System.out.println("[start] callbacks: " + GameActivity.events);
                System.out.println("[start] screen: " + saveScreen("start"));
            } finally {
                // Runs even when setup or a wait throws, so the server never outlives the run.
                server.stop();
            }
        }
    }

    /** Grants the runtime permissions the SDK asks for, as the user would. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper for the given time while the io threads work. */
    public static void idle(long millis) throws InterruptedException {
        // Each step moves the looper clock 50 ms but sleeps only 5 ms of real time, so the io
        // threads can deliver. For example, 2000 ms is 40 steps and about 200 ms of sleep.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the condition holds, at most the given time of looper clock. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is checked before each step, so one that already holds costs no idling. It
        // is checked once more after the last step.
        for (long t = 0; t < millis; t += 50) {
            if (condition.call()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.call();
    }

    /** The shown view with this id name in any window, topmost first, or null. */
    public static View shownView(String id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are listed in the order they were added, so walking from the end finds the
        // topmost one first. A view that exists but is not shown is skipped.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(ResUtils.getResId(id, "id"));
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Draws every window on screen, bottom first, into target/screens/NAME.png. */
    public static File saveScreen(String name) throws Exception {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // The bitmap takes the size of the first window. Math.max(1, ...) keeps createBitmap from
        // failing on a 0 width or height, for example before layout. Parts of larger windows are
        // cut off.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black shows where no window covers the screen.
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            if (root.getVisibility() != View.VISIBLE) continue;
            int[] at = new int[2];
            // Each window is drawn at its own screen position. save and restore keep the
            // translations from adding up.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
