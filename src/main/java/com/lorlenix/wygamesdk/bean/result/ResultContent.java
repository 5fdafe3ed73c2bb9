package com.lorlenix.wygamesdk.bean.result;

/**
 * Gson-converted answer of the calls that are not gzip-coded (alipay init): status, errmsg and
 * the call's own data.
 */
public class ResultContent<T> {

    /**
     * There are no setters because Gson writes these private fields by reflection, so the names
     * must match the JSON keys.
     */
    private String status;
    private String errmsg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
