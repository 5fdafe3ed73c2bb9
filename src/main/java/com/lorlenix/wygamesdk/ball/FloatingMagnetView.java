package com.lorlenix.wygamesdk.ball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.utils.ImageUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * - 默认隐藏的位置在左
 */
public class FloatingMagnetView extends FrameLayout {
    private int mSetX;
    private int mSetY;

    private Timer mHideTimer;
    private boolean mCanClick = true;

    private ImageView mIcon;
    private RelativeLayout mLinearLy;
    private ImageView leftRedView, rightRedView;
    private TextView mTextViewLeft, mTextViewRight;
    private static FloatBallSidebarFrameLayout sFloatBallSidebar;

    private int mDownRawX;
    private int mDownRawY;
    private static Activity mActivity;

    Bitmap floatBallBitmap = null;
    Bitmap leftBallBitmap = null;
    Bitmap rightBallBitmap = null;

    @SuppressLint("ClickableViewAccessibility")
    public FloatingMagnetView(Context context, Activity activity) {
        // This chain runs init() first, so the hide timer is already scheduled before the layout
        // is inflated. It only fires later on the UI thread, after these fields have been
        // assigned. mActivity is static, so the most recently built view decides which activity
        // initFloatBallSidebar uses.
        this(context, activity, null);
        mActivity = activity;
        inflate(context, ResUtils.getResId("wy_floating_view", "layout"), this);
        mLinearLy = findViewById(ResUtils.getResId("float_menu_main_ll", "id"));
        mIcon = findViewById(ResUtils.getResId("floating_icon_iv", "id"));
        leftRedView = findViewById(ResUtils.getResId("wy_read_left_view", "id"));
        rightRedView = findViewById(ResUtils.getResId("wy_read_right_view", "id"));
        if (!TextUtils.isEmpty(GameConfig.redDotImageUrl)) {
            ImageUtils.loadImageResized(GameConfig.redDotImageUrl, leftRedView);
            ImageUtils.loadImageResized(GameConfig.redDotImageUrl, rightRedView);
        } else {
            leftRedView.setBackgroundResource(ResUtils.getResId("wy_rad_tip", "drawable"));
            rightRedView.setBackgroundResource(ResUtils.getResId("wy_rad_tip", "drawable"));
        }
        mTextViewLeft = findViewById(ResUtils.getResId("float_menu_left_tv", "id"));
        mTextViewRight = findViewById(ResUtils.getResId("float_menu_right_tv", "id"));


        String imgUrl = getImgUrl("sFloatImageUrl", GameConfig.floatImageUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImage(imgUrl, mIcon);
        } else {
            mIcon.setImageResource(ResUtils.getResId("wy_iv_float_whale", "drawable"));
        }
        mLinearLy.setOnTouchListener(new OnTouchListenerImpl());
    }

    public FloatingMagnetView(Context context, Activity activity, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsLocatedOnLeft = true;

        schedulerHideTimer();
    }

    public void onRemove() {
        mHideTimer.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The container never consumes touches. Dragging and clicking are handled only by the
        // listener on mLinearLy, so touches outside the ball pass through.
        return false;
    }

