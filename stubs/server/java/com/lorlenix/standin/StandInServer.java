package com.lorlenix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in game server (sign-in and billing) for tests and the example start: a plain stand-in,
 * not the product's server. A com.sun.net.httpserver server on a free 127.0.0.1 port, with a
 * Moquette MQTT broker on another. Everything is kept in memory and each answer is computed from
 * the request; only the operator settings below are configuration.
 *
 * SDK calls (RequestService): POST, body = gzip of the JSON that RequestBodyBuilder writes, with
 * gzip header bytes 0-2 and 4-7 randomised (GzipCodec); header "sign" =
 * md5hex(md5hex(body bytes) + app secret). The server restores the header, inflates, finds the app
 * by "app.id", checks the sign and answers gzip JSON in the same codec. An unknown app or a wrong
 * sign is refused with {"status":"error","errmsg":...}. Paths: "init", "redirect", "app_list",
 * "open_close" and each init "api_list" key (URL = baseUrl() + key).
 * Every request holds {"app":{"id","package",...},"channel":{"campaign","version","package",
 * "sdk_version",...},"device":{"id","imei","oaid",...}} and, per call:
 *   init, redirect        -> {status:"ok", device:{id}, api_list:{key: url}, actions, config, server[, extend]}
 *                            (or {status:"redirect", url} while setInitRedirect(true))
 *   register              user{name,password(md5)}                       -> login answer
 *   login                 user{name,password}                            -> login answer
 *   login_guest           device.id (a guest per device), or oauth{oauth_app{ext_game_id},
 *                         oauth_user{ext_ssoid,ext_token,extend},src}   -> login answer
 *   login_token           user{id,token}                                 -> login answer | {status:"relogin"}
 *   login_mobile          mobile{phone,code}                             -> login answer
 *   login_weixin          weixin{code}                                   -> login answer
 *   login_one_click       one_click{token = "standin-pns:" + phone}      -> login answer
 *     login answer = {status:"ok", user{id,token,name,password,created:"1|0"}, actions[{type,force}]}
 *     (every account the server creates gets a password it makes up; user.password is that plain
 *     password while it is still the account's, "" once a chosen one (register, reset, change) replaced it)
 *   sms_code              mobile{phone,type}    -> {status} (the code is logged, see smsCodeFor)
 *   mobile                user{id,token}, mobile{phone,code}             -> {status}
 *   real_name             user{id,token}, real_name{name,id_card}        -> {status}
 *   password_reset        mobile{phone,code}, user{password}             -> {status, user{name}}
 *   password_change       user{id,token,password,new_password}           -> {status}
 *   weixin_auth           user{id,token}, weixin{code}                   -> {status}
 *   order, coin_order     order{server,item,item_id,role_id,role_level,role_name,cp_order_id,amount,
 *                         cp_extra_info}, user{id,token}  -> {status, order{id, pay_method[{name,logo,order_url,type,popup}]}}
 *   order_extra, coin_order_extra   order{id,pay_type}, user{id,token}  -> {status[, popup{...}]}
 *   order_check, coin_order_check   order{id}, user{id,token}           -> {status, order{id,pay_status}}
 *   role                  role{server,level,name,id,extend}, user{id,token}  -> {status}
 *   subscribe             user{id,token} -> {status, payload{type:"mqtt",ip,port,username,password,
 *                         keep_alive,client_id,topics[{topic:"wy/user/<uid>",qos:"1",unsubscribe:"exit"}]}}
 *   adview, app_list, open_close    anything -> {status} (kept, see received)
 * Alipay init ("alipay/init", "alipay/tx_init"): URL-encoded JSON, no sign, plain JSON {status, data}.
 * Framework calls (DcHttp): form-encoded POST, plain JSON {code, msg, data}:
 *   sdk/authlogin     uid, userToken  -> data{user_id, token, username}
 *   sdk/order/create  user_id, token, price, product_id, ... -> data{orderId, payType:1}
 *   sdk/event         anything -> data{}
 * Orders stay unpaid (pay_status "0") until markPaid.
 */
public class StandInServer {

    private static final String PNS_PREFIX = "standin-pns:";
    private static final String[] API_KEYS = {"register", "login", "login_guest", "login_token", "login_mobile",
            "login_one_click", "login_weixin", "sms_code", "mobile", "order", "order_extra", "order_check", "role",
            "real_name", "password_reset", "password_change", "weixin_auth", "subscribe", "adview", "coin_order",
            "coin_order_check", "coin_order_extra"};

    private static class Account {
        String id, name, password = "", issuedPassword = "", phone = "", realName = "", idCard = "", openId = "";
    }

    private static class Order {
        String id, uid, payType = "", payStatus = "0";
        boolean coin;
        JsonObject order;
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private Server broker;
    private int brokerPort;
    private int seq = 10000;

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    // a device id to its guest account, a fusion channel user to its account
    private final Map<String, String> accountByKey = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> frameworkTokens = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    // MQTT client id -> the topics it is subscribed to, as the broker reports them
    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    // operator settings
    private final Map<String, JsonElement> initParts = new LinkedHashMap<>();
    private final Map<String, String> loginActions = new LinkedHashMap<>();
    private JsonArray payMethods;
    private boolean initRedirect;

    /**
     * Starts the HTTP server and the MQTT broker, each on a free loopback port.
     */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.brokerPort = freePort();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(server.brokerPort));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        server.broker = new Server();
        server.broker.startServer(new MemoryConfig(props));
        server.broker.addInterceptHandler(server.new SubscriptionTracker());

        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        server.initParts.put("actions", new JsonArray());
        server.initParts.put("config", JsonParser.parseString(server.defaultConfig()));
        server.payMethods = JsonParser.parseString("[{\"name\":\"微信支付\",\"type\":\"weixin_h5\",\"popup\":\"0\"},"
                + "{\"name\":\"支付宝\",\"type\":\"alipay_h5\",\"popup\":\"0\"},"
                + "{\"name\":\"银行卡支付\",\"type\":\"bank_h5\",\"popup\":\"0\"}]").getAsJsonArray();
        log("listening on " + server.baseUrl() + ", MQTT broker on 127.0.0.1:" + server.brokerPort);
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        broker.stopServer();
    }

    /**
     * "http://127.0.0.1:PORT/": what RetrofitUrlManager.setGlobalDomain and PlatformConfig's
     * JYSL_BASE_URL take.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int mqttPort() {
        return brokerPort;
    }

    public synchronized void registerApp(String appId, String secret) {
        apps.put(appId, secret);
    }

    /**
     * Sets a top-level part of the init answer as an operator would: "actions" (array), "config",
     * "extend" or "server" (objects); null json removes it. Defaults: no actions, the config of
     * defaultConfig(), a computed "server".
     */
    public synchronized void setInitPart(String key, String json) {
        if (json == null) {
            initParts.remove(key);
        } else {
            initParts.put(key, JsonParser.parseString(json));
        }
    }

    /**
     * While on, init answers "redirect" to baseUrl() + "redirect", which answers the init.
     */
    public synchronized void setInitRedirect(boolean on) {
        initRedirect = on;
    }

    /**
     * An action the login answers carry: "mobile" (while the account has no phone), "real_name"
     * (while it has no real-name record) or "subscribe"; force "1" or "0", null removes it.
     */
    public synchronized void setLoginAction(String type, String force) {
        if (force == null) {
            loginActions.remove(type);
        } else {
            loginActions.put(type, force);
        }
    }

    /**
     * The pay methods an order offers: [{name, type, logo?, popup?, extra_popup?}]; order_url is
     * computed per order, extra_popup (an order-extra popup object) is answered by order_extra for
     * that pay type.
     */
    public synchronized void setPayMethods(String jsonArray) {
        payMethods = JsonParser.parseString(jsonArray).getAsJsonArray();
    }

    /**
     * The last SMS code sent to this phone (what the user would read on the phone), or null.
     */
    public synchronized String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Marks an order paid, as the payment provider's notice would. False if there is no such order.
     */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.payStatus = "1";
        log("order " + orderId + " marked paid");
        return true;
    }

    /**
     * Publishes a message to the user's MQTT topic (the topic subscribe hands out).
     */
    public void publish(String uid, String json) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName("wy/user/" + uid).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(),
                "stand-in-server");
        log("published to wy/user/" + uid + ": " + json);
    }

    /**
     * Whether a connected MQTT client is subscribed to the user's topic now (the broker reports
     * subscribe, unsubscribe and disconnect a moment after they happen).
     */
    public synchronized boolean subscribed(String uid) {
        for (Set<String> topics : subscriptions.values()) {
            if (topics.contains("wy/user/" + uid)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void track(String clientId, String topic, boolean on) {
        Set<String> topics = subscriptions.get(clientId);
        if (topics == null) {
            topics = new HashSet<>();
            subscriptions.put(clientId, topics);
        }
        if (on) {
            topics.add(topic);
        } else if (topic == null) {
            subscriptions.remove(clientId);
        } else {
            topics.remove(topic);
        }
        log("mqtt " + clientId + (on ? " subscribed " : " unsubscribed ") + (topic == null ? "all (gone)" : topic));
    }

    private class SubscriptionTracker extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "stand-in-subscriptions";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            log("mqtt broker error: " + error);
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            track(msg.getClientID(), msg.getTopicFilter(), true);
        }

        @Override
        public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
            track(msg.getClientID(), msg.getTopicFilter(), false);
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            track(msg.getClientID(), null, false);
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            track(msg.getClientID(), null, false);
        }
    }

    /**
     * The request JSON (forms as a JSON object) received on a path, oldest first.
     */
    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public String defaultConfig() {
        String base = baseUrl();
        return "{\"service\":{\"url\":\"" + base + "service\",\"qq\":\"800000000\",\"tel\":\"4000000000\","
                + "\"privacy\":\"" + base + "privacy\",\"agreement\":\"" + base + "agreement\"},"
                + "\"user_center\":{\"type\":\"web\",\"url\":\"" + base + "user_center\",\"size\":\"420\"},"
                + "\"auto_login\":\"0\","
                + "\"docker\":{\"status\":\"1\",\"red_dot\":{\"offset\":{\"x\":\"0\",\"y\":\"0\"}}},"
                + "\"adaption\":{\"skin\":{\"login\":{\"guest\":{\"status\":\"1\",\"label\":{\"text\":\"Guest\"}},"
                + "\"register\":{\"status\":\"1\",\"only_login\":\"0\",\"label\":{\"text\":\"Account\"}},"
                + "\"mobile\":{\"status\":\"1\",\"label\":{\"text\":\"Phone\"}},"
                + "\"weixin\":{\"status\":\"0\"},\"one_click\":{\"status\":\"0\"}}}}}";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] raw = readAll(ex.getRequestBody());
        int code = 200;
        byte[] answer;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                answer = ("<html><body>stand-in page: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else if (path.startsWith("sdk/")) {
                answer = framework(path, form(new String(raw, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (path.startsWith("alipay/")) {
                answer = alipay(path, URLDecoder.decode(new String(raw, StandardCharsets.UTF_8), "UTF-8")).toString()
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                JsonObject reply = sdk(path, raw, ex.getRequestHeaders().getFirst("sign"));
                if (reply == null) {
                    code = 404;
                    answer = new byte[0];
                } else {
                    log(path + " -> " + reply);
                    answer = encode(reply.toString());
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                }
            }
        } catch (Exception e) {
            log(path + " failed: " + e);
            code = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(answer);
            out.close();
        }
        ex.close();
    }

    // SDK calls: decode, check the app and sign, then answer by path
    private synchronized JsonObject sdk(String path, byte[] raw, String sign) throws IOException {
        boolean known = path.equals("init") || path.equals("redirect") || path.equals("app_list")
                || path.equals("open_close") || Arrays.asList(API_KEYS).contains(path);
        if (!known) {
            return null;
        }
        JsonObject req = JsonParser.parseString(decode(raw)).getAsJsonObject();
        keep(path, req.toString());
        log(path + " <- " + req);
        String appId = stringAt(req, "app.id");
        String secret = apps.get(appId);
        if (secret == null) {
            return error("unknown app id: " + appId);
        }
        if (!md5(md5(raw) + secret).equals(sign)) {
            return error("sign check failed for app " + appId);
        }
        switch (path) {
            case "init":
                return initRedirect ? status("redirect", "url", baseUrl() + "redirect") : init(req);
            case "redirect":
                return init(req);
            case "register":
                return register(req);
            case "login":
                return accountLogin(req);
            case "login_guest":
                return req.has("oauth") ? oauthLogin(req) : guestLogin(req);
            case "login_token":
                return tokenLogin(req);
            case "login_mobile":
                return mobileLogin(req);
            case "login_weixin":
                return weixinLogin(req);
            case "login_one_click":
                return oneClickLogin(req);
            case "sms_code":
                return smsCode(req);
            case "mobile":
                return bindPhone(req);
            case "real_name":
                return realName(req);
            case "password_reset":
                return resetPassword(req);
            case "password_change":
                return changePassword(req);
            case "weixin_auth":
                return bindWeixin(req);
            case "order":
            case "coin_order":
                return createOrder(req, path.startsWith("coin"));
            case "order_extra":
            case "coin_order_extra":
                return orderExtra(req, path.startsWith("coin"));
            case "order_check":
            case "coin_order_check":
                return checkOrder(req, path.startsWith("coin"));
            case "role":
                return signedIn(req) == null ? error("login expired, please log in again") : ok();
            case "subscribe":
                return subscribe(req);
            default:
                // adview, app_list, open_close: kept only
                return ok();
        }
    }

    private JsonObject init(JsonObject req) {
        String deviceId = stringAt(req, "device.id");
        if (deviceId.isEmpty()) {
            deviceId = "dev" + randomDigits(12);
        }
        JsonObject answer = ok();
        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        answer.add("device", device);
        JsonObject apiList = new JsonObject();
        for (String key : API_KEYS) {
            apiList.addProperty(key, baseUrl() + key);
        }
        answer.add("api_list", apiList);
        JsonObject server = new JsonObject();
        server.addProperty("version", "1.0.0");
        server.addProperty("run_env", "prod");
        server.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        server.addProperty("product_id", stringAt(req, "app.id"));
        answer.add("server", server);
        for (Map.Entry<String, JsonElement> part : initParts.entrySet()) {
            answer.add(part.getKey(), part.getValue().deepCopy());
        }
        return answer;
    }

    private JsonObject register(JsonObject req) {
        String name = stringAt(req, "user.name");
        String password = stringAt(req, "user.password");
        if (name.isEmpty() || password.isEmpty()) {
            return error("account and password are required");
        }
        if (byName(name) != null) {
            return error("account " + name + " already exists");
        }
        Account a = newAccount(name);
        a.password = password;
        return loginAnswer(a, true);
    }

    private JsonObject accountLogin(JsonObject req) {
        Account a = byName(stringAt(req, "user.name"));
        if (a == null || a.password.isEmpty() || !a.password.equals(stringAt(req, "user.password"))) {
            return error("wrong account or password");
        }
        return loginAnswer(a, false);
    }

    private JsonObject guestLogin(JsonObject req) {
        String deviceId = stringAt(req, "device.id");
        Account a = accounts.get(accountByKey.get(deviceId));
        if (a != null) {
            return loginAnswer(a, false);
        }
        a = newAccount("wy" + randomDigits(8));
        if (!deviceId.isEmpty()) {
            accountByKey.put(deviceId, a.id);
        }
        return loginAnswer(a, true);
    }

    private JsonObject oauthLogin(JsonObject req) {
        String src = stringAt(req, "oauth.src");
        String gameId = stringAt(req, "oauth.oauth_app.ext_game_id");
        String ssoid = stringAt(req, "oauth.oauth_user.ext_ssoid");
        if (ssoid.isEmpty() || stringAt(req, "oauth.oauth_user.ext_token").isEmpty()) {
            return error("channel user and token are required");
        }
        String key = "oauth:" + src + ":" + gameId + ":" + ssoid;
        Account a = accounts.get(accountByKey.get(key));
        if (a != null) {
            return loginAnswer(a, false);
        }
        a = newAccount("ch" + randomDigits(8));
        accountByKey.put(key, a.id);
        return loginAnswer(a, true);
    }

    private JsonObject tokenLogin(JsonObject req) {
        String token = stringAt(req, "user.token");
        String uid = tokens.get(token);
        String given = stringAt(req, "user.id");
        if (uid == null || (!given.isEmpty() && !given.equals(uid))) {
            return status("relogin", "errmsg", "login expired, please log in again");
        }
        return loginAnswer(accounts.get(uid), false, token);
    }

    private JsonObject mobileLogin(JsonObject req) {
        String phone = stringAt(req, "mobile.phone");
        if (!useCode(phone, stringAt(req, "mobile.code"))) {
            return error("wrong verification code");
        }
        return phoneAccount(phone);
    }

    private JsonObject oneClickLogin(JsonObject req) {
        String token = stringAt(req, "one_click.token");
        if (!token.startsWith(PNS_PREFIX) || token.length() == PNS_PREFIX.length()) {
            return error("one-click token is not valid");
        }
        return phoneAccount(token.substring(PNS_PREFIX.length()));
    }

    private JsonObject phoneAccount(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return loginAnswer(a, false);
            }
        }
        Account a = newAccount(phone);
        a.phone = phone;
        return loginAnswer(a, true);
    }

    private JsonObject weixinLogin(JsonObject req) {
        // The stand-in has no WeChat to exchange the code with: the code stands for the WeChat user
        String openId = stringAt(req, "weixin.code");
        if (openId.isEmpty()) {
            return error("WeChat authorization code is required");
        }
        for (Account a : accounts.values()) {
            if (a.openId.equals(openId)) {
                return loginAnswer(a, false);
            }
        }
        Account a = newAccount("wx" + randomDigits(8));
        a.openId = openId;
        return loginAnswer(a, true);
    }

    private JsonObject smsCode(JsonObject req) {
        String phone = stringAt(req, "mobile.phone");
        if (!phone.matches("1\\d{10}")) {
            return error("invalid phone number");
        }
        String code = randomDigits(6);
        smsCodes.put(phone, code);
        log("SMS code for " + phone + " (" + stringAt(req, "mobile.type") + "): " + code);
        return ok();
    }

    private JsonObject bindPhone(JsonObject req) {
        Account a = signedIn(req);
        if (a == null) {
            return error("login expired, please log in again");
        }
        String phone = stringAt(req, "mobile.phone");
        if (!useCode(phone, stringAt(req, "mobile.code"))) {
            return error("wrong verification code");
        }
        for (Account other : accounts.values()) {
            if (other != a && other.phone.equals(phone)) {
                return error("this phone is bound to another account");
            }
        }
        a.phone = phone;
        return ok();
    }

    private JsonObject realName(JsonObject req) {
        Account a = signedIn(req);
        if (a == null) {
            return error("login expired, please log in again");
        }
        String name = stringAt(req, "real_name.name");
        String idCard = stringAt(req, "real_name.id_card");
        if (name.isEmpty() || !idCardValid(idCard)) {
            return error("name or ID card number is not valid");
        }
        a.realName = name;
        a.idCard = idCard;
        return ok();
    }

    private JsonObject resetPassword(JsonObject req) {
        String phone = stringAt(req, "mobile.phone");
        if (!useCode(phone, stringAt(req, "mobile.code"))) {
            return error("wrong verification code");
        }
        String password = stringAt(req, "user.password");
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                if (password.isEmpty()) {
                    return error("password is required");
                }
                a.password = password;
                JsonObject answer = ok();
                JsonObject user = new JsonObject();
                user.addProperty("name", a.name);
                answer.add("user", user);
                return answer;
            }
        }
        return error("no account is bound to this phone");
    }

    private JsonObject changePassword(JsonObject req) {
        Account a = signedIn(req);
        if (a == null) {
            return error("login expired, please log in again");
        }
        if (!a.password.equals(stringAt(req, "user.password"))) {
            return error("the old password is wrong");
        }
        if (stringAt(req, "user.new_password").isEmpty()) {
            return error("password is required");
        }
        a.password = stringAt(req, "user.new_password");
        return ok();
    }

    private JsonObject bindWeixin(JsonObject req) {
        Account a = signedIn(req);
        if (a == null) {
            return error("login expired, please log in again");
        }
        String openId = stringAt(req, "weixin.code");
        if (openId.isEmpty()) {
            return error("WeChat authorization code is required");
        }
        for (Account other : accounts.values()) {
            if (other != a && other.openId.equals(openId)) {
                return error("this WeChat user is bound to another account");
            }
        }
        a.openId = openId;
        return ok();
    }

    private JsonObject createOrder(JsonObject req, boolean coin) {
        Account a = signedIn(req);
        if (a == null) {
            return error("login expired, please log in again");
        }
        // a coin order comes from a web page (JsInterface.coinPay), which sends no cp order id
        if (!coin && stringAt(req, "order.cp_order_id").isEmpty()) {
            return error("cp order id is required");
        }
        try {
            if (new BigDecimal(stringAt(req, "order.amount")).signum() <= 0) {
                return error("amount must be positive");
            }
        } catch (NumberFormatException e) {
            return error("amount is not a number");
        }
        Order order = new Order();
        order.id = "WY" + System.currentTimeMillis() / 1000 + (++seq);
        order.uid = a.id;
        order.coin = coin;
        order.order = req.getAsJsonObject("order").deepCopy();
        orders.put(order.id, order);
        JsonArray methods = new JsonArray();
        for (JsonElement e : payMethods) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.remove("extra_popup");
            m.addProperty("order_url", baseUrl() + "pay?order_id=" + order.id + "&type=" + stringAt(m, "type"));
            methods.add(m);
        }
        JsonObject answer = ok();
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.add("pay_method", methods);
        answer.add("order", o);
        return answer;
    }

    private JsonObject orderExtra(JsonObject req, boolean coin) {
        Order order = ownOrder(req, coin);
        if (order == null) {
            return error("no such order");
        }
        order.payType = stringAt(req, "order.pay_type");
        JsonObject answer = ok();
        for (JsonElement e : payMethods) {
            JsonObject m = e.getAsJsonObject();
            if (stringAt(m, "type").equals(order.payType) && m.has("extra_popup")) {
                answer.add("popup", m.get("extra_popup").deepCopy());
            }
        }
        return answer;
    }

    private JsonObject checkOrder(JsonObject req, boolean coin) {
        Order order = ownOrder(req, coin);
        if (order == null) {
            return error("no such order");
        }
        JsonObject answer = ok();
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("pay_status", order.payStatus);
        answer.add("order", o);
        return answer;
    }

    private Order ownOrder(JsonObject req, boolean coin) {
        Account a = signedIn(req);
        Order order = orders.get(stringAt(req, "order.id"));
        return a == null || order == null || !order.uid.equals(a.id) || order.coin != coin ? null : order;
    }

    private JsonObject subscribe(JsonObject req) {
        Account a = signedIn(req);
        if (a == null) {
            return error("login expired, please log in again");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("type", "mqtt");
        payload.addProperty("ip", "127.0.0.1");
        payload.addProperty("port", String.valueOf(brokerPort));
        payload.addProperty("username", a.id);
        payload.addProperty("password", stringAt(req, "user.token"));
        payload.addProperty("keep_alive", "60");
        payload.addProperty("client_id", "wy_" + a.id + "_" + (++seq));
        JsonObject topic = new JsonObject();
        topic.addProperty("topic", "wy/user/" + a.id);
        topic.addProperty("qos", "1");
        topic.addProperty("unsubscribe", "exit");
        JsonArray topics = new JsonArray();
        topics.add(topic);
        payload.add("topics", topics);
        JsonObject answer = ok();
        answer.add("payload", payload);
        return answer;
    }

    // The framework's calls (DcHttp): forms in, {code, msg, data} out
    private synchronized JsonObject framework(String path, JsonObject form) {
        keep(path, form.toString());
        log(path + " <- " + form);
        JsonObject data = new JsonObject();
        switch (path) {
            case "sdk/authlogin": {
                String uid = stringAt(form, "uid");
                if (!uid.equals(tokens.get(stringAt(form, "userToken")))) {
                    return frameworkAnswer(1, "token check failed, please log in again", null);
                }
                String token = "fw" + randomDigits(16);
                frameworkTokens.put(token, uid);
                data.addProperty("user_id", "fw" + uid);
                data.addProperty("token", token);
                data.addProperty("username", accounts.get(uid).name);
                return frameworkAnswer(0, "", data);
            }
            case "sdk/order/create": {
                if (!frameworkTokens.containsKey(stringAt(form, "token"))) {
                    return frameworkAnswer(1, "login expired, please log in again", null);
                }
                if (!("fw" + frameworkTokens.get(stringAt(form, "token"))).equals(stringAt(form, "user_id"))) {
                    return frameworkAnswer(1, "user_id is not the user of this token", null);
                }
                try {
                    if (new BigDecimal(stringAt(form, "price")).signum() <= 0 || stringAt(form, "product_id").isEmpty()) {
                        return frameworkAnswer(1, "price and product are required", null);
                    }
                } catch (NumberFormatException e) {
                    return frameworkAnswer(1, "price is not a number", null);
                }
                data.addProperty("orderId", "FW" + System.currentTimeMillis() / 1000 + (++seq));
                data.addProperty("payType", 1);
                return frameworkAnswer(0, "", data);
            }
            case "sdk/event":
                return frameworkAnswer(0, "", data);
            default:
                return frameworkAnswer(404, "unknown path " + path, null);
        }
    }

    private JsonObject frameworkAnswer(int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        log("framework -> " + answer);
        return answer;
    }

    private synchronized JsonObject alipay(String path, String json) {
        keep(path, json);
        log(path + " <- " + json);
        JsonObject answer = ok();
        answer.add("data", new JsonObject());
        return answer;
    }

    private Account signedIn(JsonObject req) {
        String uid = tokens.get(stringAt(req, "user.token"));
        return uid != null && uid.equals(stringAt(req, "user.id")) ? accounts.get(uid) : null;
    }

    private JsonObject loginAnswer(Account a, boolean created) {
        String token = randomDigits(8) + md5(a.id + System.nanoTime() + random.nextLong());
        tokens.put(token, a.id);
        return loginAnswer(a, created, token);
    }

    private JsonObject loginAnswer(Account a, boolean created, String token) {
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("token", token);
        user.addProperty("name", a.name);
        user.addProperty("password", md5(a.issuedPassword).equals(a.password) ? a.issuedPassword : "");
        user.addProperty("created", created ? "1" : "0");
        JsonArray actions = new JsonArray();
        for (Map.Entry<String, String> e : loginActions.entrySet()) {
            if ((e.getKey().equals("mobile") && !a.phone.isEmpty())
                    || (e.getKey().equals("real_name") && !a.realName.isEmpty())) {
                continue;
            }
            JsonObject action = new JsonObject();
            action.addProperty("type", e.getKey());
            action.addProperty("force", e.getValue());
            actions.add(action);
        }
        JsonObject answer = ok();
        answer.add("user", user);
        answer.add("actions", actions);
        return answer;
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.id = String.valueOf(++seq);
        a.name = name;
        a.issuedPassword = randomDigits(8);
        a.password = md5(a.issuedPassword);
        accounts.put(a.id, a);
        return a;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    // A code is good once
    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private void keep(String path, String json) {
        List<String> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(json);
    }

    // 18 characters, the last one the ISO 7064 check of the first 17
    private static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private static JsonObject ok() {
        return status("ok", null, null);
    }

    private static JsonObject error(String message) {
        return status("error", "errmsg", message);
    }

    private static JsonObject status(String status, String key, String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (key != null) {
            answer.addProperty(key, value);
        }
        return answer;
    }

    // A dotted path's string value, "" when missing
    private static String stringAt(JsonObject json, String path) {
        JsonElement e = json;
        for (String key : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) {
                return "";
            }
            e = e.getAsJsonObject().get(key);
        }
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject form(String body) throws IOException {
        JsonObject json = new JsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            json.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return json;
    }

    // GzipCodec's format: a gzip stream whose header bytes 0-2 and 4-7 are random
    private String decode(byte[] data) throws IOException {
        byte[] copy = data.clone();
        copy[0] = (byte) 0x1f;
        copy[1] = (byte) 0x8b;
        copy[2] = (byte) 0x08;
        copy[4] = copy[5] = copy[6] = copy[7] = 0;
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(copy))), StandardCharsets.UTF_8);
    }

    private byte[] encode(String json) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(json.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        byte[] data = bos.toByteArray();
        for (int i : new int[]{0, 1, 2, 4, 5, 6, 7}) {
            data[i] = (byte) random.nextInt(255);
        }
        return data;
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }
}
