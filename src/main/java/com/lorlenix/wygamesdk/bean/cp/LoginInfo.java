package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game receives on a successful login: the user id and the session token.
 */
public class LoginInfo {

    private String uid;
    private String token;

    /**
     * Fixed after construction; there are no setters.
     */
    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