    protected void dealClickEvent() {
        // The popup is hidden on every click, even one dropped by the debounce below.
        CommonSdk.removePopupView(false);//点击先隐藏
        if (mCanClick) {
            initFloatBallSidebar("");
            mCanClick = false;
            // This debounce ignores repeat clicks until the configured delay has passed, so the
            // sidebar is not rebuilt twice.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCanClick = true;
                }
            }, ResUtils.getInteger(ResUtils.getResId("click_again_delay_duration", "integer")));//毫秒点击间隔
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape, when the ball is on the left and the sidebar's back handling is off, the
        // ball is re-centred vertically. For example, with a 1080 px real height and a 100 px
        // ball, Y is 440.
        if (!FloatBallSidebarFrameLayout.isBackEnable
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mIsLocatedOnLeft) {
            //横屏
            mSetY = ScreenUtil.getRealScreenHeight() / 2 - mLinearLy.getHeight();
            mLinearLy.setY(mSetY);
            rightRedView.setY(mSetY - rightRedView.getHeight() + ScreenUtil.dp2px(GameConfig.redDotOffsetY));
        }
        // After a rotation, a right-docked ball is moved back to the new right edge, together with
        // its left dot.
        if (!mIsLocatedOnLeft) {

            mLinearLy.setX(ScreenUtil.getRealScreenWidth() - mLinearLy.getWidth());

            leftRedView.setX(ScreenUtil.getRealScreenWidth() - mLinearLy.getWidth() - ScreenUtil.dp2px(GameConfig.redDotOffsetX));
        }


    }

    /**
     * A non-empty configured value wins. Otherwise the stored value under the given key is used,
     * and "" means the bundled drawable.
     */
    private String getImgUrl(String sFloatImageUrl, String data) {
        String url = "";
        if (!TextUtils.isEmpty(data)) {
            url = data;
        } else {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(sFloatImageUrl))) {
                url = SpUtils.getInstance().getString(sFloatImageUrl);
            }
        }
        return url;
    }

    /**
     * A non-empty URL with an existing sidebar only refreshes it. In every other case a new
     * sidebar replaces the old one. The stored activity is tried first, then
     * CommonSdk.currentActivity, and a toast is shown when neither exists or creation fails.
     */
    public static void initFloatBallSidebar(String mqttOpenUrl) {
        if (mActivity != null) {
            if (!TextUtils.isEmpty(mqttOpenUrl)) {
                FloatBallSidebarFrameLayout.mqttOpenUrl = mqttOpenUrl;
                if (sFloatBallSidebar != null) {
                    sFloatBallSidebar.refreshWebView();
                    return;
                }
            }

            if (sFloatBallSidebar != null) {
                sFloatBallSidebar.onRemove();
            }

            sFloatBallSidebar = FloatBallSidebarFrameLayout.get();
            if (sFloatBallSidebar != null) {
                sFloatBallSidebar.showFloatBallDialog(mActivity);
                // The ball's visibility flag is kept opposite to the sidebar's: the ball hides
                // while the sidebar shows.
                InitUtil.isShowFloatBall = false;
                CommonSdk.hideFloatBall();
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_center_fail", "string")));
            }
        } else {
            if (CommonSdk.currentActivity != null) {
                if (!TextUtils.isEmpty(mqttOpenUrl)) {
                    FloatBallSidebarFrameLayout.mqttOpenUrl = mqttOpenUrl;
                    if (sFloatBallSidebar != null) {
                        sFloatBallSidebar.refreshWebView();
                        return;
                    }
                }

                if (sFloatBallSidebar != null) {
                    sFloatBallSidebar.onRemove();
                }

                sFloatBallSidebar = FloatBallSidebarFrameLayout.get();
                if (sFloatBallSidebar != null) {
                    sFloatBallSidebar.showFloatBallDialog(CommonSdk.currentActivity);
                    InitUtil.isShowFloatBall = false;
                    CommonSdk.hideFloatBall();
                } else {
                    ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_center_fail", "string")));
                }
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_center_fail", "string")));
            }
        }

    }


    /**
     * Removing the sidebar drops the reference, so the next open builds a new one, and the ball is
     * shown again.
     */
    public static void removeFloatBallSidebar() {
        if (sFloatBallSidebar != null) {
            sFloatBallSidebar.onRemove();
            sFloatBallSidebar = null;
            InitUtil.isShowFloatBall = true;
            CommonSdk.showFloatBall();
        }
    }

    /**
     * These methods do nothing when no sidebar exists, so the ball's state is left unchanged.
     */
    public static void showFloatBallSidebar() {
        if (sFloatBallSidebar != null) {
            sFloatBallSidebar.setVisibility(true);
            InitUtil.isShowFloatBall = false;
            CommonSdk.hideFloatBall();
        }
    }

    public static void hideFloatBallSidebar() {
        if (sFloatBallSidebar != null) {
            sFloatBallSidebar.setVisibility(false);
            InitUtil.isShowFloatBall = true;
            CommonSdk.showFloatBall();
        }
    }

    /**
     * Each call cancels the pending Timer and creates a new one, so ACTION_DOWN's cancel stops
     * the only timer there is.
     */
    public void schedulerHideTimer() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        mHideTimer = new Timer();
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view changes must be posted to the
                // UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // While a notification is pending, the ball stays at full size. Only a
                        // "hide" red-dot command or a click under "show_once" clears the flag.
                        if (!isReceiveNotification) {
                            if (mIsLocatedOnLeft) {
                                hideToLeft();
                            } else {
                                hideToRight();
                            }
                        }
                    }
                });
            }
        }, ResUtils.getInteger(ResUtils.getResId("hide_float_ball_delay", "integer")));//显示后隐藏的延迟时间
    }

    private void hideToLeft() {
        String imgUrl = getImgUrl("sFloatHideLeftImageUrl", GameConfig.floatHideLeftImageUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImage(imgUrl, mIcon);
        } else {
            mIcon.setImageResource(ResUtils.getResId("wy_iv_hide_left", "drawable"));
        }

        // The hidden size depends on whether a side bitmap was loaded; without one, the default
        // hidden dimensions are used.
        ViewGroup.LayoutParams params = mLinearLy.getLayoutParams();
        if (leftBallBitmap != null && leftBallBitmap.getWidth() > 0 && leftBallBitmap.getHeight() > 0) {
            params.width = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_other_width", "dimen"));
            params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_other_height", "dimen"));
        } else {
            params.width = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_width", "dimen"));
            params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_height", "dimen"));
        }
        mLinearLy.setLayoutParams(params);
        // The hidden ball rests at x=0 on the left edge.
        mSetX = 0;

        mLinearLy.setX(mSetX);
        if (mTextViewRight.getVisibility() == VISIBLE) {
            mTextViewRight.setVisibility(GONE);
        }

    }

    private void hideToRight() {
        String imgUrl = getImgUrl("sFloatHideRightImageUrl", GameConfig.floatHideRightImageUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImage(imgUrl, mIcon);
        } else {
            mIcon.setImageResource(ResUtils.getResId("wy_iv_hide_right", "drawable"));
        }


        ViewGroup.LayoutParams params = mLinearLy.getLayoutParams();

        if (leftBallBitmap != null && leftBallBitmap.getWidth() > 0 && leftBallBitmap.getHeight() > 0) {
            params.width = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_other_width", "dimen"));
            params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_other_height", "dimen"));
        } else {
            params.width = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_width", "dimen"));
            params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_hide_height", "dimen"));
        }
        mLinearLy.setLayoutParams(params);
        // The right-edge hide position is the root view width minus the hidden width, so the
        // shrunken ball stays flush with that edge.
        mSetX = getRootView().getWidth() - params.width;

        mLinearLy.setX(mSetX);
        if (mTextViewLeft.getVisibility() == VISIBLE) {
            mTextViewLeft.setVisibility(GONE);
        }

    }

    private class OnTouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    mDownRawX = (int) motionEvent.getRawX();
                    mDownRawY = (int) motionEvent.getRawY();

                    String imgUrl = getImgUrl("sFloatImageUrl", GameConfig.floatImageUrl);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        ImageUtils.loadImage(imgUrl, mIcon);
                    } else {
                        mIcon.setImageResource(ResUtils.getResId("wy_iv_float_whale", "drawable"));
                    }
                    if (mTextViewLeft.getVisibility() == VISIBLE) {
                        mTextViewLeft.setVisibility(GONE);
                    }
                    if (mTextViewRight.getVisibility() == VISIBLE) {
                        mTextViewRight.setVisibility(GONE);
                    }

                    ViewGroup.LayoutParams params = mLinearLy.getLayoutParams();
                    params.width = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_normal_width", "dimen"));
                    params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_normal_height", "dimen"));
                    mLinearLy.setLayoutParams(params);

                    // These lines centre the ball on the finger and clamp Y to the range [0,
                    // screenHeight - height]. For example, with a 100 px ball and rawY 30, Y would
                    // be -20, so it is clamped to 0. DOWN only computes mSetX and mSetY without
                    // applying them. ACTION_UP reads them when no MOVE arrived.
                    mSetX = mDownRawX - (mLinearLy.getWidth() / 2);
                    mSetY = mDownRawY - (mLinearLy.getHeight() / 2);
                    if (mDownRawY < mLinearLy.getHeight() / 2) {
                        mSetY = 0;
                    }
                    if (mDownRawY > ScreenUtil.getScreenHeight() - mLinearLy.getHeight()) {
                        mSetY = ScreenUtil.getScreenHeight() - mLinearLy.getHeight();
                    }

                    // Cancelling stops the ball from shrinking to its hidden size mid-drag.
                    // moveToLeft and moveToRight schedule a fresh Timer on release, because a
                    // cancelled Timer cannot be reused.
                    mHideTimer.cancel();

                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveRawX = (int) motionEvent.getRawX();
                    int moveRawY = (int) motionEvent.getRawY();

                    mSetX = moveRawX - (mLinearLy.getWidth() / 2);
                    mSetY = moveRawY - (mLinearLy.getHeight() / 2);
                    if (moveRawY < mLinearLy.getHeight() / 2) {
                        mSetY = 0;
                    }
                    if (moveRawY > ScreenUtil.getScreenHeight() - mLinearLy.getHeight()) {
                        mSetY = ScreenUtil.getScreenHeight() - mLinearLy.getHeight();
                    }
                    mLinearLy.setX(mSetX);
                    mLinearLy.setY(mSetY);

                    leftRedView.setX(mSetX - leftRedView.getWidth() + ScreenUtil.dp2px(GameConfig.redDotOffsetX));
                    leftRedView.setY(mSetY - leftRedView.getHeight() + ScreenUtil.dp2px(GameConfig.redDotOffsetY));
                    rightRedView.setX(mSetX + (mLinearLy.getWidth()) - ScreenUtil.dp2px(GameConfig.redDotOffsetX));
                    rightRedView.setY(mSetY - rightRedView.getHeight() + ScreenUtil.dp2px(GameConfig.redDotOffsetY));

                    break;
                case MotionEvent.ACTION_UP:
                    int upRawX = (int) motionEvent.getRawX();
                    int upRawY = (int) motionEvent.getRawY();

                    // A touch counts as a click only if the finger moved less than the touch slop
                    // on both axes. For example, with a slop of 24 px, a movement of (10, 5) is a
                    // click and (30, 0) is a drag. After either, the ball still snaps to an edge
                    // below.
                    boolean isClick = (Math.abs(upRawX - mDownRawX)
                            < ViewConfiguration.get(ResUtils.getContext()).getScaledTouchSlop()
                            && Math.abs(upRawY - mDownRawY) < ViewConfiguration.get(ResUtils.getContext()).getScaledTouchSlop());

                    if (isClick) {
                        dealClickEvent();

                        // With "show_once", the first click clears the dot on both sides and
                        // restarts auto-hide. With "show", the dot stays until a "hide" command
                        // arrives.
                        if (redDotAction.equals("show_once")) {
                            isReceiveNotification = false;
                            schedulerHideTimer();
                            if (leftRedView.getVisibility() == VISIBLE) {
                                leftRedView.setVisibility(INVISIBLE);
                            }
                            if (rightRedView.getVisibility() == VISIBLE) {
                                rightRedView.setVisibility(INVISIBLE);
                            }
                        }
                    }

                    // The ball snaps to whichever half holds its centre. For example, on a 1080 px
                    // wide screen, a 100 px ball at x=500 has its centre at 550, which is over
                    // 540, so it goes right.
                    if (mSetX + mLinearLy.getWidth() / 2 > ScreenUtil.getScreenWidth() / 2) {//靠右吸附
                        moveToRight();
                    } else {//靠左吸附
                        moveToLeft();
                    }


                    break;
            }
            // Returning true consumes ACTION_DOWN. Without it the framework would not send the
            // later MOVE and UP events to this listener.
            return true;
        }
    }

    public void setNotificationImWithMessage(String msg) {
        ViewGroup.LayoutParams params = mLinearLy.getLayoutParams();


        isReceiveNotification = true;
        isSetComplete = false;
        String imgUrl = getImgUrl("sFloatImageUrl", GameConfig.floatImageUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImage(imgUrl, mIcon);
        } else {
            mIcon.setImageResource(ResUtils.getResId("wy_iv_float_whale", "drawable"));
        }
        if (mIsLocatedOnLeft) {
            mTextViewRight.setText(msg);

            // Measuring with UNSPECIFIED gives the text's natural width before layout, and the
            // bubble width is derived from that.
            int widSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hieSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mTextViewRight.measure(widSpec, hieSpec);
            mIcon.measure(widSpec, hieSpec);
            // The width is 50dp for the icon plus the text width plus 10dp of padding. For
            // example, at density 2 with text 200 px wide, the width is 100 + 200 + 20 = 320 px.
            params.width = ScreenUtil.dp2px(50) + mTextViewRight.getMeasuredWidth()
                    + ScreenUtil.dp2px(10);
            params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_normal_height", "dimen")); // 设置高

            mLinearLy.setLayoutParams(params);

            if (mTextViewRight.getVisibility() == GONE) {
                mTextViewRight.setVisibility(VISIBLE);
            }
        } else {
            mTextViewLeft.setText(msg);
            int widSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hieSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mTextViewLeft.measure(widSpec, hieSpec);
            mIcon.measure(widSpec, hieSpec);
            params.width = ScreenUtil.dp2px(50) + mTextViewLeft.getMeasuredWidth()
                    + ScreenUtil.dp2px(10);
            params.height = (int) ResUtils.getDimension(ResUtils.getResId("float_ball_normal_height", "dimen")); // 设置高
            mLinearLy.setLayoutParams(params);
            // On the right side the widened bubble grows leftward, so X is recomputed to keep its
            // right edge on the root view's edge.
            mSetX = getRootView().getWidth() - params.width;
            mLinearLy.setX(mSetX);
            leftRedView.setX(mSetX - leftRedView.getWidth() + ScreenUtil.dp2px(GameConfig.redDotOffsetX));
            rightRedView.setX(getRootView().getWidth() - ScreenUtil.dp2px(GameConfig.redDotOffsetX));
            if (mTextViewLeft.getVisibility() == GONE) {
                mTextViewLeft.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Snapping right puts the ball flush with the right edge and moves any visible dot to the
     * ball's left side, so the dot stays on the inner edge.
     */
    private void moveToRight() {
        mIsLocatedOnLeft = false;
        mSetX = ScreenUtil.getScreenWidth() - mLinearLy.getWidth();
        mLinearLy.setX(mSetX);
        leftRedView.setX(mSetX - leftRedView.getWidth() + ScreenUtil.dp2px(GameConfig.redDotOffsetX));
        schedulerHideTimer();
        if (rightRedView.getVisibility() == VISIBLE) {
            rightRedView.setVisibility(INVISIBLE);
            leftRedView.setVisibility(VISIBLE);
        }
    }

    /**
     * Snapping left pins the ball to x=0 and moves any visible dot to its right side. The dot is
     * set INVISIBLE rather than GONE so that setNotificationImWithRedView's INVISIBLE check can
     * show it again.
     */
    private void moveToLeft() {
        mIsLocatedOnLeft = true;
        mSetX = 0;
        mLinearLy.setX(mSetX);
        rightRedView.setX(mSetX + mLinearLy.getWidth() - ScreenUtil.dp2px(GameConfig.redDotOffsetX));
        schedulerHideTimer();
        if (leftRedView.getVisibility() == VISIBLE) {
            leftRedView.setVisibility(INVISIBLE);
            rightRedView.setVisibility(VISIBLE);
        }

    }

    private boolean mIsLocatedOnLeft = true;

    private boolean isReceiveNotification = false;
    private boolean isSetComplete = true;
    private String redDotAction = "";

    public void setNotificationImWithRedView(String red_dot, String mqtt_open_url) {

        // An empty red_dot keeps the previous redDotAction, but the branches below still test the
        // red_dot argument itself.
        if (!TextUtils.isEmpty(red_dot)) {
            redDotAction = red_dot;
        }

        if (!TextUtils.isEmpty(mqtt_open_url)) {
            FloatBallSidebarFrameLayout.mqttOpenUrl = mqtt_open_url;
        }


        // Every call pauses auto-hide, even when red_dot is neither "show" nor "hide".
        isReceiveNotification = true;
        isSetComplete = false;
        if (red_dot.equals("show") || red_dot.equals("show_once")) {//显示新消息红点
            String imgUrl = getImgUrl("sFloatImageUrl", GameConfig.floatImageUrl);
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(imgUrl, mIcon);
            } else {
                mIcon.setImageResource(ResUtils.getResId("wy_iv_float_whale", "drawable"));
            }
            // The dot is placed on the side of the ball away from the screen edge, measured from
            // the ball's current position. It is only repositioned when it is INVISIBLE, so a dot
            // that is already shown is not moved again.
            if (mIsLocatedOnLeft) {
                if (rightRedView.getVisibility() == INVISIBLE) {
                    if (ScreenUtil.dp2px(GameConfig.redDotOffsetX) != 0) {
                    }
                    float x = mLinearLy.getX();
                    float y = mLinearLy.getY();
                    rightRedView.setX(x + mLinearLy.getWidth() - ScreenUtil.dp2px(GameConfig.redDotOffsetX));
                    rightRedView.setY(y - rightRedView.getHeight() + ScreenUtil.dp2px(GameConfig.redDotOffsetY));

                    rightRedView.setVisibility(VISIBLE);
                }
            } else {
                if (leftRedView.getVisibility() == INVISIBLE) {
                    float x = mLinearLy.getX();
                    float y = mLinearLy.getY();
                    leftRedView.setX(x - (leftRedView.getWidth()) + ScreenUtil.dp2px(GameConfig.redDotOffsetX));
                    leftRedView.setY(y - leftRedView.getHeight() + ScreenUtil.dp2px(GameConfig.redDotOffsetY));

                    leftRedView.setVisibility(VISIBLE);
                }
            }
        } else if (red_dot.equals("hide")) {//隐藏新消息红点
            isReceiveNotification = false;

            schedulerHideTimer();
            if (mIsLocatedOnLeft) {
                if (rightRedView.getVisibility() == VISIBLE) {
                    rightRedView.setVisibility(INVISIBLE);
                }
            } else {
                if (leftRedView.getVisibility() == VISIBLE) {
                    leftRedView.setVisibility(INVISIBLE);
                }
            }
        }

    }
}
