/*
 * Base for dialog fragments. It inflates the content root and looks up views in it. It makes the
 * dialog window full-screen with translucent system bars, and it restores immersive mode on the
 * host window once the view is destroyed. show() adds the fragment with a commit that tolerates
 * state loss.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.utils.ScreenUtil;

public class BaseDialogFragment extends DialogFragment {
    boolean mDismissed;
    boolean mShownByMe;
    View rootView;
    Context mContext;

    /**
     * Must run, usually from onCreateView, before obtainView. The root is inflated with the
     * container's params but not attached to it.
     */
    public View getRootView(ViewGroup container, int layoutId) {
        mContext = getActivity();
        rootView = LayoutInflater.from(mContext).inflate(layoutId, container, false);
        return rootView;
    }

    public <T extends View> T obtainView(int viewId) {
        // Returns null until getRootView has inflated the root.
        return rootView == null ? null : rootView.findViewById(viewId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment is embedded rather than shown as a dialog, there is no dialog window
        // to fit.
        if (getShowsDialog()) {
            ScreenUtil.fitStatusBar(getDialog().getWindow().getDecorView());
            ScreenUtil.fitNavigationBar(getDialog().getWindow().getDecorView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Window window = null;
        if (getActivity() != null) {
            window = getActivity().getWindow();
        } else if (CommonSdk.currentActivity != null) {
            window = CommonSdk.currentActivity.getWindow();
        }
        if (window != null) {
            WebGameActivity.applyImmersiveMode(window);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes dialog mode; getDialog() is null when getShowsDialog() is false.
        Dialog dialog = getDialog();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets show() run even after the host saved its state, at the cost
        // of the fragment not being restored later.
        ft.commitAllowingStateLoss();
    }
}
