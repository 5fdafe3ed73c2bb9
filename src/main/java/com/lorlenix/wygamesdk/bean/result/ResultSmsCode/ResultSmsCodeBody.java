package com.lorlenix.wygamesdk.bean.result.ResultSmsCode;

/**
 * Answer to an SMS-code request, filled by JsonBeanMapper (field names are the JSON keys).
 */
public class ResultSmsCodeBody {

    /**
     * BindPhonePresenter treats "ok" as sent and shows errmsg otherwise. A missing status makes
     * its equals call throw.
     */
    private String status;
    private String errmsg;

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
}
