/*
 * A full-size frame inflated from a layout resource. Tapping its inner linear layout COUNTS times
 * within DURATION milliseconds calls CommonSdk.removeTestView().
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.utils.ResUtils;

public class TestFrameLy extends FrameLayout {
    private int COUNTS = 7;//Number of clicks
    /**
     * Uptimes of the last COUNTS taps, oldest at index 0. Unused slots stay 0.
     */
    private long[] mHits = new long[this.COUNTS];
    private long DURATION = 2000;//Time window for all the clicks (ms)
    private LinearLayout mLinearLy;

    @SuppressLint("ClickableViewAccessibility")
    public TestFrameLy(@NonNull Context context) {
        // Only this one-argument constructor inflates the layout and sets the tap listener. The
        // other two leave the frame empty.
        this(context, null);
        inflate(context, ResUtils.getResId("wy_test_frame_layout", "layout"), this);
        mLinearLy = findViewById(ResUtils.getResId("wy_test_env_ll", "id"));
        mLinearLy.setOnClickListener(new OnClickListenerImpl());
    }

    public TestFrameLy(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestFrameLy(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty hook that TestFrameView.remove() calls before taking the frame out.
     */
    public void onRemove() {
    }

    private class OnClickListenerImpl implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == ResUtils.getResId("wy_test_env_ll", "id")) {
                // Example with COUNTS 7 and DURATION 2000: taps at 0, 300, … 1800 ms leave
                // mHits[0] at the first tap, which is at least 1800 − 2000, so the action fires.
                // While fewer than 7 taps are recorded, mHits[0] is still 0 and fails the check
                // once uptime passes 2000 ms.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //Shift the recorded click times forward by one
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                //Record the time of the current click
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    //All COUNTS clicks happened within DURATION
                    CommonSdk.removeTestView();
                    // A fresh array means the next trigger needs COUNTS new taps.
                    mHits = new long[COUNTS];//After successful response, let the array data reset
                }
            }
        }
    }
}
