package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives the login screens as a user would: finds the shown views of the topmost windows by id
 * name, clicks and types, and reads the game's login callback (uid) from results.
 */
public abstract class LoginTestBase extends SdkTestBase {

    /** The saved accounts, oldest login first. */
    protected static List<AccountInfo> savedAccounts() {
        // A new model each call, so every call reads the stored accounts as they are now.
        return new FirstLoginModel().getAccounts();
    }

    /** GameConfig's account and token as the game's login success callback saw them. */
    protected String sessionAtCallback;

    /** WyGame.login; its callback writes "login success: UID" or "login fail: MSG" to results. */
    protected void login() throws Exception {
        WyGame.login(activity, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                // The session is read inside the callback, so tests can check it was already
                // stored when the game was told.
                sessionAtCallback = GameConfig.account + " " + GameConfig.token;
                results.add("login success: " + info.getUid());
            }

            @Override
            public void onFail(String msg) {
                results.add("login fail: " + msg);
            }
        });
        // Lets the login dialog show before a test looks for its views.
        idle(500);
    }

    /** The uid of a login result, after checking the SDK took the user as logged in. */
    protected String loggedIn() throws Exception {
        String result = awaitResult();
        assertTrue(String.valueOf(result), result != null && result.startsWith("login success: "));
        String uid = result.substring("login success: ".length());
        assertEquals(uid, GameConfig.uid);
        // a role report goes out only for a logged-in user
        final int before = server.received("role").size();
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        WyGame.commitRoleInfo(role);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("role").size() > before;
            }
        });
        // Exactly one new report: a second one would mean the role was sent twice.
        assertEquals(before + 1, server.received("role").size());
        return uid;
    }

    /** The shown view with this id name, topmost window first, or null. */
    protected static View view(String id) {
        int resId = ResUtils.getResId(id, "id");
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Roots are searched from the last one, the topmost window. A dialog's view therefore wins
        // over a view of the same id lower down.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), resId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        // A view that is not VISIBLE hides its whole subtree, even children that are themselves
        // VISIBLE.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the view: the click goes to it or, as a touch would, to its nearest clickable parent. */
    protected static void click(String id) throws Exception {
        View v = view(id);
        assertNotNull(id + " is not shown", v);
        click(v);
    }

    protected static void click(View v) throws Exception {
        // Walks up to the nearest clickable parent. It stops at the root when none is clickable,
        // and that root then gets the click.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the work the click posts a chance to run before the next step.
        idle(300);
    }

    /** The shown text view with this id name and text, topmost window first, or null. */
    protected static TextView withText(String id, String text) {
        int resId = ResUtils.getResId(id, "id");
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> all = new ArrayList<>();
            findAll(roots.get(i), resId, all);
            for (View v : all) {
                // Every shown view with this id must be a TextView, or the cast throws.
                if (text.equals(((TextView) v).getText().toString())) {
                    return (TextView) v;
                }
            }
        }
        return null;
    }

    private static void findAll(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    protected static void type(String id, String text) {
        View v = view(id);
        assertNotNull(id + " is not shown", v);
        ((EditText) v).setText(text);
    }

    protected static String text(String id) {
        View v = view(id);
        assertNotNull(id + " is not shown", v);
        return ((TextView) v).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text (the answer of a server call) and checks it came. */
    protected static void awaitToast(final String expected) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(toast());
            }
        });
        // The assert reports the last toast seen when the wait ended without the expected one.
        assertEquals(expected, toast());
    }

    /** Waits until the view with this id name is shown. */
    protected static void awaitView(final String id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(id) != null;
            }
        });
        assertNotNull(id + " is not shown", view(id));
    }

    /** Types the phone, asks for a code and types the code the server sent to that phone. */
    protected void enterPhoneAndCode(final String phone) throws Exception {
        type("phone_num_et", phone);
        click("get_verification_code_btn");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server holds a code only after it has received the code request for this
                // phone.
                return server.smsCodeFor(phone) != null;
            }
        });
        type("verification_code_et", server.smsCodeFor(phone));
    }
}
