package com.lorlenix.wygamesdk.pay;

import com.lorlenix.example.ExampleLauncher;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResUtils;

import android.view.View;

import org.junit.Test;

public class PayProbeTest extends SdkTestBase {
    @Test
    public void guest() throws Exception {
        init();
        WyGame.login(activity, this.<LoginInfo>record("login"));
        idle(1500);
        View root = LoginViewDialogFrame.getInstance().getDialog().getWindow().getDecorView();
        root.findViewById(ResUtils.getResId("visitor_login_ll", "id")).performClick();
        idle(3000);
        ExampleLauncher.saveScreen("pay-probe-guest");
        System.out.println("PROBE results " + results);
    }
}
