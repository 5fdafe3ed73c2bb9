/*
 * A NestedScrollView that lets its first child be pulled past the top or bottom edge, springs it
 * back when the finger lifts, and reports the scroll offset to a listener. While the view sits at
 * an edge, onTouchEvent shifts the child by half the finger's travel and saves the child's
 * original bounds in normal. ACTION_UP restores those bounds with a short animation. After each
 * release, a handler polls getScrollY so the listener keeps getting offsets while a fling is still
 * moving.
 */
package com.lorlenix.wygamesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class MyNestedScrollView extends NestedScrollView {

    /**
     * 滚动的回调接口
     */
    public interface OnScrollListener {
        /**
         * 回调方法， 返回滑动的Y方向距离
         *
         * @param scrollY
         */
        void onScroll(int scrollY);
    }

    private View innerView;
    /**
     * Y of the previous move event. 0 means there is none yet, so the first move after a release
     * is only recorded, not applied.
     */
    private float mLastY;
    private int lastScrollY;
    /**
     * Child bounds from before the drag shift began. Empty means the child is not displaced.
     */
    private Rect normal = new Rect();

    private OnScrollListener onScrollListener;

    public MyNestedScrollView(Context context) {
        super(context, null);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据 XML 生成视图工作完成.该函数在生成视图的最后调用，在所有子视图添加完之后. 即使子类覆盖了 onFinishInflate
     * 方法，也应该调用父类的方法，使该方法得以执行.
     */
    @Override
    protected void onFinishInflate() {
        initView();
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //请求父view不拦截touch事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸事件
     *
     * @param ev
     * @return
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            // 手指放开动画
            case MotionEvent.ACTION_UP:
                // Starts the polling loop in handler 20 ms after release, so offsets from a fling
                // that continues after lift are still reported.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                if (!normal.isEmpty()) {
                    // 开启移动动画
                    planAnimation();
                    normal.setEmpty();
                    mLastY = 0;
                }
                break;
            // Y坐标变化事件
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Example: previous Y 300 and current Y 340 give a distance of -40, so the child
                // is laid out 20 px lower, half the finger travel.
                int distance = (int) (mLastY - y);
                if (isNeedTranslate() && mLastY != 0) {
                    if (normal.isEmpty()) {
                        // Saved only on the first shifted move, so later moves keep adding to the
                        // displacement and the release restores the pre-drag position.
                        normal.set(innerView.getLeft(), innerView.getTop(), innerView.getRight(), innerView.getBottom());
                    }
                    // 按一半速率偏移
                    innerView.layout(innerView.getLeft(), innerView.getTop() - distance / 2, innerView.getRight(), innerView.getBottom() - distance / 2);
                }
                mLastY = y;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void initView() {
        // 禁止滑动到顶部或底部会显示的那个圈
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (getChildAt(0) != null) {
            this.innerView = getChildAt(0);
        }
    }

    public boolean isNeedTranslate() {
        // Example: a 1200 px child in an 800 px view gives an offset of 400, so shifting is
        // allowed at scrollY 0 or 400. A child shorter than the view gives a negative offset,
        // leaving only scrollY 0.
        int offset = innerView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        // 是否需要开启动画
        return scrollY == 0 || scrollY == offset;
    }

    /**
     * 回弹动画
     */
    public void planAnimation() {
        TranslateAnimation trans = new TranslateAnimation(0, 0, innerView.getTop(), normal.top);
        trans.setDuration(200);
        innerView.startAnimation(trans);
        // The layout is reset at once to the saved bounds, so the final position does not depend
        // on the animation finishing.
        innerView.layout(normal.left, normal.top, normal.right, normal.bottom);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            // Reschedules itself every 5 ms while the offset keeps changing and stops after the
            // first poll that sees no change. Every poll, including the last, reports to the
            // listener if one is set.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };

    /**
     * 回调接口
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

}
