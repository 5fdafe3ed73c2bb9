package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The user centre the ball opens; page commands are sent as URLs through the WebViewClient the
 * centre sets.
 */
public class SidebarTest extends BallTestBase {

    @Test
    public void ballClickOpensTheUserCentreAndItsPageCanSwitchAccount() throws Exception {
        initAndLogin();
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                // The logout is put in results so its order against other callbacks can be
                // checked.
                results.add("logout");
            }
        });

        clickBall();
        idle(200);
        FloatBallSidebarFrameLayout centre = FloatBallSidebarFrameLayout.get();
        assertTrue(centre.isAdded());
        // The ball is gone while the centre is open.
        assertEquals(View.GONE, FloatingView.get().getView().getVisibility());
        // In portrait the centre asks for landscape=2; the landscape test expects 1.
        assertEquals(server.baseUrl() + "user_center?token=" + GameConfig.token + "&landscape=2",
                shadowOf(centreWebView()).getLastLoadedUrl());

        // commands the code does not know are swallowed; web links load in the page
        assertTrue(send("wysdk://no_such_command"));
        // false leaves the link for the WebView to load itself.
        assertFalse(send("https://example.com/help"));
        assertTrue(centre.isAdded());

        // The command text comes from the SDK's strings, so the test follows any change to it.
        assertTrue(send(string("switch_account_url")));
        idle(100);
        // The switch-account confirm is the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming logs out, closes the centre and asks for a new login.
        confirm.findViewById(ResUtils.getResId("wy_common_dialog_sure", "id")).performClick();
        idle(200);
        assertEquals("logout", results.remove(0));
        assertFalse(centre.isAdded());
        // and the login page comes for the next account
        assertNotNull(activity.getFragmentManager().findFragmentByTag("1"));
        // Closes the login page the way a failed login does.
        CommonSdk.onLoginViewResult(false, null, "");
    }

    @Test
    public void closeHideBallAndErrorReloadControls() throws Exception {
        initAndLogin();
        clickBall();
        idle(200);
        View root = FloatBallSidebarFrameLayout.get().getView();

        // close: the centre goes and the ball is back
        root.findViewById(ResUtils.getResId("float_ball_close_iv", "id")).performClick();
        idle(200);
        assertFalse(FloatBallSidebarFrameLayout.get().isAdded());
        assertEquals(View.VISIBLE, FloatingView.get().getView().getVisibility());

        // a second click within click_again_delay_duration is dropped
        clickBall();
        idle(200);
        // The second click was inside the delay, so no centre opened.
        assertFalse(FloatBallSidebarFrameLayout.get().isAdded());

        // a page that fails shows the error image; a tap on it loads the centre again
        idle(ResUtils.getInteger(ResUtils.getResId("click_again_delay_duration", "integer")));
        clickBall();
        idle(200);
        root = FloatBallSidebarFrameLayout.get().getView();
        String centreUrl = shadowOf(centreWebView()).getLastLoadedUrl();
        // The page goes URL-encoded in the url query, e.g. ":" becomes "%3A" and "/" becomes
        // "%2F".
        send(string("wy_click_open_center") + "?url=" + URLEncoder.encode(server.baseUrl() + "gone", "UTF-8"));
        assertEquals(server.baseUrl() + "gone", shadowOf(centreWebView()).getLastLoadedUrl());
        WebViewClient client = shadowOf(centreWebView()).getWebViewClient();
        // A host-lookup error is reported straight to the client, as the WebView would.
        client.onReceivedError(centreWebView(), mainFrameRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "not found";
            }
        });
        // The page finishing after the error is what brings up the error image.
        client.onPageFinished(centreWebView(), server.baseUrl() + "gone");
        View error = root.findViewById(ResUtils.getResId("float_ball_error_Iv", "id"));
        assertEquals(View.VISIBLE, error.getVisibility());
        // The reload that follows loads without error, so the error image can go.
        shadowOf(centreWebView()).performSuccessfulPageLoadClientCallbacks();
        error.performClick();
        idle(100);
        // The tap reloads the centre's own url, taken before the page switch, not the failed page.
        assertEquals(centreUrl, shadowOf(centreWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // hide ball: cancel keeps everything, confirm closes the centre and hides the ball
        root.findViewById(ResUtils.getResId("float_ball_display_iv", "id")).performClick();
        idle(100);
        // Cancel leaves the centre open and the ball as it was.
        ShadowDialog.getLatestDialog().findViewById(ResUtils.getResId("wy_common_dialog_cancel", "id")).performClick();
        idle(100);
        assertTrue(FloatBallSidebarFrameLayout.get().isAdded());
        root.findViewById(ResUtils.getResId("float_ball_display_iv", "id")).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(ResUtils.getResId("wy_common_dialog_sure", "id")).performClick();
        idle(200);
        assertFalse(FloatBallSidebarFrameLayout.get().isAdded());
        assertEquals(View.GONE, FloatingView.get().getView().getVisibility());
        // Hiding the ball never finishes the game's activity.
        assertFalse(activity.isFinishing());
        // and it stays hidden when the game comes back
        WyGame.onResume(activity);
        // A hide confirmed in the centre outlasts the game's onResume.
        assertEquals(View.GONE, FloatingView.get().getView().getVisibility());
    }

    @Test
    public void centreCommandsOpenRefreshAndCloseTheCentre() throws Exception {
        initAndLogin();
        clickBall();
        idle(200);
        FloatBallSidebarFrameLayout first = FloatBallSidebarFrameLayout.get();

        // open_center with a page only refreshes the open centre
        send(string("wy_click_open_center") + "?url=" + URLEncoder.encode(server.baseUrl() + "gift?id=7", "UTF-8"));
        idle(100);
        // Same instance: only its page changed.
        assertSame(first, FloatBallSidebarFrameLayout.get());
        assertEquals(server.baseUrl() + "gift?id=7", shadowOf(centreWebView()).getLastLoadedUrl());

        // without a page it opens a fresh centre in place of this one
        send(string("wy_click_open_center"));
        idle(200);
        assertFalse(first.isAdded());
        // A new centre instance replaces the old.
        assertNotSame(first, FloatBallSidebarFrameLayout.get());
        assertTrue(FloatBallSidebarFrameLayout.get().isAdded());
        assertEquals(server.baseUrl() + "user_center?token=" + GameConfig.token + "&landscape=2",
                shadowOf(centreWebView()).getLastLoadedUrl());

        send(string("wy_click_close_center"));
        idle(200);
        assertFalse(FloatBallSidebarFrameLayout.get().isAdded());
        // Closing the centre brings the ball back.
        assertEquals(View.VISIBLE, FloatingView.get().getView().getVisibility());

        // the shake-tip close hides the centre and the ball; the next open replaces the hidden centre
        idle(ResUtils.getInteger(ResUtils.getResId("click_again_delay_duration", "integer")));
        clickBall();
        idle(200);
        FloatBallSidebarFrameLayout hidden = FloatBallSidebarFrameLayout.get();
        hidden.getView().findViewById(ResUtils.getResId("ly_shark_show_close_iv", "id")).performClick();
        // The drawer is hidden but the centre stays added until the next open.
        assertEquals(View.GONE, hidden.getView().findViewById(ResUtils.getResId("drawer_layout", "id")).getVisibility());
        assertEquals(View.GONE, FloatingView.get().getView().getVisibility());
        FloatingMagnetView.initFloatBallSidebar("");
        idle(200);
        // The next open replaces the hidden centre instead of reusing it.
        assertFalse(hidden.isAdded());
        assertTrue(FloatBallSidebarFrameLayout.get().isAdded());
    }

    @Test
    public void pageCommandsForPhoneBrowserClipboardWeChatShareAndBack() throws Exception {
        initAndLogin();
        clickBall();
        idle(200);

        // The number follows the command text directly.
        send(string("call_phone_url") + "4000000000");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only a dial intent starts; no call is placed.
        assertEquals("tel:4000000000", dial.getDataString());

        // The address goes URL-encoded; the intent carries it decoded, space and all.
        send(string("open_other_url") + URLEncoder.encode("https://example.com/a b", "UTF-8"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a b", view.getDataString());

        send(string("wy_copy_text") + URLEncoder.encode("GIFT 2024", "UTF-8"));
        idle(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text arrives decoded.
        assertEquals("GIFT 2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("wy_copy_success"), ShadowToast.getTextOfLatestToast());

        // WeChat login: the app id comes encoded; WeChat is not installed here
        String appId = Base64.encodeToString(GzipCodec.gzipCompress("wx0123456789"), Base64.NO_WRAP);
        send(string("app_wx_login") + appId);
        idle(100);
        // The decoded id is stored even though WeChat turns out not to be installed.
        assertEquals("wx0123456789", GameConfig.wxAppId);
        assertEquals(string("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());
        // an id that does not decode is refused
        send(string("app_wx_login") + "not-an-id");
        idle(100);
        // An id that fails to decode gets the parameter-error toast.
        assertEquals(string("wy_wx_login_parameter_error"), ShadowToast.getTextOfLatestToast());
        send(string("app_wx_share") + "?url=" + URLEncoder.encode("https://example.com/invite", "UTF-8"));
        idle(100);
        // Sharing fails the same way without WeChat.
        assertEquals(string("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());

        send(string("app_back"));
        idle(200);
        assertFalse(FloatBallSidebarFrameLayout.get().isAdded());
        // app_back closes the centre and brings the ball back.
        assertEquals(View.VISIBLE, FloatingView.get().getView().getVisibility());
    }

    @Test
    public void accountCommandsOpenTheLoginPages() throws Exception {
        initAndLogin();
        clickBall();
        idle(200);
        View drawer = FloatBallSidebarFrameLayout.get().getView().findViewById(ResUtils.getResId("drawer_layout", "id"));

        send(string("bind_phone_url"));
        idle(200);
        // The drawer is hidden while the bind-phone login page, tag "3", is up.
        assertEquals(View.GONE, drawer.getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("3"));
        // Closes the login page the way a failed login does.
        CommonSdk.onLoginViewResult(false, null, "");
        idle(200);
        // the ball is back; a click on it opens a fresh centre in place of the hidden one
        assertEquals(View.VISIBLE, FloatingView.get().getView().getVisibility());
        FloatBallSidebarFrameLayout hidden = FloatBallSidebarFrameLayout.get();
        // Waits out click_again_delay_duration so the click counts.
        idle(ResUtils.getInteger(ResUtils.getResId("click_again_delay_duration", "integer")));
        clickBall();
        idle(200);
        assertFalse(hidden.isAdded());
        assertTrue(FloatBallSidebarFrameLayout.get().isAdded());

        send(string("wy_click_open_real_name") + "?force=1");
        idle(200);
        // force=1 in the query sets realNameForce to "1"; the real-name page has tag "4".
        assertEquals("1", GameConfig.realNameForce);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("4"));
        CommonSdk.onLoginViewResult(false, null, "");
        idle(200);

        // re-login: no confirm; the centre goes, the game hears of the logout, the login page comes
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                results.add("logout");
            }
        });
        // Unlike switch account, re_login shows no confirm.
        send(string("re_login_url"));
        idle(200);
        assertEquals("logout", results.remove(0));
        assertFalse(FloatBallSidebarFrameLayout.get().isAdded());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("1"));
        CommonSdk.onLoginViewResult(false, null, "");
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeCentreIsAPanelOfTheConfiguredWidth() throws Exception {
        initAndLogin();
        clickBall();
        idle(200);
        View panel = FloatBallSidebarFrameLayout.get().getView().findViewById(ResUtils.getResId("wy_float_web_view_ly", "id"));
        // The panel is 420 dp wide, converted by ScreenUtil.dp2px.
        assertEquals(ScreenUtil.dp2px(420), panel.getLayoutParams().width);
        // In landscape the centre asks for landscape=1.
        assertEquals(server.baseUrl() + "user_center?token=" + GameConfig.token + "&landscape=1",
                shadowOf(centreWebView()).getLastLoadedUrl());
    }

    /** The page's command, as the page sends it through the WebViewClient the centre sets. */
    private static boolean send(String url) {
        WebView web = centreWebView();
        // true means the SDK took the command; false leaves the URL for the WebView.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static WebResourceRequest mainFrameRequest() {
        // A GET for the main frame without redirect or gesture, so the failure counts as the
        // page's own.
        return new WebResourceRequest() {
            public android.net.Uri getUrl() {
                return android.net.Uri.parse("http://127.0.0.1/gone");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
