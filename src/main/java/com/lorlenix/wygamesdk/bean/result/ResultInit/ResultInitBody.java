package com.lorlenix.wygamesdk.bean.result.ResultInit;

import java.util.List;

/**
 * Answer to init and redirect-init, filled by JsonBeanMapper (field names are the JSON keys).
 * status "ok", "redirect" (with url) or an error (errmsg).
 */
public class ResultInitBody {

    private String status;
    private String url;
    private String errmsg;
    /**
     * Each nested object stays null when its key is missing from the answer, so check device,
     * api_list, extend, config and server before reading through them.
     */
    private Device device;
    /**
     * Null when the answer has no "actions" array; check it before iterating.
     */
    private List<ResultInitActions> actions;
    private ResultInitApiList api_list;
    private Extend extend;
    private Config config;
    private Server server;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public List<ResultInitActions> getActions() {
        return actions;
    }

    public void setActions(List<ResultInitActions> actions) {
        this.actions = actions;
    }

    public ResultInitApiList getApi_list() {
        return api_list;
    }

    public void setApi_list(ResultInitApiList api_list) {
        this.api_list = api_list;
    }

    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    /**
     * Only "id" is read from the "device" object.
     */
    public static class Device {

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * The path is extend.aliyun.one_click_secret; either level may be null, so check both before
     * reading the secret.
     */
    public static class Extend {

        private Aliyun aliyun;

        public Aliyun getAliyun() {
            return aliyun;
        }

        public void setAliyun(Aliyun aliyun) {
            this.aliyun = aliyun;
        }
    }

    public static class Aliyun {

        private String one_click_secret;

        public String getOne_click_secret() {
            return one_click_secret;
        }

        public void setOne_click_secret(String one_click_secret) {
            this.one_click_secret = one_click_secret;
        }
    }

    /**
     * All four values are strings, timestamp and version included; parse timestamp, for example
     * with Long.parseLong, before doing any arithmetic on it.
     */
    public static class Server {

        private String version;
        private String run_env;
        private String timestamp;
        private String product_id;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getRun_env() {
            return run_env;
        }

        public void setRun_env(String run_env) {
            this.run_env = run_env;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }
    }

    /**
     * auto_login is a String, not a boolean; compare it with a string literal. The other four
     * members are objects that may each be null.
     */
    public static class Config {

        private Service service;
        private UserCenter user_center;
        private String auto_login;
        private Docker docker;
        private Adaption adaption;

        public Service getService() {
            return service;
        }

        public void setService(Service service) {
            this.service = service;
        }

        public UserCenter getUser_center() {
            return user_center;
        }

        public void setUser_center(UserCenter user_center) {
            this.user_center = user_center;
        }

        public String getAuto_login() {
            return auto_login;
        }

        public void setAuto_login(String auto_login) {
            this.auto_login = auto_login;
        }

        public Docker getDocker() {
            return docker;
        }

        public void setDocker(Docker docker) {
            this.docker = docker;
        }

        public Adaption getAdaption() {
            return adaption;
        }

        public void setAdaption(Adaption adaption) {
            this.adaption = adaption;
        }
    }

    public static class Service {

        private String url;
        private String qq;
        private String tel;
        private String privacy;
        private String agreement;
        private String one_click_agreement;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getPrivacy() {
            return privacy;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public String getAgreement() {
            return agreement;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }

        public String getOne_click_agreement() {
            return one_click_agreement;
        }

        public void setOne_click_agreement(String one_click_agreement) {
            this.one_click_agreement = one_click_agreement;
        }
    }

    /**
     * size is a string as well, so parse it before using it as a number.
     */
    public static class UserCenter {

        private String type;
        private String url;
        private String size;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    /**
     * status and the three image values are strings; red_dot may be null when the answer has none.
     */
    public static class Docker {

        private String image;
        private String left_image;
        private String right_image;
        private String status;
        private RedDot red_dot;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLeft_image() {
            return left_image;
        }

