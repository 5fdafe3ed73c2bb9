package com.obnetia.openapi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;

import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The framework's application class as the app's application: the main process runs the
 * framework's application hooks, which hand the plug-in its application setup; another process
 * of the app only logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JyslApplication2.class)
public class JyslApplication2Test {

    @Test
    public void onlyTheMainProcessRunsTheFrameworkHooks() {
        // Robolectric has already created this application and run onCreate once, in the main
        // process.
        JyslApplication2 app = (JyslApplication2) RuntimeEnvironment.getApplication();
        // main process: the plug-in bound the SDK's resources to this application
        assertSame(app, ResUtils.getContext());

        // Returns itself as the application context, so ResUtils holds this wrapper whether it
        // keeps the context or its application context.
        Context before = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        ResUtils.init(before);
        // Makes this pid report a ":push" process name, so the next onCreate sees a process other
        // than the main one.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        push.pid = Process.myPid();
        push.processName = app.getPackageName() + ":push";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(push));

        app.onCreate();

        // ResUtils must still hold the wrapper, because a second process runs no framework hooks.
        assertSame("another process runs no hooks", before, ResUtils.getContext());
        boolean logged = false;
        // The only trace of the non-main process is a DcLog line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DcLog")) {
            logged |= item.msg.contains("不是主进程");
        }
        assertTrue(logged);
    }
}
