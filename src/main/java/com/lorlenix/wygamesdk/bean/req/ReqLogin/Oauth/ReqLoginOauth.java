package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * OAuth part of a fusion (channel) login request: the channel's app, the channel's user and the
 * source channel. Field names are the request's JSON keys.
 */
public class ReqLoginOauth {

    /**
     * Field names are the request's JSON keys. All three are fixed after construction.
     */
    private ReqLoginOauthApp oauth_app;
    private ReqLoginOauthUser oauth_user;
    private String src;

    public ReqLoginOauth(ReqLoginOauthApp oauth_app, ReqLoginOauthUser oauth_user, String src) {
        this.oauth_app = oauth_app;
        this.oauth_user = oauth_user;
        this.src = src;
    }

    public ReqLoginOauthApp getOauth_app() {
        return oauth_app;
    }

    public ReqLoginOauthUser getOauth_user() {
        return oauth_user;
    }

    public String getSrc() {
        return src;
    }
}