        public void setLeft_image(String left_image) {
            this.left_image = left_image;
        }

        public String getRight_image() {
            return right_image;
        }

        public void setRight_image(String right_image) {
            this.right_image = right_image;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public RedDot getRed_dot() {
            return red_dot;
        }

        public void setRed_dot(RedDot red_dot) {
            this.red_dot = red_dot;
        }
    }

    /**
     * Offset x and y are number strings; Integer.parseInt("12") gives 12, but an empty or
     * non-numeric value throws NumberFormatException.
     */
    public static class RedDot {

        private String image;
        private Offset offset;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Offset getOffset() {
            return offset;
        }

        public void setOffset(Offset offset) {
            this.offset = offset;
        }
    }

    /**
     * x and y stay null when missing, and parsing null also throws, so check both before use.
     */
    public static class Offset {

        private String x;
        private String y;

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }
    }

    /**
     * The login settings sit at config.adaption.skin.login; config, adaption and skin may each be
     * null.
     */
    public static class Adaption {

        private Skin skin;

        public Skin getSkin() {
            return skin;
        }

        public void setSkin(Skin skin) {
            this.skin = skin;
        }
    }

    /**
     * logo is a string; theme and login are separate objects, and either may be missing.
     */
    public static class Skin {

        private String logo;
        private Theme theme;
        private Login login;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public Theme getTheme() {
            return theme;
        }

        public void setTheme(Theme theme) {
            this.theme = theme;
        }

        public Login getLogin() {
            return login;
        }

        public void setLogin(Login login) {
            this.login = login;
        }
    }

    /**
     * The JSON shape is {"color":"..","font":{"color":".."},"background":{"color":".."}}. color is
     * a plain string, while font and background are Colour wrappers, so the font colour is
     * getFont().getColor().
     */
    public static class Theme {

        private String color;
        private Colour font;
        private Colour background;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public Colour getFont() {
            return font;
        }

        public void setFont(Colour font) {
            this.font = font;
        }

        public Colour getBackground() {
            return background;
        }

        public void setBackground(Colour background) {
            this.background = background;
        }
    }

    /**
     * Wraps a single color string so that font and background share one shape.
     */
    public static class Colour {

        private String color;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    /**
     * One LoginMethod per way of logging in; any of the five is null when the answer leaves that
     * key out.
     */
    public static class Login {

        private LoginMethod guest;
        private LoginMethod register;
        private LoginMethod mobile;
        private LoginMethod weixin;
        private LoginMethod one_click;

        public LoginMethod getGuest() {
            return guest;
        }

        public void setGuest(LoginMethod guest) {
            this.guest = guest;
        }

        public LoginMethod getRegister() {
            return register;
        }

        public void setRegister(LoginMethod register) {
            this.register = register;
        }

        public LoginMethod getMobile() {
            return mobile;
        }

        public void setMobile(LoginMethod mobile) {
            this.mobile = mobile;
        }

        public LoginMethod getWeixin() {
            return weixin;
        }

        public void setWeixin(LoginMethod weixin) {
            this.weixin = weixin;
        }

        public LoginMethod getOne_click() {
            return one_click;
        }

        public void setOne_click(LoginMethod one_click) {
            this.one_click = one_click;
        }
    }

    /**
     * status and only_login are strings, so compare them with literals first. appid may be null
     * for a login way whose answer carries none.
     */
    public static class LoginMethod {

        private String status;
        private Label label;
        private String image;
        private String only_login;
        private String appid;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Label getLabel() {
            return label;
        }

        public void setLabel(Label label) {
            this.label = label;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getOnly_login() {
            return only_login;
        }

        public void setOnly_login(String only_login) {
            this.only_login = only_login;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }
    }

    /**
     * Text and colour of a login way's label; both are strings and either may be null.
     */
    public static class Label {

        private String text;
        private String color;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
