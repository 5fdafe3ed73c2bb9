package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * One follow-up action after login: type "mobile" (bind phone), "real_name" or "subscribe"; force "1" when it may not be skipped.
 */
public class ResulLoginActions {

    private String type;
    /**
     * Compare as "1".equals(force), which also copes with a missing key that leaves force null.
     */
    private String force;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }
}
