package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import java.io.Serializable;

/**
 * One pay method offered for an order: popup "1" opens order_url outside the SDK, note may hold <b>..</b> parts.
 */
public class ResultCreateOrderPaymentMethod implements Serializable {

    /**
     * Every field is a String, which keeps the class Serializable; a field of a non-serializable
     * type would break passing it in a Bundle.
     */
    private String name;
    private String logo;
    private String order_url;
    private String type;
    /**
     * Compare with "1" as a string, literal first; a missing key leaves popup null.
     */
    private String popup;
    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOrder_url() {
        return order_url;
    }

    public void setOrder_url(String order_url) {
        this.order_url = order_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPopup() {
        return popup;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
