package com.lorlenix.wygamesdk.subscribe.MqttLibs.connect;

/**
 * Topics to subscribe to, each with the QoS at the same index.
 */
public class SubsCommand {
    private String[] mTopic = new String[]{};
    private int[] mQos = new int[]{};

    public SubsCommand setmTopic(String[] mTopic) {
        this.mTopic = mTopic;
        return this;
    }

    public SubsCommand setmQos(int[] mQos) {
        this.mQos = mQos;
        return this;
    }

    public String[] getmTopic() {
        return mTopic;
    }

    public int[] getmQos() {
        return mQos;
    }
}
