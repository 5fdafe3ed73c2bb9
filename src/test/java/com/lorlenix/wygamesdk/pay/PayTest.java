package com.lorlenix.wygamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.local.LocalPayFragment;
import com.lorlenix.wygamesdk.pay.web.CheckPayStatusFragment;
import com.lorlenix.wygamesdk.pay.web.WebPayFragment;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.JsInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;


/**
 * The pay jobs from WyGame.pay, WyGame.h5CoinPay and the pages' JsInterface.coinPay, through the
 * pay dialog's own screens, against the stand-in server (its orders stay unpaid unless markPaid).
 * Each signs in through the SDK's guest login first.
 */
public class PayTest extends SdkTestBase {

    // a 1x1 PNG
    private static final String LOGO = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Before
    public void setUpPay() throws Exception {
        // Only init runs here; each test signs in through login() when it needs to.
        init();
    }

    @Test
    public void refusesPaymentWhenLoggedOutOrPaying() throws Exception {
        WyGame.logout();
        // Clears toasts from init, so the next check reads only this refusal.
        ShadowToast.reset();
        WyGame.pay(activity, payment("cp-1"), this.<String>record("pay"));
        idle(500);
        assertEquals(string("please_login_first"), ShadowToast.getTextOfLatestToast());
        assertFalse(payDialogShown());

        login();
        // Setting the flag by hand makes the SDK see a payment already in progress.
        CommonSdk.paying = true;
        WyGame.pay(activity, payment("cp-1"), this.<String>record("pay"));
        idle(500);
        assertEquals(string("wy_paying_please_retry"), ShadowToast.getTextOfLatestToast());
        assertFalse(payDialogShown());
        assertTrue(results.isEmpty());
        // Neither refusal reaches the game's callback or creates an order.
        assertTrue(server.received("order").isEmpty());
    }

