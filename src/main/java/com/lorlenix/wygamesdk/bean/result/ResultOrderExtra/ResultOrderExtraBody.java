package com.lorlenix.wygamesdk.bean.result.ResultOrderExtra;

/**
 * Answer to the order-extra call, filled by JsonBeanMapper: a popup to show before paying, if any.
 */
public class ResultOrderExtraBody {

    private String status;
    private String errmsg;
    /**
     * Null when the answer carries no popup; check it before reading url or style.
     */
    private ResultOrderExtraPopup popup;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public ResultOrderExtraPopup getPopup() {
        return popup;
    }

    public void setPopup(ResultOrderExtraPopup popup) {
        this.popup = popup;
    }
}
