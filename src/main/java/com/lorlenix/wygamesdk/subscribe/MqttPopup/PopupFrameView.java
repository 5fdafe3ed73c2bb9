/*
 * Holds one process-wide instance that creates popup dialog frames, tracks them in a list with a
 * counter, and closes them on the main thread. add builds a new PopupDialogFrame, asks it to show
 * itself with the given size, URL and flags, makes it the current frame and appends it to the
 * list. attach records the FrameLayout container, using an activity's content view when given an
 * activity. remove posts main-thread work that hides either the newest popup or every tracked one;
 * once the list is empty, it instead removes the current frame from the container, clears it and
 * notifies CommonSdk.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;

import java.util.ArrayList;
import java.util.List;

public class PopupFrameView {
    /**
     * volatile makes the double-checked locking in get() publish a fully built instance to other
     * threads.
     */
    private static volatile PopupFrameView mInstance;
    /**
     * Most recently added frame; remove does nothing while this is null.
     */
    private PopupDialogFrame frameLy;
    private FrameLayout mContainer;
    /**
     * add raises this with the list size, so popupCount - 1 indexes the newest entry.
     */
    private int popupCount = 0;
    private List<PopupDialogFrame> popupFrameLyList = new ArrayList<>();

    private PopupFrameView() {

    }

    private void addViewToWindow(PopupDialogFrame frameLy) {
        if (mContainer != null) {
            mContainer.addView(frameLy.getView());
        }
    }

    private void ensureMiniPlayer(int width, int height, String url, boolean isClickOutsideView, boolean isTranslucent, boolean isShowCloseBtn, String landscape, boolean closeDocker, IResult<String> result) {
        // Locks the single instance so concurrent add calls each create, count and append their
        // own frame. Earlier frames stay in the list when frameLy is replaced.
        synchronized (this) {
            if (this.frameLy != null) {
            }
            this.frameLy = new PopupDialogFrame();
            this.frameLy.showPopupDialog(null, width, height, url, isClickOutsideView, isTranslucent, isShowCloseBtn, landscape, closeDocker, "", result);
            popupCount++;
            popupFrameLyList.add(frameLy);
        }
    }
    public static PopupFrameView get() {
        if (mInstance == null) {
            synchronized (PopupFrameView.class) {
                if (mInstance == null) {
                    mInstance = new PopupFrameView();
                }
            }
        }
        return mInstance;
    }
    private FrameLayout getActivityRoot(Activity activity) {
        FrameLayout root = null;
        try {
            if (activity != null) {
               // android.R.id.content is the activity's content container; any exception from the
               // lookup or cast yields null.
               root = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            root = null;
        }
        return root;
    }
    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public PopupFrameView add(int width, int height, String url, boolean isClickOutsideView, boolean isTranslucent, boolean isShowCloseBtn, String landscape, boolean closeDocker) {
        ensureMiniPlayer(width, height, url, isClickOutsideView, isTranslucent, isShowCloseBtn, landscape, closeDocker, null);
        return this;
    }

    public PopupFrameView add(int width, int height, String url, boolean isClickOutsideView, boolean isTranslucent, boolean isShowCloseBtn, String landscape, boolean closeDocker, IResult<String> result) {
        ensureMiniPlayer(width, height, url, isClickOutsideView, isTranslucent, isShowCloseBtn, landscape, closeDocker, result);
        return this;
    }

    public PopupFrameView attach(Activity activity) {
        // A null activity or a failed lookup passes null on, which sets mContainer to null.
        attach(getActivityRoot(activity));
        return this;
    }
    public PopupFrameView attach(FrameLayout parent) {
        // The container is updated when there is no frame, the frame has no view, or the view has
        // no parent. If the view already has a different parent, it is detached from the old
        // container first. If the view already sits in parent, nothing changes.
        if (parent == null || frameLy == null) {
            this.mContainer = parent;
        }else {
            if (frameLy.getView() == null) {
                this.mContainer = parent;
            } else if (frameLy.getView().getParent() == null) {
                this.mContainer = parent;
            } else if (frameLy.getView().getParent() != parent) {
                if (this.mContainer != null && frameLy.getView() != null && frameLy.getView().getParent() != null) {
                    // The view is taken out of the previous container before switching, since an
                    // Android view can have only one parent.
                    this.mContainer.removeView(frameLy.getView());
                }
                this.mContainer = parent;
            }
        }
        return this;
    }
    public PopupFrameView remove(boolean isCloseAll) {
        // A main-looper Handler puts the view changes on the UI thread whatever thread calls
        // remove. The method returns before that work runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frameLy != null) {
                    if (popupFrameLyList.size() > 0) {
                        // Close-all needs more than one popup; with exactly one, the else branch
                        // closes it.
                        if (isCloseAll && popupFrameLyList.size() > 1) { //关闭所有，且有多个
                            for (int i = 0; i < popupFrameLyList.size(); i++) {
                                // Each pass works on index popupCount - 1, closes that popup
                                // when its view was attached, and lowers the count. The list is
                                // cleared only after the loop.
                                if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(popupCount - 1).getView()) && mContainer != null) {
                                    popupFrameLyList.get(popupCount - 1).onRemove();
                                    popupFrameLyList.get(popupCount - 1).getView().setVisibility(View.GONE);
                                }
                                popupCount--;
                            }
                            popupFrameLyList.clear();
                        } else { //关闭最后一个Popupview
                            // Only when the view is attached and a container is set does the popup
                            // leave the list and the count drop; otherwise this call changes
                            // nothing.
                            if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(popupCount - 1).getView()) && mContainer != null) {
                                popupFrameLyList.get(popupCount - 1).onRemove();
                                popupFrameLyList.get(popupCount - 1).getView().setVisibility(View.GONE);
                                popupFrameLyList.remove(popupCount - 1);
                                popupCount--;
                            }
                        }
                    }else { //列表已清空时
                        // Reached once the list has been emptied. The current frame is torn down
                        // and cleared, so later remove calls do nothing until add runs again.
                        frameLy.onRemove();
                        if (mContainer != null) {
                            mContainer.removeView(frameLy.getView());
                        }
                        frameLy = null;
                        CommonSdk.removePopupView(false);
                    }
                }
            }
        });
        return this;
    }

    public PopupFrameView setVisibility() {
        if (frameLy != null) {
            // Hides only the current frame's view; it stays in the list and in the container.
            frameLy.getView().setVisibility(View.GONE);
        }
        return this;
    }
}