    @Test
    public void incompletePaymentFailsOnceWithoutAnOrder() throws Exception {
        login();
        // An empty bill number makes the payment incomplete.
        WyGame.pay(activity, payment(""), this.<String>record("pay"));
        assertEquals("pay fail: " + string("pay_fail"), awaitResult());
        // Idles long enough for a second report to arrive; the empty results below then show the
        // failure came once.
        idle(2000);
        assertEquals(string("fill_in_completely"), ShadowToast.getTextOfLatestToast());
        CommonDialog error = null;
        // The last shown CommonDialog that is still showing is the error dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonDialog && d.isShowing()) {
                error = (CommonDialog) d;
            }
        }
        assertNotNull(error);
        assertEquals(string("fill_in_completely"), text(error.getWindow().getDecorView(), "wy_common_dialog_msg"));
        assertTrue(results.isEmpty());
        assertTrue(server.received("order").isEmpty());
        assertFalse(payDialogShown());
    }

    @Test
    public void listsTheServerMethodsAndHandsAWalletPageToItsApp() throws Exception {
        // A note with a <b> part is split into three texts: "Pay now, ", "5%" and " back". The
        // second method has no note, so its note row is hidden.
        server.setPayMethods("[{\"name\":\"WeChat Pay\",\"type\":\"weixin_h5\",\"logo\":\"" + LOGO + "\","
                + "\"note\":\"Pay now, <b>5%</b> back\"},{\"name\":\"Alipay\",\"type\":\"alipay_h5\",\"popup\":\"0\"}]");
        View screen = openMethodList(payment("cp-2"));
        final ListView list = (ListView) find(screen, "wy_pay_list_view");
        assertEquals(2, list.getChildCount());
        View wechat = list.getChildAt(0);
        assertEquals("WeChat Pay", text(wechat, "wy_pay_info_type_title"));
        assertEquals("Pay now, ", text(wechat, "wy_pay_info_type_extend1"));
        assertEquals("5%", text(wechat, "wy_pay_info_type_extend2"));
        assertEquals(" back", text(wechat, "wy_pay_info_type_extend3"));
        assertTrue(find(wechat, "wy_pay_info_type_extend_ly").isShown());
        assertEquals("Alipay", text(list.getChildAt(1), "wy_pay_info_type_title"));
        assertFalse(find(list.getChildAt(1), "wy_pay_info_type_extend_ly").isShown());
        // The data-URI logo loads asynchronously, so the icon is awaited in real time.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) find(list.getChildAt(0), "wy_pay_left_icon")).getDrawable() != null;
            }
        }, 5000));

        // Row 1 is Alipay with popup "0". Its page hides the h5 bar and loads the type=alipay_h5
        // URL.
        payWith(screen, 1);
        WebPayFragment page = (WebPayFragment) awaitPage(WebPayFragment.class);
        assertTrue(server.received("order_extra").get(0).contains("alipay_h5"));
        assertFalse(find(page.getView(), "wy_h5_pay_ll").isShown());
        WebView web = (WebView) find(page.getView(), "pay_wv");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("type=alipay_h5"));
        String orderId = CommonSdk.orderId;
        assertFalse(orderId.isEmpty());
        // Paying stays false while only the page is shown; it turns true when the page hands off
        // to the wallet app.
        assertFalse(CommonSdk.paying);

        // the page hands the payment to the wallet app
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?id=1");
        assertTrue(CommonSdk.paying);
        Intent wallet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alipays", wallet.getData().getScheme());

        // back in the game: the check screen of the same order; the player says it was cancelled
        controller.pause();
        controller.resume();
        WyGame.onResume(activity);
        CheckPayStatusFragment check = (CheckPayStatusFragment) awaitPage(CheckPayStatusFragment.class);
        assertTrue(find(check.getView(), "already_cancel_pay_tv").isShown());
        find(check.getView(), "already_cancel_pay_tv").performClick();
        assertEquals("pay fail: " + string("already_cancel_pay"), awaitResult());
        idle(500);
        assertFalse(CommonSdk.paying);
        assertFalse(payDialogShown());
    }

    @Test
    public void otherH5PageShowsAndItsCloseChecksTheOrderPaid() throws Exception {
        View screen = openMethodList(payment("cp-3"));
        // Row 2 of the default method list opens a page with the h5 bar, loading type=bank_h5.
        payWith(screen, 2);
        WebPayFragment page = (WebPayFragment) awaitPage(WebPayFragment.class);
        assertTrue(find(page.getView(), "wy_h5_pay_ll").isShown());
        assertTrue(shadowOf((WebView) find(page.getView(), "pay_wv")).getLastLoadedUrl().contains("type=bank_h5"));
        assertTrue(CommonSdk.paying);
        String orderId = CommonSdk.orderId;

        find(page.getView(), "close_btn").performClick();
        CheckPayStatusFragment check = (CheckPayStatusFragment) awaitPage(CheckPayStatusFragment.class);
        // The order is marked paid only after the close, so the check finds it paid.
        assertTrue(server.markPaid(orderId));
        find(check.getView(), "already_complete_pay_tv").performClick();
        // The check polls on real-time timers, so awaitResult's idle time alone is not enough.
        assertEquals("pay success: " + string("pay_success"), awaitReal(10000));
        idle(2000);
        // After the success nothing else is reported.
        assertTrue(results.isEmpty());
        assertFalse(CommonSdk.paying);
        assertFalse(payDialogShown());
    }

    @Test
    public void outsidePayReturnsToTheCheckAndFailsWhileUnpaid() throws Exception {
        // Popup "1" on bank_app opens the order URL outside the game, and the pay dialog closes.
        server.setPayMethods("[{\"name\":\"Bank app\",\"type\":\"bank_app\",\"popup\":\"1\"}]");
        View screen = openMethodList(payment("cp-4"));
        payWith(screen, 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonSdk.paying;
            }
        }, 5000));
        String orderId = CommonSdk.orderId;
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("order_id=" + orderId));
        idle(500);
        assertFalse(payDialogShown());

        WyGame.onResume(activity);
        CheckPayStatusFragment check = (CheckPayStatusFragment) awaitPage(CheckPayStatusFragment.class);
        find(check.getView(), "already_complete_pay_tv").performClick();
        idle(100);
        // While polling, the answer buttons hide and the count-down shows.
        assertFalse(find(check.getView(), "wy_adk_pay_ly").isShown());
        assertTrue(find(check.getView(), "count_down_pb_ly").isShown());
        // With the order unpaid, polling gives up after six checks and reports one failure.
        assertEquals("pay fail: " + string("pay_fail"), awaitReal(20000));
        // six checks, however many an earlier order's polling took
        assertTrue(checksReach(6, 3000));
        assertFalse(CommonSdk.paying);
        assertFalse(payDialogShown());
    }

    @Test
    public void aLateAnswerToTheLastCheckReportsNothingMore() throws Exception {
        String orderId = payOutside("cp-8");
        WyGame.onResume(activity);
        CheckPayStatusFragment check = (CheckPayStatusFragment) awaitPage(CheckPayStatusFragment.class);
        find(check.getView(), "already_complete_pay_tv").performClick();
        // paid after the fifth check: the sixth check's answer comes after the give-up
        assertTrue(checksReach(5, 15000));
        // Marked paid once the fifth check has arrived, so only the sixth check could see it.
        assertTrue(server.markPaid(orderId));
        assertEquals("pay fail: " + string("pay_fail"), awaitReal(10000));
        assertTrue(checksReach(6, 3000));
        // Another second passes with nothing more, although the order is now paid.
        assertNull(awaitReal(1000));
    }

    @Test
    public void checksThatFailTogetherReportOneFailure() throws Exception {
        payOutside("cp-9");
        WyGame.onResume(activity);
        CheckPayStatusFragment check = (CheckPayStatusFragment) awaitPage(CheckPayStatusFragment.class);
        // the server is out of reach, and the game's thread is busy while three checks fall due
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:1/");
        find(check.getView(), "already_complete_pay_tv").performClick();
        // Sleeping blocks the main looper for 4.7 s, so several checks fall due together. They
        // fail together and must still give one report.
        Thread.sleep(4700);
        assertEquals("pay fail: " + string("pay_fail"), awaitReal(5000));
        // A second failure report would show up here.
        assertNull(awaitReal(1000));
        assertFalse(payDialogShown());
    }

    @Test
    public void orderExtraPopupWithoutAStyleShows() throws Exception {
        // This extra popup has no style object; it must still show.
        server.setPayMethods("[{\"name\":\"WeChat Pay\",\"type\":\"weixin_h5\",\"popup\":\"0\",\"extra_popup\":"
                + "{\"url\":\"" + server.baseUrl() + "notice\",\"is_alpha\":\"0\",\"close_button\":\"1\"}}]");
        View screen = openMethodList(payment("cp-10"));
        payWith(screen, 0);
        PopupDialogFrame popup = awaitPopup();
        WebView web = (WebView) find(popup.getView(), "wy_mqtt_web_wv");
        assertEquals(server.baseUrl() + "notice", shadowOf(web).getLastLoadedUrl());
        find(popup.getView(), "wy_mqtt_web_close").performClick();
        // Closing the popup moves on to the web pay page.
        awaitPage(WebPayFragment.class);
    }

    @Test
    public void orderExtraPopupContinuesToThePayPage() throws Exception {
        server.setPayMethods("[{\"name\":\"WeChat Pay\",\"type\":\"weixin_h5\",\"popup\":\"0\",\"extra_popup\":"
                + "{\"url\":\"" + server.baseUrl() + "notice\",\"is_alpha\":\"0\",\"close_button\":\"1\",\"shade_close\":\"0\","
                + "\"style\":{\"landscape\":\"0\",\"width\":\"300\",\"height\":\"200\"}}}]");
        View screen = openMethodList(payment("cp-5"));
        payWith(screen, 0);
        PopupDialogFrame popup = awaitPopup();
        WebView web = (WebView) find(popup.getView(), "wy_mqtt_web_wv");
        assertEquals(server.baseUrl() + "notice", shadowOf(web).getLastLoadedUrl());

        find(popup.getView(), "wy_mqtt_web_close").performClick();
        WebPayFragment page = (WebPayFragment) awaitPage(WebPayFragment.class);
        assertFalse(find(page.getView(), "wy_h5_pay_ll").isShown());
        // The popup goes away within 8 s. The pay dialog stays and nothing is reported yet.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup() == null;
            }
        }, 8000));
        assertTrue(payDialogShown());
        assertTrue(results.isEmpty());
    }

    @Test
    public void orderExtraPopupCancelFailsThePayment() throws Exception {
        server.setPayMethods("[{\"name\":\"WeChat Pay\",\"type\":\"weixin_h5\",\"popup\":\"0\",\"extra_popup\":"
                + "{\"url\":\"" + server.baseUrl() + "notice\",\"is_alpha\":\"1\",\"close_button\":\"0\","
                + "\"style\":{\"width\":\"300\",\"height\":\"200\"}}}]");
        View screen = openMethodList(payment("cp-6"));
        payWith(screen, 0);
        PopupDialogFrame popup = awaitPopup();
        WebView web = (WebView) find(popup.getView(), "wy_mqtt_web_wv");
        // Loading the cancel URL, taken from the app's strings, fails the payment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, string("wy_click_pay_cancel"));
        assertEquals("pay fail: " + string("pay_fail"), awaitResult());
        idle(500);
        assertNull(popup());
        assertFalse(payDialogShown());
    }

    @Test
    public void closingTheMethodListCancels() throws Exception {
        View screen = openMethodList(payment("cp-7"));
        find(screen, "close_pay_iv").performClick();
        assertEquals("pay fail: " + string("already_cancel_pay"), awaitResult());
        idle(500);
        assertFalse(payDialogShown());
        // Closing the list before choosing a method makes no order_extra request.
        assertTrue(server.received("order_extra").isEmpty());
    }

    @Test
    public void aSlowOrderCheckLeavesNoSpinnerTimerRunning() throws Exception {
        server.setPayMethods("[{\"name\":\"Bank app\",\"type\":\"bank_app\",\"popup\":\"0\"}]");
        View screen = openMethodList(payment("cp-11"));
        // Threads alive before the tap, so only Timer threads started by this payment are looked
        // at.
        final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // the server answers the order check only after the spinner's first tick
        synchronized (server) {
            // The lock is held across the tap and one more second, so the order check's answer
            // comes at least that late.
            payWith(screen, 0);
            Thread.sleep(1000);
        }
        idle(500);
        assertEquals("\u652f\u4ed8\u914d\u7f6e\u5f02\u5e38", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    // java.util.Timer names its threads "Timer-N". A new one still alive means a
                    // spinner timer was left running.
                    if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                        return false;
                    }
                }
                return true;
            }
        }, 2000));
    }

    @Test
    public void h5CoinPayRunsOnTheCoinEndpoints() throws Exception {
        server.setPayMethods("[{\"name\":\"Bank app\",\"type\":\"bank_app\",\"popup\":\"1\"}]");
        login();
        // An empty bill number is accepted on the coin path, and the method list still opens.
        WyGame.h5CoinPay(activity, payment(""), this.<String>record("coin"));
        View screen = awaitMethodList();
        payWith(screen, 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonSdk.paying;
            }
        }, 5000));
        assertTrue(server.markPaid(CommonSdk.orderId));

        WyGame.onResume(activity);
        CheckPayStatusFragment check = (CheckPayStatusFragment) awaitPage(CheckPayStatusFragment.class);
        find(check.getView(), "already_complete_pay_tv").performClick();
        assertEquals("coin success: " + string("pay_success"), awaitReal(10000));
        assertEquals(1, server.received("coin_order").size());
        assertEquals(1, server.received("coin_order_extra").size());
        assertFalse(server.received("coin_order_check").isEmpty());
        // The coin job uses only the coin endpoints, never the order ones.
        assertTrue(server.received("order").isEmpty());
        assertTrue(server.received("order_check").isEmpty());
    }

    @Test
    public void pageCoinPayOpensACoinOrderAndToastsItsEnd() throws Exception {
        login();
        // The page passes the order and a user whose id is the signed-in uid.
        new JsInterface(activity, new WebView(activity)).coinPay("{\"order\":{\"item\":\"60 coins\",\"item_id\":\"coin60\",\"amount\":\"6\"},"
                + "\"user\":{\"id\":\"" + GameConfig.uid + "\"}}");
        View screen = awaitMethodList();
        String order = server.received("coin_order").get(0);
        assertTrue(order.contains("\"item_id\":\"coin60\""));
        assertTrue(order.contains("\"amount\":\"6\""));

        find(screen, "close_pay_iv").performClick();
        idle(500);
        // A page's coin payment reports its end as a toast.
        assertEquals(string("pay_fail"), ShadowToast.getTextOfLatestToast());
        assertFalse(payDialogShown());
    }

    /**
     * Signs in through the SDK's own guest login (WyGame.login, then the guest button).
     */
    private void login() throws Exception {
        WyGame.login(activity, this.<LoginInfo>record("login"));
        idle(500);
        View guest = find(LoginViewDialogFrame.getInstance().getDialog().getWindow().getDecorView(), "visitor_login_iv");
        // Walks up to the clickable parent that takes the tap.
        while (!guest.isClickable()) {
            guest = (View) guest.getParent();
        }
        guest.performClick();
        String result = awaitResult();
        assertTrue(result, result != null && result.startsWith("login success: "));
        assertFalse(GameConfig.uid.isEmpty());
    }

    /** Pays with an outside bank app, as far as the game being left; returns the order id. */
    private String payOutside(String billNo) throws Exception {
        server.setPayMethods("[{\"name\":\"Bank app\",\"type\":\"bank_app\",\"popup\":\"1\"}]");
        View screen = openMethodList(payment(billNo));
        payWith(screen, 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonSdk.paying;
            }
        }, 5000));
        return CommonSdk.orderId;
    }

    private static PaymentInfo payment(String billNo) {
        PaymentInfo payment = new PaymentInfo();
        payment.setServerId("1");
        payment.setSubject("60 gems");
        payment.setSubjectId("gem60");
        payment.setRoleId("r1");
        payment.setRoleLevel("10");
        payment.setRoleName("Hero");
        // An empty bill number makes the payment incomplete.
        payment.setCpBillNo(billNo);
        payment.setOrderAmount("6");
        payment.setExtraInfo("");
        payment.setUid(GameConfig.uid);
        return payment;
    }

    private View openMethodList(PaymentInfo payment) throws Exception {
        login();
        // The payment was built before login, so the uid is set again from the new session.
        payment.setUid(GameConfig.uid);
        WyGame.pay(activity, payment, this.<String>record("pay"));
        return awaitMethodList();
    }

    private View awaitMethodList() throws Exception {
        LocalPayFragment list = (LocalPayFragment) awaitPage(LocalPayFragment.class);
        final ListView listView = (ListView) find(list.getView(), "wy_pay_list_view");
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows appear only after the server's method list arrives.
                return listView.getChildCount() > 0;
            }
        }, 5000));
        return list.getView();
    }

    /** Taps a method row, then the continue button. */
    private static void payWith(View screen, int row) throws Exception {
        ((ListView) find(screen, "wy_pay_list_view")).getChildAt(row).performClick();
        // Lets the row selection take effect before continue is tapped.
        idle(100);
        find(screen, "wy_continue_pay_btn").performClick();
    }

    /** Waits for a page of that class, shown and laid out, in the pay dialog. */
    private Fragment awaitPage(final Class<?> type) throws Exception {
        final Fragment[] page = new Fragment[1];
        assertTrue(type.getSimpleName(), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PayDialogFrame dialog = PayDialogFrame.instance;
                if (dialog == null || !dialog.isAdded()) {
                    return false;
                }
                // The page is whatever fragment the pay dialog holds in content_fl. It counts only
                // once resumed and shown.
                page[0] = dialog.getChildFragmentManager().findFragmentById(ResUtils.getResId("content_fl", "id"));
                return type.isInstance(page[0]) && page[0].isResumed() && page[0].getView().isShown();
            }
        }, 5000));
        return page[0];
    }

    private PopupDialogFrame awaitPopup() throws Exception {
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup() != null && popup().isResumed();
            }
        }, 5000));
        return popup();
    }

    private PopupDialogFrame popup() {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PopupDialogFrame) {
                return (PopupDialogFrame) f;
            }
        }
        return null;
    }

    private boolean payDialogShown() {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PayDialogFrame) {
                return true;
            }
        }
        return false;
    }

    /** Like awaitResult, bounded in real time: the pay screens' timers run on real time. */
    private String awaitReal(long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        }, millis);
        // The result is taken out, so the next call waits for a new one. Null means none came in
        // time.
        return results.isEmpty() ? null : results.remove(0);
    }

    /** Waits up to realMillis for the server to have received the given number of order checks. */
    private boolean checksReach(final int count, long realMillis) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality, not at least: the wait fails if more checks than count have arrived.
                return server.received("order_check").size() == count;
            }
        }, realMillis);
    }

    private static boolean waitFor(Callable<Boolean> condition, long realMillis) throws Exception {
        // The deadline is wall-clock time, while idle(50) advances the looper between polls.
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.call()) {
            // A condition already true returns at once; false only after the deadline has passed.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    private static View find(View root, String id) {
        // findViewById searches the whole subtree, hidden views included.
        return root.findViewById(ResUtils.getResId(id, "id"));
    }

    private static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }
}
