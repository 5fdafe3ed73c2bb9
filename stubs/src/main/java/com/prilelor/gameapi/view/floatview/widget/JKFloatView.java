// Plain stand-in for the aggregation framework's float view (the age-rating badge shown when
// PrileLorConfig.JYSL_ISSHOWSDKAGE is nonzero), one per activity.
package com.prilelor.gameapi.view.floatview.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class JKFloatView {
    // Tag the float view carries on the activity's window.
    public static final String VIEW_TAG = "JKFloatView";

    private static JKFloatView sInstance;
    private final Activity mActivity;

    private JKFloatView(Activity activity) {
        mActivity = activity;
    }

    public static synchronized JKFloatView getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new JKFloatView(activity);
        }
        return sInstance;
    }

    /** Takes the float view off the activity's window and forgets this instance. */
    public void onDestroy() {
        View view = mActivity.getWindow().getDecorView().findViewWithTag(VIEW_TAG);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        synchronized (JKFloatView.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
