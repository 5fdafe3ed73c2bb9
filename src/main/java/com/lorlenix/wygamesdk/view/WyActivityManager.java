package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open activities (BaseActivity adds and removes itself) so that quitting the
 * game can close them together with the game's own tasks.
 */
public class WyActivityManager {

    private static volatile WyActivityManager sInstance;
    /**
     * Holds a strong reference to each activity until removeActivity is called for it.
     */
    private final List<Activity> activities = new ArrayList<>();

    private WyActivityManager() {
    }

    public static WyActivityManager getInstance() {
        // volatile plus the second check inside the lock give every thread the same, fully built
        // instance.
        if (sInstance == null) {
            synchronized (WyActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new WyActivityManager();
                }
            }
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes the kept activities, then every task of the app whose root activity belongs to
     * the given package.
     */
    public void appExit(String packageName) {
        // A copy is walked so that a removeActivity during finishing cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        // getAppTasks needs API 21; below it only the kept activities are finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) ResUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ComponentName root = task.getTaskInfo().baseActivity;
                // A task can report no base activity; such tasks and those of other packages are
                // left running.
                if (root != null && root.getPackageName().equals(packageName)) {
                    task.finishAndRemoveTask();
                }
            }
        }
    }
}
