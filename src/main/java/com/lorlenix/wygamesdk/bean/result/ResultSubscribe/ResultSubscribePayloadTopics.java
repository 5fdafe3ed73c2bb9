package com.lorlenix.wygamesdk.bean.result.ResultSubscribe;

/**
 * One topic to subscribe; unsubscribe "exit" marks the topic dropped while the game is in the background.
 */
public class ResultSubscribePayloadTopics {

    private String topic;
    /**
     * QoS level as a string, for example "1". Parse it to an int before subscribing.
     */
    private String qos;
    /**
     * Only "exit" drops the topic in the background. Any other value keeps it subscribed.
     */
    private String unsubscribe;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getQos() {
        return qos;
    }

    public void setQos(String qos) {
        this.qos = qos;
    }

    public String getUnsubscribe() {
        return unsubscribe;
    }

    public void setUnsubscribe(String unsubscribe) {
        this.unsubscribe = unsubscribe;
    }
}
