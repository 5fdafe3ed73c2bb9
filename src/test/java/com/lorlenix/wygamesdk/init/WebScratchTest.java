package com.lorlenix.wygamesdk.init;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.WindowManagerGlobal;
import java.util.List;

public class WebScratchTest extends SdkTestBase {

    @Test
    public void guestLogin() throws Exception {
        init();
        WyGame.login(activity, this.<LoginInfo>record("login"));
        idle(1000);
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        System.out.println("ROOTS " + roots);
        View guest = null;
        for (View r : roots) {
            View v = r.findViewById(ResUtils.getResId("visitor_login_iv", "id"));
            if (v != null) guest = v;
        }
        System.out.println("GUEST " + guest + " toast " + ShadowToast.getTextOfLatestToast());
        guest.performClick();
        System.out.println("RESULT " + awaitResult());
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
}
