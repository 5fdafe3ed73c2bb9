package com.lorlenix.wygamesdk.subscribe.MqttLibs.connect;

/**
 * Disconnect settings: how long, in milliseconds, work in flight may finish before the connection
 * closes.
 */
public class DisconnectCommand {
    /**
     * 30 seconds by default. In Paho, 0 closes without waiting.
     */
    private long quiesceTimeout = 30000L;

    public DisconnectCommand setQuiesceTimeout(long quiesceTimeout) {
        this.quiesceTimeout = quiesceTimeout;
        return this;
    }

    public long getQuiesceTimeout() {
        return quiesceTimeout;
    }
}
