package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.download.DownloadService;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Web popups opened from SDK command URIs and driven through the commands their page sends.
 */
public class PopupTest extends SdkTestBase {

    @Before
    public void initGame() throws Exception {
        // popups are process-wide: drop what an earlier test left
        CommonSdk.removePopupView(true);
        // The user-centre test opens the sidebar, so it is removed here too and each test starts
        // without it.
        FloatingMagnetView.removeFloatBallSidebar();
        // Lets the removals run on the looper before init, so the new game sees no leftover
        // windows.
        idle(100);
        init();
        WyGame.onResume(activity);
    }

    @Test
    public void popupFromUriHasItsSizeCloseButtonAndShadeCloseAndItsPageCanCloseIt() throws Exception {
        // without a page nothing opens
        CommonSdk.openPopupFromUri(string("wy_click_popup_web_view") + "?width=200&height=300");
        idle(200);
        // The URI carries only a size and no url, so no popup is added.
        assertTrue(popups().isEmpty());

        open("notice", "&width=200&height=300&close_button=1&shade_close=1&is_alpha=1");
        PopupDialogFrame popup = popups().get(0);
        View frame = find(popup, "wy_mqtt_web_ly");
        assertEquals(ScreenUtil.dp2px(200), frame.getLayoutParams().width);
        assertEquals(ScreenUtil.dp2px(300), frame.getLayoutParams().height);
        assertEquals(View.VISIBLE, find(popup, "wy_mqtt_web_close").getVisibility());
        // is_alpha=1 leaves the web view background fully transparent.
        assertEquals(0, find(popup, "wy_mqtt_web_wv").getBackground().getAlpha());
        assertEquals(server.baseUrl() + "notice", shadowOf(webView(popup)).getLastLoadedUrl());

        // commands it does not know are swallowed, web links load in the page
        assertTrue(send(popup, "wysdk://no_such_command"));
        assertFalse(send(popup, "https://example.com/more"));
        assertTrue(popup.isAdded());

        // app_close is handled by the popup and removes it.
        send(popup, string("app_close"));
        idle(200);
        assertFalse(popup.isAdded());

        // shade close: a tap outside the page closes it
        open("notice2", "&shade_close=1");
        popup = popups().get(0);
        // Without close_button=1 the close button is hidden, even when shade_close is set.
        assertEquals(View.GONE, find(popup, "wy_mqtt_web_close").getVisibility());
        find(popup, "wy_mqtt_web_outside_view").performClick();
        idle(200);
        assertFalse(popup.isAdded());

        // without shade close a tap outside is ignored; the close button is gone too
        open("notice3", "");
        popup = popups().get(0);
        find(popup, "wy_mqtt_web_outside_view").performClick();
        idle(200);
        assertTrue(popup.isAdded());
        // action=close with no url closes the popup on screen without opening another.
        CommonSdk.openPopupFromUri(string("wy_click_popup_web_view") + "?action=close");
        idle(200);
        assertFalse(popup.isAdded());
    }

    @Test
    public void closeButtonClosesTheNewestAndAppCloseClosesAll() throws Exception {
        open("first", "&close_button=1");
        open("second", "&close_button=1");
        assertEquals(2, popups().size());
        // popups() follows the fragment manager's order, so index 1 is the newer popup.
        PopupDialogFrame second = popups().get(1);

        // The close button removes only its own popup and leaves "first" open.
        find(second, "wy_mqtt_web_close").performClick();
        idle(200);
        assertFalse(second.isAdded());
        assertEquals(1, popups().size());

        open("third", "");
        assertEquals(2, popups().size());
        // app_back from the newest popup closes both remaining popups, not only the one that sent
        // it.
        send(popups().get(1), string("app_back"));
        idle(200);
        assertTrue(popups().isEmpty());

        // after close-all the next popup opens and closes as usual
        open("fourth", "&close_button=1");
        find(popups().get(0), "wy_mqtt_web_close").performClick();
        idle(200);
        assertTrue(popups().isEmpty());
    }

    @Test
    public void closeAllRightAfterAnOpenKeepsLaterPopupsClosable() throws Exception {
        open("first", "");
        open("second", "");
        // the page opens a popup and closes all before the new one is on screen
        CommonSdk.openPopupFromUri(string("wy_click_popup_web_view") + "?url="
                + URLEncoder.encode(server.baseUrl() + "third", "UTF-8"));
        // There is no idle between the open and the close-all, so the third popup is still pending
        // when every popup is closed.
        send(popups().get(1), string("app_close"));
        idle(200);

        open("fourth", "&close_button=1");
        // A popup from before the close-all may still be listed, so the newest is taken from the
        // end.
        PopupDialogFrame fourth = popups().get(popups().size() - 1);
        find(fourth, "wy_mqtt_web_close").performClick();
        idle(200);
        assertFalse(fourth.isAdded());
    }

