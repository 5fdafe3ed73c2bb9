/*
 * Base for SDK page fragments. When the activity is created, it wires an optional back button to
 * pop the back stack and an optional customer-service phone label. It shows and hides a lazily
 * built loading dialog. It detects the keyboard closing by listening to global layout while
 * resumed and calls onKeyboardHidden() when the visible frame's bottom grows.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;

public class BaseFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    protected Activity activity;
    public ImageView backButton;
    public TextView phoneText;
    private LoggingInDialog loadingDialog;

    /**
     * 0 means no reading has been taken yet.
     */
    private int previousBottom = 0;
    private int currentBottom = 0;

    /**
     * Bound to the looper of the thread that builds the fragment.
     */
    public Handler handler = new Handler();

    public void goBack() {
        getFragmentManager().popBackStack();
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * Shows the "logging in" dialog over the page until hideLoading().
     */
    public void showLoading() {
        // Built once and reused for later showLoading() calls.
        if (loadingDialog == null) {
            loadingDialog = new LoggingInDialog(getActivity(), null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void onKeyboardHidden() {

    }

    public void showFragment() {
        if (isHidden()) {
            // commit() is asynchronous, so isHidden() changes only after the transaction runs.
            getFragmentManager().beginTransaction().show(this).commit();
        }
    }

    public void hideFragment() {
        if (!isHidden()) {
            getFragmentManager().beginTransaction().hide(this).commit();

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() must be non-null here. Either id may be missing from the layout, which gives
        // null and skips that setup.
        backButton = getView().findViewById(ResUtils.getResId("back_iv", "id"));
        phoneText = getView().findViewById(ResUtils.getResId("customer_service_phone_tv", "id"));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        if (phoneText != null) {
            // An empty configured phone clears the label; otherwise the number fills the string
            // resource's format argument.
            if (TextUtils.isEmpty(GameConfig.customerPhone)) {
                phoneText.setText("");
            } else {
                String txt = ResUtils.getString(ResUtils.getResId("customer_service_phone", "string"), GameConfig.customerPhone);
                phoneText.setText(txt);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getView().getWindowVisibleDisplayFrame(r);
        currentBottom = r.bottom;

        // Example: a first reading of 1920 is stored. When the keyboard opens at 1100, nothing
        // fires. Back at 1920 the reading exceeds 1100, so onKeyboardHidden() runs.
        if (previousBottom == 0) {
            previousBottom = currentBottom;
        } else {
            // A larger bottom than the last reading (the keyboard went away) triggers
            // onKeyboardHidden().
            if (currentBottom > previousBottom) {
                onKeyboardHidden();
            }
            previousBottom = currentBottom;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Before Jelly Bean only the older method name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added on every resume and removed on every pause, so the listener is never registered
        // twice.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Returning true consumes every touch on views that use this listener, so touches do not reach
     * what lies behind them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


}
