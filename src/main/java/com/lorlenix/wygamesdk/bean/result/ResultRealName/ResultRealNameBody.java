package com.lorlenix.wygamesdk.bean.result.ResultRealName;

/**
 * Answer to a real-name check, filled by JsonBeanMapper (field names are the JSON keys).
 */
public class ResultRealNameBody {

    /**
     * Field names must stay equal to the JSON keys, since the mapper fills them by name.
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