    @Test
    public void payPopupReportsTheResultAfterThePaymentClientCoveredTheGame() throws Exception {
        CommonSdk.showPayPopup(activity, 0, 0, server.baseUrl() + "cashier", false, false, true, "0", "h5",
                this.<String>record("pay"));
        idle(200);
        PopupDialogFrame popup = popups().get(0);
        // the page starts the payment client, which covers the game until the user comes back
        send(popup, "alipays://platformapi/startapp?appId=20000067");
        controller.pause().stop();
        idle(100);
        controller.restart().resume();
        idle(100);
        send(popup, string("wy_click_pay_continue"));
        // The result reaches the callback recorded under "pay" before the popup itself goes away.
        assertEquals("pay success: ", awaitResult());
        // the waiting dialog closes the popup after its delay
        Thread.sleep(ResUtils.getInteger(ResUtils.getResId("wy_delayed_pay_duration", "integer")) + 500);
        idle(200);
        assertFalse(popup.isAdded());
    }

    @Test
    public void pageOpensAnotherPopupTheUserCentreAndDownloads() throws Exception {
        open("notice", "");
        PopupDialogFrame popup = popups().get(0);

        // A page may open a further popup on top of itself with the same command.
        send(popup, string("wy_click_popup_web_view") + "?url=" + URLEncoder.encode(server.baseUrl() + "more", "UTF-8"));
        idle(200);
        assertEquals(2, popups().size());
        assertEquals(server.baseUrl() + "more", shadowOf(webView(popups().get(1))).getLastLoadedUrl());
        send(popups().get(1), string("app_close"));
        idle(200);

        open("notice", "");
        popup = popups().get(0);
        // .apk links go to the download service, other links to the browser
        send(popup, string("open_other_url") + URLEncoder.encode("https://example.com/game.apk", "UTF-8"));
        // The .apk link starts DownloadService with the link as an extra and opens no activity.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://example.com/game.apk", download.getStringExtra(string("key_download_url")));
        send(popup, string("open_other_url") + URLEncoder.encode("https://example.com/news", "UTF-8"));
        assertEquals("https://example.com/news",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // open the user centre on a page and close this popup
        send(popup, string("wy_click_open_center") + "?action=close&url="
                + URLEncoder.encode(server.baseUrl() + "gift", "UTF-8"));
        idle(200);
        assertFalse(popup.isAdded());
        // action=close closes the calling popup, while the url opens in the user centre's web
        // view.
        assertTrue(FloatBallSidebarFrameLayout.get().isAdded());
        WebView centre = FloatBallSidebarFrameLayout.get().getView().findViewById(ResUtils.getResId("float_ball_wv", "id"));
        assertEquals(server.baseUrl() + "gift", shadowOf(centre).getLastLoadedUrl());
        // Removed here so the sidebar does not stay over later steps.
        FloatingMagnetView.removeFloatBallSidebar();
        idle(200);
    }

    @Test
    public void landscapePageOnAPortraitScreenIsTurned() throws Exception {
        open("wide", "&landscape=1&width=400&height=250");
        View frame = find(popups().get(0), "wy_mqtt_web_ly");
        // The turn is applied later than the open, so a longer idle comes before the rotation is
        // read.
        idle(1000);
        assertEquals(90f, frame.getRotation(), 0);
        // turned, it covers width x height of the screen, each kept within the screen
        assertEquals(Math.min(ScreenUtil.dp2px(250), ScreenUtil.getLongSide()), frame.getLayoutParams().width);
        assertEquals(Math.min(ScreenUtil.dp2px(400), ScreenUtil.getShortSide()), frame.getLayoutParams().height);
        CommonSdk.removePopupView(true);
        idle(200);

        // a portrait page is not turned
        open("tall", "&landscape=2");
        idle(1000);
        assertEquals(0f, find(popups().get(0), "wy_mqtt_web_ly").getRotation(), 0);
        CommonSdk.removePopupView(true);
        idle(200);
    }

    /**
     * The page url is encoded so its own query cannot mix with the popup's. The extra query is
     * appended raw and so must start with "&" or be empty.
     */
    private void open(String page, String query) throws Exception {
        CommonSdk.openPopupFromUri(string("wy_click_popup_web_view") + "?url="
                + URLEncoder.encode(server.baseUrl() + page, "UTF-8") + query);
        idle(200);
    }

    /**
     * Only popups still added count, so closed ones drop out of index-based checks.
     */
    private List<PopupDialogFrame> popups() {
        List<PopupDialogFrame> list = new ArrayList<>();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PopupDialogFrame && fragment.isAdded()) {
                list.add((PopupDialogFrame) fragment);
            }
        }
        return list;
    }

    private static View find(PopupDialogFrame popup, String id) {
        return popup.getView().findViewById(ResUtils.getResId(id, "id"));
    }

    private static WebView webView(PopupDialogFrame popup) {
        return (WebView) find(popup, "wy_mqtt_web_wv");
    }

    /** The page's command, as the page sends it through the WebViewClient the popup sets. */
    private static boolean send(PopupDialogFrame popup, String url) {
        // true means the popup handled the command itself; false means the web view loads the url.
        return shadowOf(webView(popup)).getWebViewClient().shouldOverrideUrlLoading(webView(popup), url);
    }
}
