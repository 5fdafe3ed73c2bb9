package com.prilelor.xianxian;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

public class ProxyPluginProbeTest extends SdkTestBase {

    @Test
    public void probe() throws Exception {
        JyslSDK.getInstance().setActivity(activity);
        JyslSDK.getInstance().setResultCallback(new JyslSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                results.add(code + " " + data);
            }
        });
        PlatformConfig.getInstance().setData("xappId", APP_ID);
        PlatformConfig.getInstance().setData("xappSecret", APP_SECRET);
        PlatformConfig.getInstance().setData("JYSL_BASE_URL", server.baseUrl());
        PlatformConfig.getInstance().setData("Game_Type", "app");
        ProxyPluginSDK.getInstance().initsdk();
        System.out.println("PROBE init: " + awaitResult());
        ProxyPluginSDK.getInstance().login();
        idle(2000);
        dump();
        click("visitor_login_iv");
        idle(1000);
        dump();
        idle(6000);
        dump();
        click("back_login");
        for (int i = 0; i < 3; i++) {
            String r = awaitResult();
            System.out.println("PROBE result: " + r);
            if (r == null) break;
        }
        System.out.println("PROBE login " + PrileLorConfig.getInstance().isLogin() + " " + PrileLorConfig.sUid + " " + PrileLorConfig.sToken);
        dump();
        com.obnetia.framework.bean.DcPayParam p = new com.obnetia.framework.bean.DcPayParam();
        p.setServerId("s1"); p.setProductId("gems60"); p.setProductName("60 gems"); p.setRoleId("r1");
        p.setRoleName("Hero"); p.setRoleLevel(3); p.setPrice(6);
        ProxyPluginSDK.getInstance().localpay(p);
        idle(3000);
        System.out.println("PROBE orderid " + p.getOrderID());
        dump();
        com.lorlenix.example.ExampleLauncher.saveScreen("probe-pay");
        click("wy_continue_pay_btn");
        idle(3000);
        dump();
        com.lorlenix.example.ExampleLauncher.saveScreen("probe-pay2");
        idle(15000);
        dump();
        com.lorlenix.example.ExampleLauncher.saveScreen("probe-pay3");
        System.out.println("PROBE results " + results);
        com.lorlenix.example.ExampleLauncher.saveScreen("probe");
    }

    private void dump() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            System.out.println("PROBE window " + root + " " + root.getVisibility());
            walk(root, "  ");
        }
    }

    private void walk(View v, String ind) {
        if (v.getId() > 0 && v.isShown()) {
            String name;
            try { name = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { name = "" + v.getId(); }
            String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
            System.out.println("PROBE " + ind + name + " " + v.getClass().getSimpleName() + text);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), ind + " ");
        }
    }

    private void click(String id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(ResUtils.getResId(id, "id"));
            if (v != null && v.isShown()) {
                System.out.println("PROBE click " + id + " -> " + v.performClick());
                return;
            }
        }
        System.out.println("PROBE no view " + id);
    }
}
