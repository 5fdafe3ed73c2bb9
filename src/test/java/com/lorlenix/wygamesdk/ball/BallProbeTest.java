package com.lorlenix.wygamesdk.ball;

import android.view.View;
import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import org.junit.Test;

public class BallProbeTest extends SdkTestBase {
    @Test
    public void guest() throws Exception {
        init();
        WyGame.login(activity, this.<LoginInfo>record("login"));
        idle(1500);
        View root = LoginViewDialogFrame.getInstance().getDialog().getWindow().getDecorView();
        View v = root.findViewById(ResUtils.getResId("visitor_login_iv", "id"));
        v.performClick();
        System.out.println("PROBE result " + awaitResult());
        idle(7000);
        System.out.println("PROBE result2 " + results);
        System.out.println("PROBE ball " + FloatingView.get().getView() + " parent " + (FloatingView.get().getView() == null ? null : FloatingView.get().getView().getParent()));
        ExampleLauncher.saveScreen("ball-probe");
    }
}
