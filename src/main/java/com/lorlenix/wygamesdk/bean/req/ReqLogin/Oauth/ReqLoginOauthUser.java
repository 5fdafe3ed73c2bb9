package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * The channel's user (its sso id and token) in a fusion login.
 */
public class ReqLoginOauthUser {

    /**
     * No setters exist: all three values are fixed at construction, so a changed token needs a new
     * instance.
     */
    private String ext_ssoid;
    private String ext_token;
    private ReqLoginOauthUserExtend extend;

    public ReqLoginOauthUser(String ext_ssoid, String ext_token, ReqLoginOauthUserExtend extend) {
        this.ext_ssoid = ext_ssoid;
        this.ext_token = ext_token;
        this.extend = extend;
    }

    public String getExt_ssoid() {
        return ext_ssoid;
    }

    public String getExt_token() {
        return ext_token;
    }

    public ReqLoginOauthUserExtend getExtend() {
        return extend;
    }
}
