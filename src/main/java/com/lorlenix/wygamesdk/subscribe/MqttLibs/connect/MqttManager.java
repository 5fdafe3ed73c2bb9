package com.lorlenix.wygamesdk.subscribe.MqttLibs.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

/**
 * One MQTT connection for the process, over Paho's MqttAsyncClient. Paho answers on its own
 * threads; every answer and every arriving message is handed to the caller on the main thread,
 * where the SDK shows dialogs and posts its own delays.
 */
public class MqttManager {
    private static volatile MqttManager mInstance;
    private MqttAsyncClient client;
    /**
     * Starts on the process main looper. setContext may replace it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken from the latest ConnectCommand at each connect.
     */
    private boolean traceEnabled = false;

    private MqttManager() {
    }

    public static MqttManager getInstance() {
        if (mInstance == null) {
            synchronized (MqttManager.class) {
                if (mInstance == null) {
                    mInstance = new MqttManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Answers are delivered on the main thread of this context.
     */
    public void setContext(Context context) {
        // Answers already posted to the previous handler are not moved.
        mainHandler = new Handler(context.getMainLooper());
    }

    public boolean isConneect() {
        // False before the first connect and while a connect is still pending.
        return client != null && client.isConnected();
    }

    /**
     * Each connect builds a new client from the command; a previous client, which has lost or
     * closed its connection, is closed first. Messages go to the command's message listener.
     */
    public void connect(ConnectCommand command, IMqttActionListener listener) throws MqttException {
        if (client != null) {
            // close(true) releases the old client even if it has not been disconnected.
            client.close(true);
            client = null;
        }
        traceEnabled = command.isTraceEnabled();
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(command.isCleanSession());
        options.setKeepAliveInterval(command.getKeepAlive());
        options.setConnectionTimeout(command.getTimeout());
        // Empty credentials stay unset, so the broker sees a connect without them.
        if (!TextUtils.isEmpty(command.getUserName())) {
            options.setUserName(command.getUserName());
        }
        if (!TextUtils.isEmpty(command.getPassword())) {
            options.setPassword(command.getPassword().toCharArray());
        }
        // Messages stay in memory only: there is no file store to resume from after a restart.
        client = new MqttAsyncClient(command.getServerUri(), command.getClientId(), new MemoryPersistence());
        // Set before connect so messages arriving right after the connection are not missed.
        client.setCallback(onMainThread(command.getMessageListener()));
        trace("connect " + command.getServerUri() + " as " + command.getClientId());
        // Returns at once. The outcome reaches listener on the main thread.
        client.connect(options, null, onMainThread("connect", listener));
    }

    public void disConnect(DisconnectCommand command, IMqttActionListener listener) throws MqttException {
        trace("disconnect");
        // client is created by connect and is null before the first connect, so connect must come
        // first. The same holds for subs, unSub and pub.
        client.disconnect(command.getQuiesceTimeout(), null, onMainThread("disconnect", listener));
    }

    public void subs(SubsCommand command, IMqttActionListener listener) throws MqttException {
        trace("subscribe " + TextUtils.join(",", command.getmTopic()));
        // Topics and QoS values are matched by index, so both arrays need the same length.
        client.subscribe(command.getmTopic(), command.getmQos(), null, onMainThread("subscribe", listener));
    }

    public void unSub(UnsubCommand command, IMqttActionListener listener) throws MqttException {
        trace("unsubscribe " + command.getTopic());
        client.unsubscribe(command.getTopic(), null, onMainThread("unsubscribe", listener));
    }

    public void pub(PubCommand command, IMqttActionListener listener) throws MqttException {
        trace("publish " + command.getTopic());
        // The message text goes out as UTF-8 bytes.
        client.publish(command.getTopic(), command.getMessage().getBytes(Charset.forName("UTF-8")), command.getQos(), command.isRetained(),
                null, onMainThread("publish", listener));
    }

    /**
     * Logs on Paho's thread, then hands the answer to listener on the main thread. listener must
     * be non-null.
     */
    private IMqttActionListener onMainThread(final String action, final IMqttActionListener listener) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(final IMqttToken asyncActionToken) {
                trace(action + " onSuccess");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(asyncActionToken);
                    }
                });
            }

            @Override
            public void onFailure(final IMqttToken asyncActionToken, final Throwable exception) {
                trace(action + " onFailure " + exception);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(asyncActionToken, exception);
                    }
                });
            }
        };
    }

    private MqttCallback onMainThread(final MqttCallback callback) {
        return new MqttCallback() {
            @Override
            public void connectionLost(final Throwable cause) {
                trace("connectionLost " + cause);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.connectionLost(cause);
                    }
                });
            }

            @Override
            public void messageArrived(final String topic, final MqttMessage message) {
                trace("messageArrived " + topic);
                // Paho counts the message as handled once this returns, before the callback runs
                // on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.messageArrived(topic, message);
                        } catch (Exception e) {
                            // Paho would drop the connection here; on the main thread the
                            // message is only logged.
                            Logger.logError("mqtt message on " + topic + " failed: " + e);
                        }
                    }
                });
            }

            @Override
            public void deliveryComplete(final IMqttDeliveryToken token) {
                // Fires for messages this client published.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliveryComplete(token);
                    }
                });
            }
        };
    }

    /**
     * Active only when the last ConnectCommand enabled tracing.
     */
    private void trace(String msg) {
        if (traceEnabled) {
            Logger.logLong("MqttManager " + msg);
        }
    }
}
