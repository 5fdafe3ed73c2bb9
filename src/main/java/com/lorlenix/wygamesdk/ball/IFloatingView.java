package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holder of the float ball: creates it, moves it between activity content roots and removes it.
 */
public interface IFloatingView {

    /**
     * Every method returns the holder, so calls chain, e.g. add().attach(activity).
     */
    IFloatingView add();

    IFloatingView attach(Activity activity);

    IFloatingView attach(FrameLayout container);

    IFloatingView detach(Activity activity);

    IFloatingView detach(FrameLayout container);

    IFloatingView remove();

    IFloatingView setVisibility(boolean visible);

    IFloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingMagnetView getView();
}
