package com.lorlenix.wygamesdk.bean.result.ResultInit;

/**
 * Endpoint URLs of the init answer, one per server call.
 */
public class ResultInitApiList {

    /**
     * One endpoint URL per server call, read from the init answer's "api_list" object. Field names
     * are the JSON keys, so renaming one leaves that URL null after mapping.
     */
    private String register;
    private String login;
    private String login_guest;
    private String login_token;
    private String login_mobile;
    private String login_one_click;
    private String login_weixin;
    private String sms_code;
    private String mobile;
    /**
     * order, order_extra and order_check each have a coin_ counterpart further down; each is a
     * separate key in the answer, and either one of a pair may be missing on its own.
     */
    private String order;
    private String order_extra;
    private String order_check;
    private String role;
    private String real_name;
    private String password_reset;
    private String password_change;
    private String weixin_auth;
    private String subscribe;
    private String adview;
    private String coin_order;
    private String coin_order_check;
    private String coin_order_extra;

    /**
     * Every getter returns null for a call the answer leaves out; check the URL before building a
     * request with it.
     */
    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin_guest() {
        return login_guest;
    }

    public void setLogin_guest(String login_guest) {
        this.login_guest = login_guest;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getLogin_mobile() {
        return login_mobile;
    }

    public void setLogin_mobile(String login_mobile) {
        this.login_mobile = login_mobile;
    }

    public String getLogin_one_click() {
        return login_one_click;
    }

    public void setLogin_one_click(String login_one_click) {
        this.login_one_click = login_one_click;
    }

    public String getLogin_weixin() {
        return login_weixin;
    }

    public void setLogin_weixin(String login_weixin) {
        this.login_weixin = login_weixin;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder_extra() {
        return order_extra;
    }

    public void setOrder_extra(String order_extra) {
        this.order_extra = order_extra;
    }

    public String getOrder_check() {
        return order_check;
    }

    public void setOrder_check(String order_check) {
        this.order_check = order_check;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPassword_reset() {
        return password_reset;
    }

    public void setPassword_reset(String password_reset) {
        this.password_reset = password_reset;
    }

    public String getPassword_change() {
        return password_change;
    }

    public void setPassword_change(String password_change) {
        this.password_change = password_change;
    }

    public String getWeixin_auth() {
        return weixin_auth;
    }

    public void setWeixin_auth(String weixin_auth) {
        this.weixin_auth = weixin_auth;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getAdview() {
        return adview;
    }

    public void setAdview(String adview) {
        this.adview = adview;
    }

    public String getCoin_order() {
        return coin_order;
    }

    public void setCoin_order(String coin_order) {
        this.coin_order = coin_order;
    }

    public String getCoin_order_check() {
        return coin_order_check;
    }

    public void setCoin_order_check(String coin_order_check) {
        this.coin_order_check = coin_order_check;
    }

    public String getCoin_order_extra() {
        return coin_order_extra;
    }

    public void setCoin_order_extra(String coin_order_extra) {
        this.coin_order_extra = coin_order_extra;
    }
}
