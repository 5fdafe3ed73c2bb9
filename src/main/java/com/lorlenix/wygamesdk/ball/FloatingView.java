/*
 * Keeps one shared floating-ball view and moves it between activity content frames. add() creates
 * the view once with the application context and puts it in any container already remembered.
 * attach() moves it into a new frame and takes it out of the old one. detach() takes it out of a
 * frame. remove() posts a main-thread task that takes the view out and drops the reference, so the
 * next add() builds a fresh view. mContainer and mFloatingMagnetView are shared by all these
 * calls, and add() and attach() can come in either order.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.utils.ResUtils;

public class FloatingView implements IFloatingView {
    /**
     * volatile lets the double-checked locking in get() publish a fully built instance to other
     * threads.
     */
    private static volatile FloatingView mInstance;

    /**
     * Frame the view sits in. If attach ran before add(), this is the remembered frame that add()
     * places the new view into.
     */
    private FrameLayout mContainer;
    private FloatingMagnetView mFloatingMagnetView;
    /**
     * Set only by attach(Activity), so an add() before any attach(Activity) builds the view with a
     * null activity.
     */
    private Activity mActivity;

    private FloatingView() {
    }

    private void addViewToWindow(FloatingMagnetView floatingMagnetView) {
        if (mContainer != null) {
            mContainer.addView(floatingMagnetView);
        }
    }

    /**
     * Synchronized null check, so repeated add() calls never build or add a second view.
     */
    private void ensureMiniPlayer(Context context) {
        synchronized (this) {
            if (mFloatingMagnetView == null) {
                mFloatingMagnetView = new FloatingMagnetView(context.getApplicationContext(), mActivity);
                // MATCH_PARENT on both axes makes the view cover the whole container.
                mFloatingMagnetView.setLayoutParams(getParams());
                mFloatingMagnetView.setBackgroundColor(Color.TRANSPARENT);
                addViewToWindow(mFloatingMagnetView);
            }
        }
    }

    /**
     * Get single instance
     */
    public static FloatingView get() {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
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
            // A null activity gives null. A failed lookup or cast is logged and also gives null,
            // which attach() and detach() treat as having no container.
            container = (act == null ? null : (FrameLayout) act.getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Exception E) {
            E.printStackTrace();
        }
        return container;
    }

    /**
     * Default params of FloatingView
     */
    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * First step 1: init floatingView
     */
    @Override
    public FloatingView add() {
        ensureMiniPlayer(ResUtils.getContext());
        return this;
    }

    /**
     * First step 2: attach to target window
     */
    @Override
    public FloatingView attach(Activity act) {
        this.mActivity = act;
        return attach(getActivityRoot(act));
    }

    /**
     * First step 2: attach to target window
     */
    @Override
    public FloatingView attach(FrameLayout container) {
        // If the view already sits in this container, nothing changes.
        if (container != null && mFloatingMagnetView != null) {
            if (mFloatingMagnetView.getParent() != container) {
                // The old container is emptied only while it is still the parent, because addView
                // rejects a child that already has a parent.
                if (mContainer != null && mFloatingMagnetView.getParent() == mContainer) {
                    mContainer.removeView(mFloatingMagnetView);
                }
                this.mContainer = container;
                container.addView(mFloatingMagnetView);
            }
        } else {
            // With no view yet, the container is only remembered for a later add(). A null
            // container clears the remembered one.
            mContainer = container;
        }
        return this;
    }

    /**
     * Operation: detach FloatingView from target window
     */
    @Override
    public FloatingView detach(Activity activity) {
        return detach(getActivityRoot(activity));
    }

    /**
     * Operation: detach FloatingView from target window
     */
    @Override
    public FloatingView detach(FrameLayout container) {
        // The view is removed only while attached to a window. mContainer is cleared only when it
        // is the frame passed in, so detaching some other frame keeps the current one.
        if (mFloatingMagnetView != null && container != null) {
            if (ViewCompat.isAttachedToWindow(mFloatingMagnetView)) {
                container.removeView(mFloatingMagnetView);
            }
        }
        if (mContainer == container) {
            mContainer = null;
        }
        return this;
    }

    /**
     * Operation: remove FloatingView from target window
     */
    @Override
    public FloatingView remove() {
        // Removal runs later on the main thread, so getView() can still return the old view right
        // after remove() returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mFloatingMagnetView != null) {
                    if (ViewCompat.isAttachedToWindow(mFloatingMagnetView) && mContainer != null) {
                        mFloatingMagnetView.onRemove();
                        mContainer.removeView(mFloatingMagnetView);
                    }
                    // The reference is dropped even if the view was not attached, so the next
                    // add() creates a new view.
                    mFloatingMagnetView = null;
                }
            }
        });
        return this;
    }

    /**
     * Operation: set visibility
     */
    @Override
    public FloatingView setVisibility(boolean visible) {
        if (mFloatingMagnetView != null) {
            if (visible) {
                mFloatingMagnetView.setVisibility(View.VISIBLE);
            } else {
                // GONE, not INVISIBLE, so the view also stops taking layout space.
                mFloatingMagnetView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Update the layout params of FloatingView
     */
    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        if (mFloatingMagnetView != null) {
            mFloatingMagnetView.setLayoutParams(params);
        }
        return this;
    }

    /**
     * Get the MagnetView
     */
    @Override
    public FloatingMagnetView getView() {
        return mFloatingMagnetView;
    }

    /**
     * Needs a view created by add() and not yet cleared by remove(); it is called here with no
     * null check.
     */
    public void floatBallNotification(String redDot, String openUrl) {
        mFloatingMagnetView.setNotificationImWithRedView(redDot, openUrl);
    }
}
