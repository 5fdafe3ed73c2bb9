package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * Optional profile values of the channel's user in a fusion login (the only caller passes "").
 */
public class ReqLoginOauthUserExtend {

    /**
     * All four values are fixed at construction and no setter exists, so changing any profile
     * value means building a new instance.
     */
    private String nickname;
    private String avatar;
    private String gender;
    private String mobile;

    public ReqLoginOauthUserExtend(String nickname, String avatar, String gender, String mobile) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }
}
