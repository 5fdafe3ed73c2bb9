package com.lorlenix.wygamesdk.login;

import android.view.View;
import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import org.junit.Test;
import android.view.WindowManagerGlobal;

public class ProbeTest extends SdkTestBase {
    @Test
    public void guest() throws Exception {
        init();
        WyGame.login(activity, this.<LoginInfo>record("login"));
        idle(1500);
        System.out.println("PROBE shown " + LoginViewDialogFrame.getInstance().isAdded());
        ExampleLauncher.saveScreen("login-first");
        View root = LoginViewDialogFrame.getInstance().getDialog().getWindow().getDecorView();
        View v = root.findViewById(ResUtils.getResId("visitor_login_iv", "id"));
        System.out.println("PROBE guest view " + v + " vis " + (v == null ? -1 : v.isShown()));
        v.performClick();
        idle(2000);
        ExampleLauncher.saveScreen("login-guest");
        System.out.println("PROBE result " + awaitResult());
        ExampleLauncher.saveScreen("login-after");
    }
}
