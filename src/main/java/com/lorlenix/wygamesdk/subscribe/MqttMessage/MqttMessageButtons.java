package com.lorlenix.wygamesdk.subscribe.MqttMessage;

/**
 * One button of an alert message: its label and what a tap does.
 */
public class MqttMessageButtons {

    private String label;
    private MqttMessageBody.Click click;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public MqttMessageBody.Click getClick() {
        return click;
    }

    public void setClick(MqttMessageBody.Click click) {
        this.click = click;
    }
}
