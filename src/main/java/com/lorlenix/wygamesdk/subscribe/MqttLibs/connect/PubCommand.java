package com.lorlenix.wygamesdk.subscribe.MqttLibs.connect;

/**
 * A message to publish: text, topic, QoS and whether the broker keeps it for later subscribers.
 */
public class PubCommand {
    private String message = "";
    private String topic = "";
    private int qos = 0;
    private boolean retained = false;

    public PubCommand setMessage(String message) {
        this.message = message;
        return this;
    }

    public PubCommand setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public PubCommand setQos(int qos) {
        this.qos = qos;
        return this;
    }

    public PubCommand setRetained(boolean retained) {
        this.retained = retained;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }

    public boolean isRetained() {
        return retained;
    }
}
