package com.lorlenix.wygamesdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * Base of the SDK's own activities: each one is kept in WyActivityManager while it lives, so
 * quitting the game closes it.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WyActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity leaves the manager before super.onDestroy, so the manager never holds one
        // that is being torn down.
        WyActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
