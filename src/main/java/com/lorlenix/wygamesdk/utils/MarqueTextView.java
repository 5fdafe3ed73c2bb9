package com.lorlenix.wygamesdk.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A one-line TextView that scrolls its text across itself at a given speed, a given number of
 * times. Also holds the small text helpers the login screens use.
 */
public class MarqueTextView extends TextView {
    private ValueAnimator scrollAnimator;

    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One line that may be wider than the view; the scroll offset moves it.
        setSingleLine(true);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * Scrolls the text in from one edge and out at the other, count times (count <= 0 scrolls
     * until stopScroll). toRight moves it left to right, otherwise right to left. onFinish, if not
     * null, runs after the last pass.
     */
    public void startScroll(float pxPerSecond, boolean toRight, int count, final Runnable onFinish) {
        stopScroll();
        int viewWidth = getWidth();
        int textWidth = (int) getPaint().measureText(getText().toString());
        // scrollX -viewWidth puts the text just past the right edge, textWidth just past the left.
        int from = toRight ? textWidth : -viewWidth;
        int to = toRight ? -viewWidth : textWidth;
        scrollAnimator = ValueAnimator.ofInt(from, to);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration((long) ((viewWidth + textWidth) * 1000 / pxPerSecond));
        scrollAnimator.setRepeatCount(count <= 0 ? ValueAnimator.INFINITE : count - 1);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A stopped scroll is not a finished one.
                if (!canceled && onFinish != null) {
                    onFinish.run();
                }
            }
        });
        scrollAnimator.start();
    }

    public void stopScroll() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        scrollTo(0, 0);
    }

    /**
     * Hides the soft keyboard once the input loses focus.
     */
    public static void hideSoftInputOnFocusLoss(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * The UTF-8 text of a raw resource, looked up by name; "" when it cannot be read.
     */
    public static String readRawResource(String rawName) {
        try {
            InputStream in = ResUtils.getContext().getResources().openRawResource(ResUtils.getResId(rawName, "raw"));
            try {
                return readText(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.logError("read raw " + rawName + " failed: " + e);
            return "";
        }
    }

    /**
     * The UTF-8 text at url, fetched with a GET on the calling thread (never the main thread);
     * "" when it cannot be fetched.
     */
    public static String fetchUrlText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                return readText(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.logError("fetch " + url + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
