package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * The channel's game id in a fusion login.
 */
public class ReqLoginOauthApp {

    /**
     * The field name is the JSON key; it is set only in the constructor.
     */
    private String ext_game_id;

    public ReqLoginOauthApp(String ext_game_id) {
        this.ext_game_id = ext_game_id;
    }

    public String getExt_game_id() {
        return ext_game_id;
    }
}
