package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ShareUtil;

/**
 * Process-wide holder for the marquee bar of MQTT "marquee" messages: a one-line scrolling text
 * laid over the current activity's content, moved along as activities resume, like FloatingView.
 * Layout wy_marquee_frame_layout holds the bar wy_mqtt_marquee_ll (LinearLayout) and its text
 * wy_mqtt_marquee_mv (MarqueTextView).
 * <p>
 * Message fields, all strings, "" when absent: speed in dp per second (default 80); count, the
 * passes before the bar goes away (default 1, "0" scrolls until removed); position "top"
 * (default), "center" or "bottom"; direction "right" scrolls left to right, anything else right to
 * left; colours as "#RRGGBB" (text white, background black by default); background alpha from 0
 * to 1 (default 1); font size in sp (default 14).
 */
public class MarqueeFrameView {
    private static final int DEFAULT_SPEED = 80;

    private static volatile MarqueeFrameView mInstance;
    /**
     * The container the bar belongs in. It is kept even when no bar exists, so the next add can
     * place it.
     */
    private FrameLayout mContainer;
    private View frameLy;
    private LinearLayout marqueeLy;
    private MarqueTextView marqueeTv;

    private MarqueeFrameView() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static MarqueeFrameView get() {
        if (mInstance == null) {
            synchronized (MarqueeFrameView.class) {
                if (mInstance == null) {
                    mInstance = new MarqueeFrameView();
                }
            }
        }
        return mInstance;
    }

    private void ensureMarquee(Context context) {
        // Built once and reused by later adds until removeNow clears the views.
        if (frameLy == null) {
            // Inflated with the application context and no parent, so the bar can move between
            // activities. Its layout params are set in add.
            frameLy = LayoutInflater.from(context.getApplicationContext()).inflate(ResUtils.getResId("wy_marquee_frame_layout", "layout"), null);
            marqueeLy = frameLy.findViewById(ResUtils.getResId("wy_mqtt_marquee_ll", "id"));
            marqueeTv = frameLy.findViewById(ResUtils.getResId("wy_mqtt_marquee_mv", "id"));
        }
    }

    /**
     * Shows message on the bar, replacing the one scrolling. The bar is placed in the attached
     * activity, or in the next one attached.
     */
    public MarqueeFrameView add(Context context, String speed, String count, String position, String direction, String textColor,
                                String backgroundColor, String backgroundAlpha, String fontSize, boolean clickOpenH5, final String clickUrl,
                                String message) {
        ensureMarquee(context);
        int gravity = Gravity.TOP;
        if ("bottom".equals(position)) {
            gravity = Gravity.BOTTOM;
        } else if ("center".equals(position)) {
            gravity = Gravity.CENTER_VERTICAL;
        }
        // Any position other than "bottom" or "center", null included, places the bar at the top.
        frameLy.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));

        // Color.parseColor throws on a malformed colour and Float.parseFloat on a non-number, and
        // either throws out of add.
        int background = TextUtils.isEmpty(backgroundColor) ? Color.BLACK : Color.parseColor(backgroundColor);
        float alpha = TextUtils.isEmpty(backgroundAlpha) ? 1f : Float.parseFloat(backgroundAlpha);
        // Only the background fades, not the text. For example, alpha 0.5 gives (int) 127.5 = 127
        // over the colour's RGB. Keep alpha within 0 to 1.
        marqueeLy.setBackgroundColor(Color.argb((int) (alpha * 255), Color.red(background), Color.green(background), Color.blue(background)));
        marqueeTv.setTextColor(TextUtils.isEmpty(textColor) ? Color.WHITE : Color.parseColor(textColor));
        // sp sizes follow the user's text-scale setting.
        marqueeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.isEmpty(fontSize) ? 14 : Float.parseFloat(fontSize));
        marqueeTv.setText(message);

        if (clickOpenH5 && !TextUtils.isEmpty(clickUrl)) {
            marqueeLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResUtils.openBrowser(clickUrl);
                }
            });
        } else {
            // A bar without a link lets taps through to the game.
            marqueeLy.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickability is cleared
            // separately.
            marqueeLy.setClickable(false);
        }

        // Added only when the bar has no parent and a container is known. Otherwise the next
        // attach places it.
        if (frameLy.getParent() == null && mContainer != null) {
            mContainer.addView(frameLy);
        }

        // Captured because removeNow may null marqueeTv before the posted run.
        final MarqueTextView textView = marqueeTv;
        // dp per second becomes px per second: 80 dp/s at density 2.0 gives 160 px/s. speed must
        // be a whole number, since "80.5" throws.
        final float pxPerSecond = (TextUtils.isEmpty(speed) ? DEFAULT_SPEED : Integer.parseInt(speed)) * context.getResources().getDisplayMetrics().density;
        final boolean toRight = "right".equals(direction);
        // "0" scrolls until the bar is removed.
        final int times = TextUtils.isEmpty(count) ? 1 : Integer.parseInt(count);
        // Posted so the scroll starts once the bar is laid out and its width is known.
        textView.post(new Runnable() {
            @Override
            public void run() {
                // The end callback takes the bar away once its passes are done.
                textView.startScroll(pxPerSecond, toRight, times, new Runnable() {
                    @Override
                    public void run() {
                        removeNow();
                    }
                });
            }
        });
        return this;
    }

    private FrameLayout getActivityRoot(Activity activity) {
        FrameLayout root = null;
        try {
            if (activity != null) {
                // A content view that is not a FrameLayout fails the cast, which is caught, and
                // the result is null.
                root = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Call as each activity resumes so the bar follows the visible screen.
     */
    public MarqueeFrameView attach(Activity activity) {
        return attach(getActivityRoot(activity));
    }

    /**
     * Moves the bar into container; with no bar yet, only the container is kept for the next add.
     */
    private MarqueeFrameView attach(FrameLayout container) {
        if (container != null && frameLy != null) {
            // Attaching to the container already holding the bar does nothing.
            if (frameLy.getParent() != container) {
                // The bar is removed only from mContainer. If it sits in another parent, addView
                // below throws, since a view can have only one parent.
                if (mContainer != null && frameLy.getParent() == mContainer) {
                    mContainer.removeView(frameLy);
                }
                this.mContainer = container;
                container.addView(frameLy);
            }
        } else {
            // Also reached with a null container, which forgets the last one so add leaves the bar
            // unplaced.
            mContainer = container;
        }
        return this;
    }

    /**
     * Stops and takes away the bar; run on the main thread, so it can be called from any thread.
     */
    public MarqueeFrameView remove() {
        // Posted even from the main thread, so removal runs after the current work.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeNow();
            }
        });
        return this;
    }

    private void removeNow() {
        if (frameLy != null) {
            marqueeTv.stopScroll();
            if (mContainer != null && frameLy.getParent() == mContainer) {
                mContainer.removeView(frameLy);
            }
            // Clearing the views makes the next add inflate a fresh bar.
            frameLy = null;
            marqueeLy = null;
            marqueeTv = null;
        }
    }
}
