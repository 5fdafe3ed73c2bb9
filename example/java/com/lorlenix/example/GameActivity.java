package com.lorlenix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The host game of the example: what a game does with the SDK. It inits in onCreate, logs in once
 * init succeeds, forwards its lifecycle, and calls pay, role report and exit.
 */
public class GameActivity extends Activity {

    public static final String APP_ID = "10086";
    public static final String CLIENT_KEY = "example-client-key";

    /** The SDK's callbacks, in the order they came. */
    public static final List<String> events = new ArrayList<>();

    /**
     * Null until login succeeds; pay and reportRole then send an empty uid.
     */
    public LoginInfo loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView scene = new TextView(this);
        scene.setText("Example game");
        scene.setTextSize(24);
        setContentView(scene, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The lifecycle forward comes before init. Login starts only from init's success callback,
        // so it never runs before init has answered.
        WyGame.onCreate(this);
        WyGame.init(APP_ID, CLIENT_KEY, this, new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                event("init success: " + result);
                login();
            }

            @Override
            public void onFail(String msg) {
                event("init fail: " + msg);
            }
        });
    }

    public void login() {
        WyGame.login(this, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                loginInfo = result;
                event("login success: uid " + result.getUid());
            }

            @Override
            public void onFail(String msg) {
                event("login fail: " + msg);
            }
        });
    }

    public void pay(String billNo, String amount) {
        // Item, role and server are fixed; only the bill number and the amount string come from
        // the caller. extraInfo stays null.
        PaymentInfo payment = new PaymentInfo();
        payment.setCpBillNo(billNo);
        payment.setOrderAmount(amount);
        payment.setUid(loginInfo == null ? "" : loginInfo.getUid());
        payment.setSubject("60 gems");
        payment.setSubjectId("gems60");
        payment.setRoleId("r1");
        payment.setRoleName("Hero");
        payment.setRoleLevel("1");
        payment.setServerId("s1");
        WyGame.pay(this, payment, new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                event("pay success: " + result);
            }

            @Override
            public void onFail(String msg) {
                event("pay fail: " + msg);
            }
        });
    }

    public void reportRole() {
        RoleInfo role = new RoleInfo();
        role.setUid(loginInfo == null ? "" : loginInfo.getUid());
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLev("1");
        role.setGameServerId("s1");
        WyGame.commitRoleInfo(role);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity by itself; what
        // happens is up to WyGame.exit.
        WyGame.exit(this, new OnExitListener() {
            @Override
            public void onExit() {
                event("exit");
            }
        });
    }

    @Override
    protected void onStart() {
        // Each lifecycle forward runs after super, so the SDK sees the activity already in that
        // state.
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WyGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WyGame.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The list is static and never cleared, so a second run in the same process still sees earlier
     * events.
     */
    private static void event(String event) {
        Log.i("GameActivity", event);
        System.out.println("[game] " + event);
        events.add(event);
    }
}
