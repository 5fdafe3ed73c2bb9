/*
 * Keeps one shared TestFrameLy and places it over an activity's content frame, the same way the
 * floating-ball manager does. add() builds the frame once with the application context. attach()
 * moves it into a given content frame. remove() posts a main-thread task that takes it out and
 * drops it. setVisibility() can only hide it. Unlike FloatingView, this class has no detach() and
 * does not keep the activity.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.utils.ResUtils;

public class TestFrameView {
    private TestFrameLy frameLy;
    /**
     * volatile makes the double-checked locking in get() safe across threads.
     */
    private static volatile TestFrameView mInstance;
    /**
     * Frame that holds the test frame, or that attach() remembered before add() existed.
     */
    private FrameLayout mContainer;

    private TestFrameView() {
    }

    private void addViewToWindow(TestFrameLy frameLy) {
        if (mContainer != null) {
            mContainer.addView(frameLy);
        }
    }

    /**
     * The synchronized null check means repeated add() calls keep a single TestFrameLy.
     */
    private void ensureMiniPlayer(Context context) {
        synchronized (this) {
            if (frameLy == null) {
                // The one-argument constructor is the one that inflates the layout and sets up the
                // tap listener.
                frameLy = new TestFrameLy(context.getApplicationContext());
                frameLy.setLayoutParams(getParams());
                frameLy.setBackgroundColor(Color.TRANSPARENT);
                addViewToWindow(frameLy);
            }
        }
    }

    /**
     * Get single instance
     */
    public static TestFrameView get() {
        if (mInstance == null) {
            synchronized (TestFrameView.class) {
                if (mInstance == null) {
                    mInstance = new TestFrameView();
                }
            }
        }
        return mInstance;
    }

    /**
     * ContentView of target window
     * {@link Activity#findViewById(int)}
     */
    private FrameLayout getActivityRoot(Activity act) {
        FrameLayout container = null;
        try {
            // Null activity, failed lookup or failed cast all give null, which attach() then just
            // stores.
            container = (act == null ? null : (FrameLayout) act.getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Exception E) {
            E.printStackTrace();
        }
        return container;
    }

    /**
     * Default params of TestFrameLy
     */
    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * First step 1: init TestFrameLy
     */
    public TestFrameView add() {
        ensureMiniPlayer(ResUtils.getContext());
        return this;
    }

    /**
     * First step 2: attach to target window
     */
    public TestFrameView attach(Activity act) {
        return attach(getActivityRoot(act));
    }

    /**
     * First step 2: attach to target window
     */
    public TestFrameView attach(FrameLayout container) {
        // Does nothing if the frame already sits in this container. Otherwise it takes the frame
        // out of the old parent first, because addView rejects a child that has a parent.
        if (container != null && frameLy != null) {
            if (frameLy.getParent() != container) {
                if (mContainer != null && frameLy.getParent() == mContainer) {
                    mContainer.removeView(frameLy);
                }
                this.mContainer = container;
                container.addView(frameLy);
            }
        } else {
            // With no frame yet, the container is only remembered for add(). Null clears it.
            mContainer = container;
        }
        return this;
    }

    /**
     * Operation: remove TestFrameLy from target window
     */
    public TestFrameView remove() {
        // Runs on the main thread after remove() has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frameLy != null) {
                    if (ViewCompat.isAttachedToWindow(frameLy) && mContainer != null) {
                        frameLy.onRemove();
                        mContainer.removeView(frameLy);
                    }
                    // The reference is cleared even if the frame was never attached, so add()
                    // builds a new one.
                    frameLy = null;
                }
            }
        });
        return this;
    }

    /**
     * Operation: hide TestFrameLy
     */
    public TestFrameView setVisibility() {
        // Sets GONE only; nothing here makes it visible again.
        if (frameLy != null) {
            frameLy.setVisibility(View.GONE);
        }
        return this;
    }
}
