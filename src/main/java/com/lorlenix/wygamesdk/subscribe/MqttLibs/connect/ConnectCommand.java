package com.lorlenix.wygamesdk.subscribe.MqttLibs.connect;

import org.eclipse.paho.client.mqttv3.MqttCallback;

/**
 * Connection settings for MqttManager.connect: broker address, client id, credentials, keep-alive
 * and the callback that receives the messages of the subscribed topics.
 */
public class ConnectCommand {
    private String clientId = "";
    private String server = "";
    /**
     * 1883 is the standard unencrypted MQTT port.
     */
    private int port = 1883;
    /**
     * An empty user name or password is not sent at all.
     */
    private String userName = "";
    private String password = "";
    /**
     * In seconds. 0 turns keep-alive pings off in Paho.
     */
    private int keepAlive = 60;
    /**
     * In seconds. 0 in Paho means no time limit.
     */
    private int timeout = 10;
    /**
     * A clean session starts without the subscriptions of earlier connections, so subscribe again
     * after each connect.
     */
    private boolean cleanSession = true;
    private boolean traceEnabled = false;
    private MqttCallback messageListener;

    public ConnectCommand setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public ConnectCommand setServer(String server) {
        this.server = server;
        return this;
    }

    public ConnectCommand setPort(int port) {
        this.port = port;
        return this;
    }

    public ConnectCommand setUserNameAndPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
        return this;
    }

    /**
     * Seconds between pings while the connection is idle.
     */
    public ConnectCommand setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Seconds to wait for the broker to accept the connection.
     */
    public ConnectCommand setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ConnectCommand setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
        return this;
    }

    /**
     * When true, MqttManager logs each action it sends and each answer it gets.
     */
    public ConnectCommand setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
        return this;
    }

    /**
     * Not chained, unlike the other setters. Must be non-null and set before connect, which reads
     * it once.
     */
    public void setMessageListener(MqttCallback messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * The broker address in Paho's form, for example tcp://127.0.0.1:1883.
     */
    public String getServerUri() {
        return "tcp://" + server + ":" + port;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public MqttCallback getMessageListener() {
        return messageListener;
    }
}
