/*
 * Keeps one MQTT session open and turns its pushed messages into SDK screen and notification
 * events. subscribe() sends the uid and token over HTTP and reads the gzip-decoded JSON reply.
 * When that reply describes an mqtt endpoint, init() stores host, port, credentials, client id,
 * topics and QoS in static fields, and then connect() runs. connect() builds or refreshes one
 * ConnectCommand from those fields and subscribes to the stored topics once the connection
 * succeeds. The shared callback parses each payload and dispatches it by type. When the connection
 * drops and no offline push has set isOffLine, the callback runs subscribe() again, so the
 * configuration is fetched anew before each reconnect.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSubscribe.ResultSubscribeBody;
import com.lorlenix.wygamesdk.bean.result.ResultSubscribe.ResultSubscribePayloadTopics;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.ConnectCommand;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.DisconnectCommand;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.MqttManager;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.PubCommand;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.SubsCommand;
import com.lorlenix.wygamesdk.subscribe.MqttLibs.connect.UnsubCommand;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.lorlenix.wygamesdk.subscribe.MqttMessage.MqttMessageBody;
import com.lorlenix.wygamesdk.subscribe.MqttMessage.MqttMessageButtons;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.ImageUtils;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.NetworkUtils;
import com.lorlenix.wygamesdk.utils.NotificationUtils;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ShareUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CustomMyDialog;

import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

public class WyMqttService {
    public static final String WEB_GAME_URL = "webGameUrl";

    /**
     * Single shared instance. It is created on the first getInstance() call and reused after that.
     */
    private static WyMqttService mqttEngine;
    /**
     * Connection settings shared by every caller. Only init() writes them, using values from the
     * subscribe response. Until then, the strings are empty and the arrays have length zero.
     */
    private static String HOST = "";
    private static String PORT = "";
    private static String USERNAME = "";
    private static String PASSWORD = "";
    private static String[] PUBLISH_TOPIC = new String[]{};
    private static String[] RESPONSE_TOPIC = new String[]{};
    /**
     * Keep-alive used when no value has been stored yet. subscribe() also falls back to 60 when
     * the response omits it.
     */
    private static int KEEPALIVE = 60;
    private static String CLIENTID = "";
    private static int[] QOS = new int[]{};
    /**
     * The one topic marked "exit" in the subscribe response, with its QoS. An empty string and -1
     * mean no such topic, and unsub() and subUnTopic() then do nothing.
     */
    private static String UNSUBSCRIBE_TOPICS = "";
    private static  int UNSUBSCRIBE_QOS = -1;
    private static final String TAG = "MqttEngine";
    /**
     * Reused across reconnects. It is created on the first connect() and afterwards overwritten in
     * place with the current static settings.
     */
    private ConnectCommand connectCommand;
    /**
     * Most recent alert dialog. It is dismissed before a new one is built, so at most one alert
     * from this service is visible.
     */
    private CustomMyDialog mDialog;
    /**
     * URL opened by a "jump" button. Each alert overwrites it with the click URL of the last
     * button that has one.
     */
    private String dialogJumpUrl = "";

    /**
     * Set by an "offline" push to stop connectionLost from reconnecting on its own. A successful
     * connect clears it.
     */
    private boolean isOffLine = false;
    private WyMqttService() {

    }

    /**
     * Lazily creates the instance on first use. Every later call returns the same object.
     */
    public static WyMqttService getInstance() {

        if (mqttEngine == null) {
            mqttEngine = new WyMqttService();
        }
        return mqttEngine;
    }

    /**
     * Stores the parsed subscribe response in the static fields that connect(), sub(), unsub() and
     * subUnTopic() read. It does not connect by itself.
     */
    private static void init(String ip, String port, String user, String pwd, int keep_alive, String clientId, String[] topics, int[] responseQos, String unsubscribeTopic,
                             int unsubscribeQos) {
        HOST = ip;
        PORT = port;
        USERNAME = user;
        PASSWORD = pwd;
        KEEPALIVE = keep_alive;
        CLIENTID = clientId;
        RESPONSE_TOPIC = topics;
        QOS = responseQos;
        UNSUBSCRIBE_TOPICS = unsubscribeTopic;
        UNSUBSCRIBE_QOS = unsubscribeQos;
    }

    //断开连接
    public void disconnect() {
        // Acts only while connected. It passes a quiesce timeout value of 1 to DisconnectCommand.
        // Success is only logged, and failure is ignored.
        if (MqttManager.getInstance().isConneect()) {
            try {
                MqttManager.getInstance().disConnect(new DisconnectCommand().setQuiesceTimeout(1L), new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Logger.logError("onSuccess() ");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    //连接服务器
    public void connect() {
        // Does nothing when already connected. The network check may itself schedule a delayed
        // connectionLost retry.
        if (!MqttManager.getInstance().isConneect()) {
            if (isConnectIsNomarl()) {
                try {
                    if (connectCommand == null) {
                        // PORT must hold a decimal number here. Otherwise parseInt throws
                        // NumberFormatException, which the MqttException handler does not catch.
                        // The session asks for a clean session and a 10-unit connect timeout.
                        connectCommand = new ConnectCommand()
                                .setClientId(CLIENTID)
                                .setServer(HOST)
                                .setPort(Integer.parseInt(PORT))
                                .setUserNameAndPassword(USERNAME, PASSWORD)
                                .setKeepAlive(KEEPALIVE)
                                .setTimeout(10)
                                .setCleanSession(true)
                                .setTraceEnabled(false);
                        // Routes incoming messages and connection loss to the shared callback.
                        connectCommand.setMessageListener(callback);
                    } else {
                        // Refreshes the existing command with the current static values. This lets
                        // a configuration fetched again by subscribe() take effect on this
                        // attempt.
                        connectCommand.setClientId(CLIENTID)
                                .setServer(HOST)
                                .setPort(Integer.parseInt(PORT))
                                .setUserNameAndPassword(USERNAME, PASSWORD)
                                .setKeepAlive(KEEPALIVE)
                                .setTimeout(10)
                                .setCleanSession(true)
                                .setTraceEnabled(false);
                        connectCommand.setMessageListener(callback);
                    }
                    // The context is set again before each connect attempt.
                    MqttManager.getInstance().setContext(ResUtils.getContext());
                    MqttManager.getInstance().connect(connectCommand, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Logger.logError("Connect onSuccess() ");
                            // Clearing the flag re-enables automatic reconnection after later
                            // drops. Topics are subscribed only after the connection is confirmed.
                            isOffLine = false;
                            sub();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            // Each failure schedules exactly one more attempt after 2000 ms on
                            // this thread's Handler. That attempt checks the connection and the
                            // network state again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connect();
                                }
                            }, 2000);
                        }
                    });
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts consecutive failed network checks. It resets to 0 on the first success and is used
     * only in the log text.
     */
    private int getNetworkStatusTimes = 0;

    /**
     * When the network is down, it returns false and, 3000 ms later, reports a lost connection.
     * connectionLost then checks again after 2000 ms, so retries repeat about every 5 s. For
     * example, two failed checks leave the counter at 2, and the log reports 2; one success resets
     * it to 0.
     */
    private boolean isConnectIsNomarl() {
        if (NetworkUtils.isNetworkAvailable()) {
            getNetworkStatusTimes = 0;
            return true;
        } else {
            getNetworkStatusTimes += 1;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Logger.logError("Mqtt Network state is not available:重试" + getNetworkStatusTimes + "次");
                    callback.connectionLost(new Throwable());
                }
            }, 3000);
            return false;
        }
    }

    private void sub() {
        try {
            // Requires a live connection and non-empty topic and QoS arrays. subscribe() builds
            // both arrays from the same list, so their lengths match.
            if (MqttManager.getInstance().isConneect() && RESPONSE_TOPIC.length > 0 && QOS.length > 0) {
                MqttManager.getInstance().subs(
                        new SubsCommand()
                                .setmQos(QOS)
                                .setmTopic(RESPONSE_TOPIC),
                        new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Logger.logError("sub onSuccess() ");
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Logger.logError("sub onFailure() ");
                            }
                        }
                );
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    //取消订阅
    public void unsub() {
        try {
            // Removes only the single topic recorded as "exit". All other subscribed topics stay
            // active.
            if (MqttManager.getInstance().isConneect() && !TextUtils.isEmpty(UNSUBSCRIBE_TOPICS)) {
                MqttManager.getInstance().unSub(
                        new UnsubCommand()
                                .setTopic(UNSUBSCRIBE_TOPICS),

                        new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Logger.logError("unsub onSuccess() ");
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Logger.logError("unsub onFailure() ");
                            }
                        }
                );
            }
        } catch (MqttException e) {
            Logger.logError("unsub e");
        }
    }

    //简单订阅
    public void subUnTopic() {
        try {
            // Subscribes the "exit" topic again on its own, with its recorded QoS. A QoS of -1,
            // meaning no such topic was found, skips the call.
            if (MqttManager.getInstance().isConneect() && !TextUtils.isEmpty(UNSUBSCRIBE_TOPICS) && UNSUBSCRIBE_QOS >= 0) {
                MqttManager.getInstance().subs(
                        new SubsCommand()
                                .setmQos(new int[]{UNSUBSCRIBE_QOS})
                                .setmTopic(new String[]{UNSUBSCRIBE_TOPICS}),
                        new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Logger.logError("subUnTopic onSuccess() ");
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Logger.logError("subUnTopic onFailure() ");
                            }
                        }
                );
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    //发布消息
    public void pub() throws MqttException {

        // Publishes a fixed text to a fixed topic at QoS 1, not retained. MqttException goes to
        // the caller, and delivery failure is ignored.
        MqttManager.getInstance().pub(new PubCommand()
                        .setMessage("哈哈哈，我来了")
                        .setQos(1)
                        .setTopic("/mqtt-demo.example/mqttlibs")
                        .setRetained(false)
                , new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Logger.logLong("onSuccess() ");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    }
                });
    }



    //设备推送的消息回调
    private MqttCallback callback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Logger.logLong("断开连接");
            // After an "offline" push, it stays disconnected until offLine's own delayed
            // resubscribe runs.
            if (!isOffLine) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the network again, which may schedule another loss report, and
                        // skips the work if something else has already reconnected.
                        if (isConnectIsNomarl() && !MqttManager.getInstance().isConneect()) {
                            // A stored uid and token are required. subscribe() fetches the
                            // configuration again and then connects.
                            if (!TextUtils.isEmpty(GameConfig.uid) && !TextUtils.isEmpty(GameConfig.token)) {
                                subscribe(GameConfig.uid, GameConfig.token);
                            }
                        }
                    }
                }, 2000);
            }
        }

        @Override
        public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
            // The payload is decoded as UTF-8 JSON into MqttMessageBody. A body that fails to
            // parse to an object is dropped.
            String messageStr = new String(message.getPayload(), "UTF-8");
            MqttMessageBody body = JsonFormatter.parse(messageStr, MqttMessageBody.class);
            if (body != null) {
                // A type value that matches no case is ignored.
                switch (body.getType()) {
                    case "red_dot"://红点
                        redDotType(body);
                        break;
                    case "marquee"://跑马灯
                        marqueeType(body);
                        break;
                    case "alert"://弹窗
                        alertType(body);
                        break;
                    case "popup"://顶上独立webview
                        popupType(body);
                        break;
                    case "ucenter"://用户中心/客服中心
                        uCenter(body);
                        break;
                    case "offline"://app下线
                        offLine(body);
                        break;
                    case "system":
                        systemPushMessage(body);
                        break;
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };

    private void redDotType(MqttMessageBody body) {
        // A missing or empty URL becomes an empty string, so floatBallNotify always receives a
        // non-null URL.
        String url = "";
        if (body.getUrl() != null && !TextUtils.isEmpty(body.getUrl())) {
            url = body.getUrl();
        }
        CommonSdk.floatBallNotify(body.getAction(), url);
    }

    private void marqueeType(MqttMessageBody body) {
        // Every marquee setting defaults to an empty string, so showMarquee receives no nulls for
        // absent fields. The style fields are nested and each level is checked before it is read.
        String speed = "";
        String count = "";
        String position = "";
        String direction = "";
        String textColor = "";
        String backgroundColor = "";
        String backgroundTransparency = "";
        String fontSize = "";
        String clickUrl = "";
        boolean isClickOpenH5 = false;
        String message = "";

        if (body.getSpeed() != null) {
            speed = body.getSpeed();
        }
        if (body.getCount() != null) {
            count = body.getCount();
        }
        if (body.getPosition() != null) {
            position = body.getPosition();
        }
        if (body.getDirection() != null) {
            direction = body.getDirection();
        }
        if (body.getStyle() != null) {
            if (body.getStyle().getText() != null) {
                if (body.getStyle().getText().getColor() != null) {
                    textColor = body.getStyle().getText().getColor();
                }
                if (body.getStyle().getText().getFont() != null) {
                    if (body.getStyle().getText().getFont().getSize() != null) {
                        fontSize = body.getStyle().getText().getFont().getSize();
                    }
                }
            }

            if (body.getStyle().getBackground() != null) {
                if (body.getStyle().getBackground().getColor() != null) {
                    backgroundColor = body.getStyle().getBackground().getColor();
                }
                if (body.getStyle().getBackground().getAlpha() != null) {
                    backgroundTransparency = body.getStyle().getBackground().getAlpha();
                }
            }
        }

        // Only the click action "jump" makes the marquee open the H5 page. Any other or missing
        // action leaves it false.
        if (body.getClick() != null) {
            if (body.getClick().getAction() != null) {
                String action = body.getClick().getAction();
                isClickOpenH5 = action.equals("jump");
            } else {
                isClickOpenH5 = false;
            }

            if (body.getClick().getUrl() != null) {
                // The click URL is normalised by ResUtils.formatUrl before use.
                clickUrl = ResUtils.formatUrl(body.getClick().getUrl());
            }
        }

        if (body.getMessage() != null) {
            message = body.getMessage();
        }

        CommonSdk.showMarquee(ResUtils.getContext(), speed, count, position, direction, textColor, backgroundColor, backgroundTransparency, fontSize, isClickOpenH5, clickUrl, message);
    }

    private void alertType(MqttMessageBody body) {
        String btnOneLabel = "";
        String btnTwoLabel = "";
        String btnThreeLabel = "";
        String btnOneAction = "";
        String btnTwoAction = "";
        String btnThreeAction = "";
        // The dialog is shown only when the buttons list exists and is non-empty.
        if (body.getButtons() != null) {
            List<MqttMessageButtons> list = body.getButtons();
            int size = list.size();
            if (size > 0) {
                for (MqttMessageButtons mqttMessageButtons : list) {
                    // Labels fill the first empty slot of three, in list order. A null or empty
                    // label uses no slot. Labels after the third are ignored.
                    if (mqttMessageButtons.getLabel() != null) {
                        if (TextUtils.isEmpty(btnOneLabel)) {
                            btnOneLabel = mqttMessageButtons.getLabel();
                        } else if (TextUtils.isEmpty(btnTwoLabel)) {
                            btnTwoLabel = mqttMessageButtons.getLabel();
                        } else if (TextUtils.isEmpty(btnThreeLabel)) {
                            btnThreeLabel = mqttMessageButtons.getLabel();
                        }
                    }

                    if (mqttMessageButtons.getClick() != null) {
                        // Actions fill their own three slots independently of the labels. For
                        // example, buttons [{label null, action "close"}, {label "OK", action
                        // "jump"}] give btnOneLabel "OK", btnOneAction "close" and btnTwoAction
                        // "jump".
                        if (mqttMessageButtons.getClick().getAction() != null) {
                            if (TextUtils.isEmpty(btnOneAction)) {
                                btnOneAction = mqttMessageButtons.getClick().getAction();
                            } else if (TextUtils.isEmpty(btnTwoAction)) {
                                btnTwoAction = mqttMessageButtons.getClick().getAction();
                            } else if (TextUtils.isEmpty(btnThreeAction)) {
                                btnThreeAction = mqttMessageButtons.getClick().getAction();
                            }
                        }

                        if (mqttMessageButtons.getClick().getUrl() != null) {
                            // Every button that has a URL overwrites both the field and
                            // GameConfig.alertJumpUrl, so the last such button's URL is the one
                            // used.
                            dialogJumpUrl = ResUtils.formatUrl(mqttMessageButtons.getClick().getUrl());
                            GameConfig.alertJumpUrl = ResUtils.formatUrl(mqttMessageButtons.getClick().getUrl());
                        }
                    }
                }

                String mqttTitle = body.getTitle();
                String mqttMsg = body.getMessage();
                // No dialog is shown when no activity is current. The parsed labels and actions
                // are then discarded.
                if (CommonSdk.currentActivity != null) {
                    if (mDialog != null) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                    // Copied to final locals so the anonymous click listeners can capture them.
                    final String oneAction = btnOneAction;
                    final String twoAction = btnTwoAction;
                    final String threeAction = btnThreeAction;
                    // The full list size is passed as the button count, whether or not every
                    // button produced a label.
                    mDialog = new CustomMyDialog(size,
                            CommonSdk.currentActivity,
                            mqttTitle,
                            mqttMsg,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btnAction(oneAction);
                                    mDialog.dismiss();
                                }
                            }
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnAction(twoAction);
                            mDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnAction(threeAction);
                            mDialog.dismiss();
                        }
                    }, btnOneLabel, btnTwoLabel, btnThreeLabel);
                    // Back press and outside touches are disabled, so the dialog closes only
                    // through a button. Each button runs its action and then dismisses it.
                    mDialog.setCanotBackPress();
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
            }
        }
    }

    private void popupType(MqttMessageBody body) {
        boolean isAlpha = false;
        boolean isAutoClosed = false;
        boolean isShowDocker = false;

        String websiteUrl = "";
        String landscape = "0";
        int widthPixels = 0;
        int heightPixels = 0;
        boolean shadeClose = false;

        // is_alpha and close_button are read without null checks, so popup messages must carry
        // both. Only "1" turns a flag on.
        if (body.getIs_alpha().equals("1")) {
            isAlpha = true;
        } else {
            isAlpha = false;
        }

        if (body.getClose_button().equals("1")) {
            isAutoClosed = true;
        } else {
            isAutoClosed = false;
        }

        // close_docker is optional. When absent or not "1", the docker flag stays false.
        if (body.getClose_docker() != null) {
            if (body.getClose_docker().equals("1")) {
                isShowDocker = true;
            } else {
                isShowDocker = false;
            }
        }

        // Landscape defaults to "0" when the style or the field is absent.
        if (body.getStyle() != null && body.getStyle().getLandscape() != null) {
            landscape = body.getStyle().getLandscape();
        }

        if (body.getStyle() != null) {
            // When a style is present, width and height must be integer strings. They are read as
            // dp and converted to pixels.
            widthPixels = ScreenUtil.dp2px(Integer.parseInt(body.getStyle().getWidth()));
            heightPixels = ScreenUtil.dp2px(Integer.parseInt(body.getStyle().getHeight()));
        }

        websiteUrl = ResUtils.formatUrl(body.getUrl());

        // Defaults to true unless shade_close is exactly "0". So an absent value gives true, "0"
        // gives false and "1" gives true.
        if (body.getShade_close() == null || !body.getShade_close().equals("0")) {
            shadeClose = true;
        } else {
            shadeClose = false;
        }

        // The popup is shown only when the formatted URL is non-empty.
        if (!TextUtils.isEmpty(websiteUrl)) {
            CommonSdk.showPopupView(widthPixels, heightPixels, websiteUrl, shadeClose, isAlpha, isAutoClosed, landscape, isShowDocker);
        }
    }

    private void uCenter(MqttMessageBody body) {
        String action = "";
        String url = "";

        if (body.getAction() != null) {
            action = body.getAction();
        }
        if (body.getUrl() != null) {
            url = ResUtils.formatUrl(body.getUrl());
        }

        // "open" shows the sidebar with the formatted URL, or with an empty string when there is
        // none. "close" removes the sidebar, and any other action is ignored.
        if (action.equals("open")) {
            if (!TextUtils.isEmpty(url)) {
                FloatingMagnetView.initFloatBallSidebar(url);
            } else {
                FloatingMagnetView.initFloatBallSidebar("");
            }
        } else if (action.equals("close")) {
            FloatingMagnetView.removeFloatBallSidebar();
        }
    }

    private void offLine(MqttMessageBody body) {
        // Acts only when retry is present. Setting isOffLine stops connectionLost from
        // reconnecting.
        if (body.getRetry() != null) {
            isOffLine = true;
            // A retry of "0" means stay disconnected, with no scheduled resubscribe.
            if (body.getRetry().equals("0")) {
                if (MqttManager.getInstance().isConneect()) {
                    disconnect();
                }
            } else {
                disconnect();
                // Any other value is a whole number of seconds before subscribe() runs again. For
                // example, "5" gives 5 × 1000 = 5000 ms. A non-numeric value makes parseInt throw
                // out of messageArrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(GameConfig.uid) && !TextUtils.isEmpty(GameConfig.token)) {
                            subscribe(GameConfig.uid, GameConfig.token);
                        }
                    }
                }, Integer.parseInt(body.getRetry()) * 1000);
            }
        }
    }

    private void btnAction(String action) {
        // The dialog listener dismisses the dialog after this runs, so "close" needs no work here.
        // An empty or unknown action also does nothing.
        switch (action) {
            case "close":
                break;
            case "exit":
                // The float ball is removed before the process is killed.
                CommonSdk.removeFloatBall();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case "jump":
                // Opens the last recorded button URL, and only when one was set.
                if (!TextUtils.isEmpty(dialogJumpUrl)) {
                    ResUtils.openBrowser(dialogJumpUrl);
                }
                break;
        }
    }

    private String getClientId() {
        Logger.logLong("getClientId() " + Build.SERIAL);
        // Uses Build.SERIAL and falls back to a fixed literal when it is empty.
        String cliendId = Build.SERIAL;
        if (TextUtils.isEmpty(cliendId)) {
            cliendId = "222222";
        }
        return cliendId;
    }

    public static void isSub(ResultLoginBody resultLoginBody) {
        // Sets GameConfig.isSubscribe to true when any login action has type "subscribe". It never
        // resets the flag to false, and every action's type must be non-null.
        if (resultLoginBody != null && resultLoginBody.getActions() != null) {
            List<ResulLoginActions> list = resultLoginBody.getActions();
            int size = list.size();
            if (size > 0) {
                for (ResulLoginActions action : list) {
                    if (action.getType().equals("subscribe")) {
                        GameConfig.isSubscribe = true;
                        break;
                    }
                }
            }
        }
    }

    public static void subscribe(String uid, String token) {
        // Proceeds when a subscribe base URL exists either in GameConfig or in SpUtils under
        // "BaseUrlSubscribe".
        if (!TextUtils.isEmpty(GameConfig.baseUrlSubscribe) || !TextUtils.isEmpty(SpUtils.getInstance().getString("BaseUrlSubscribe"))) {
            RetrofitUtils.getInstance().subscribe(RequestBodyBuilder.getInstance().subscribeRequest(uid, token), new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody body) {
                    try {
                        // The response body is gzip-decoded and then parsed. An unparseable result
                        // leads to the error toast below.
                        ResultSubscribeBody resultSubscribeBody = JsonFormatter.parse(GzipCodec.readResponseBody(body), ResultSubscribeBody.class);
                        if (resultSubscribeBody != null) {
                            // Only status "ok" with payload type "mqtt" leads to a connection. Any
                            // other reply is silently ignored.
                            if (resultSubscribeBody.getStatus().equals("ok")) {
                                if (resultSubscribeBody.getPayload() != null) {
                                    if (resultSubscribeBody.getPayload().getType() != null) {
                                        if (resultSubscribeBody.getPayload().getType().equals("mqtt")) {
                                            String ip = resultSubscribeBody.getPayload().getIp();
                                            String port = resultSubscribeBody.getPayload().getPort();
                                            String user = resultSubscribeBody.getPayload().getUsername();
                                            String password = resultSubscribeBody.getPayload().getPassword();
                                            // Keep-alive defaults to 60 when the payload omits it.
                                            // When present, it must be an integer string.
                                            int keep_alive = 60;
                                            if (resultSubscribeBody.getPayload().getKeep_alive() != null) {
                                                keep_alive = Integer.parseInt(resultSubscribeBody.getPayload().getKeep_alive());
                                            }
                                            String client_id = resultSubscribeBody.getPayload().getClient_id();
                                            // Without a topics list, nothing is stored and no
                                            // connection is made.
                                            if (resultSubscribeBody.getPayload().getTopics() != null) {
                                                List<ResultSubscribePayloadTopics> list = resultSubscribeBody.getPayload().getTopics();
                                                String[] topics = new String[list.size()];
                                                int[] qos = new int[list.size()];

                                                String unSubTopic = "";
                                                int unSubQos = -1;
                                                // Builds parallel topic and QoS arrays, index by
                                                // index. The topic marked "exit" is also recorded,
                                                // and if several are marked, the last one wins. For
                                                // example, [{a, "1"}, {b, "0", exit}] gives topics
                                                // [a, b], qos [1, 0], unSubTopic b and unSubQos 0.
                                                for (int i = 0; i < list.size(); i++) {
                                                    topics[i] = list.get(i).getTopic();
                                                    qos[i] = Integer.parseInt(list.get(i).getQos());
                                                    if (!TextUtils.isEmpty(list.get(i).getUnsubscribe())) {
                                                        if (list.get(i).getUnsubscribe().equals("exit")) {
                                                            unSubTopic = list.get(i).getTopic();
                                                            unSubQos = Integer.parseInt(list.get(i).getQos());
                                                        }
                                                    }
                                                }
                                                // connect() is a no-op while already connected, so
                                                // new settings apply only to the next connection.
                                                WyMqttService.init(ip, port, user, password, keep_alive, client_id, topics, qos, unSubTopic, unSubQos);
                                                WyMqttService.getInstance().connect();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                        }
                    } catch (Exception e) {
                        // Parse and number-format errors from the response are caught here and
                        // printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    //系统推送的消息
    private void systemPushMessage(MqttMessageBody mqttMessageBody) {
        // Notification permission is checked against the current activity, when there is one,
        // before anything is posted.
        if (CommonSdk.currentActivity != null) {
            NotificationUtils.checkNotificationPermission(CommonSdk.currentActivity);
        }
        // The icon URL is formatted on the calling thread. The worker thread then reads only the
        // final local.
        final String iconUrl = mqttMessageBody.getIcon_url() != null ? ResUtils.formatUrl(mqttMessageBody.getIcon_url()) : "";
        // The icon download and the notification post run on a new thread, not on the thread
        // delivering the message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String message = "";
                if (mqttMessageBody.getTitle() != null) {
                    title = mqttMessageBody.getTitle();
                }
                if (mqttMessageBody.getMessage() != null) {
                    message = mqttMessageBody.getMessage();
                }

                // A message without a usable icon is shown without one.
                Bitmap bitmap = null;
                // The prefix check accepts both http and https URLs.
                if (!TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("http")) {
                    bitmap = ImageUtils.downloadBitmap(iconUrl);
                }

                // Title and message fall back to empty strings when absent. The bitmap is null
                // when no icon was downloaded.
                new NotificationUtils(ResUtils.getContext()).showNotification(title, message, bitmap);

            }
        }).start();
    }
}
