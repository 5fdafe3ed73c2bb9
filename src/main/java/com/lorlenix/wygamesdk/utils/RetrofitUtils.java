/*
 * Builds one shared Retrofit client for the game SDK. It wraps each server call in a method that
 * finds an endpoint URL, packs the JSON payload and passes the result to an RxJava observer.
 * getInstance creates the singleton on first use; its constructor sets OkHttp timeouts, a separate
 * TLS setup for older Android versions and a lenient Gson converter, then creates the
 * RequestService proxy. Most request methods get their URL from getReqUrl, gzip the JSON, sign the
 * compressed bytes, run on the io scheduler and deliver results on the Android main thread. If no
 * URL is found, no request is made and the observer is never called; a toast or log line appears
 * instead.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.bean.result.ResultAlipayInitBody;
import com.lorlenix.wygamesdk.bean.result.ResultCheckUserPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultContent;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.request.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every request goes through the one RequestService built here, so all calls share the same OkHttp
 * client, timeouts and converters.
 */
public class RetrofitUtils {

    /**
     * Declared volatile so the double-checked locking in getInstance never lets another thread see
     * a partly built instance.
     */
    private static volatile RetrofitUtils sInstance;
    private RequestService mService;
    private Retrofit mRetrofit;
    /**
     * Used in milliseconds for the read, write and connect timeouts alike, so each phase of a
     * request may take up to 8 seconds.
     */
    private static final int TIME_OUT = 8000;
    /**
     * Holds 17 candidate base URLs, indexed 0 to 16. The index stored under BASE_URL_INDEX selects
     * one of them as BASE_URL.
     */
    public static List<String> BaseUrlLists = new ArrayList<>(Arrays.asList(
            "https://api.alpha.example/",
            "https://api.beta.example/",

            "https://node1.alpha.example/",
            "https://node2.alpha.example/",
            "https://node3.alpha.example/",
            "https://node4.alpha.example/",
            "https://node5.alpha.example/",

            "https://node1.beta.example/",
            "https://node2.beta.example/",
            "https://node3.beta.example/",
            "https://node4.beta.example/",
            "https://node5.beta.example/",

            "https://node1.gamma.example/",
            "https://node2.gamma.example/",
            "https://node3.gamma.example/",
            "https://node4.gamma.example/",
            "https://node5.gamma.example/"));
    /**
     * SpUtils key whose stored value is the decimal index into BaseUrlLists.
     */
    public static final String BASE_URL_INDEX = "base_url_index";
    /**
     * Computed once, when the class loads. A new index stored later only takes effect in a later
     * process. With nothing stored, the default "0" picks the first entry. A stored value that is
     * not a number, or is outside 0 to 16, makes this lookup throw during class initialization.
     */
    public static final String BASE_URL = BaseUrlLists.get(Integer.parseInt(SpUtils.getInstance().getString(BASE_URL_INDEX,"0")));
    public static String url = "";
    // Delegates all checks to the platform's default trust store
    final X509TrustManager trustManager =  new X509TrustManager() {
                // Builds a new default TrustManagerFactory on every call and returns its first
                // X509TrustManager. It wraps any setup failure in a CertificateException, so the
                // check methods report it as a failed certificate check.
                private X509TrustManager platformTrustManager() throws CertificateException {
                    try {
                        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // A null KeyStore makes the factory load the platform's system trust store
                        // rather than a custom one.
                        factory.init((KeyStore) null);
                        for (TrustManager manager : factory.getTrustManagers()) {
                            if (manager instanceof X509TrustManager) {
                                return (X509TrustManager) manager;
                            }
                        }
                    } catch (GeneralSecurityException e) {
                        throw new CertificateException(e);
                    }
                    // Reached only when the factory returns no X509 manager; this too is reported
                    // as a certificate failure.
                    throw new CertificateException("No X509TrustManager available");
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTrustManager().checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Server chains are accepted or rejected exactly as the platform's default
                    // trust manager decides; a thrown CertificateException fails the TLS
                    // handshake.
                    platformTrustManager().checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    try {
                        return platformTrustManager().getAcceptedIssuers();
                    } catch (CertificateException e) {
                        // When the platform manager cannot be obtained, it reports no accepted
                        // issuers rather than throwing, because this method may not throw checked
                        // exceptions.
                        return new X509Certificate[0];
                    }
                }
            }
            ;

    /**
     * Private so that instances come only from getInstance. Each newBuilder step copies the
     * previous client's settings, so the timeouts and the optional TLS settings add up on top of
     * the RetrofitUrlManager configuration.
     */
    private RetrofitUtils() {

        // The builder first passes through RetrofitUrlManager, so the library's setup is applied
        // before the timeouts below.
        OkHttpClient client = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
        client = client.newBuilder().readTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
        client = client.newBuilder().writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
        client = client.newBuilder().connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
        // Applies only on API level 19 and below. There the client gets a TlsSocketFactory built
        // on the trust manager above, and the same manager is passed to OkHttp so it can use it
        // for certificate chain cleaning.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            client = client.newBuilder().sslSocketFactory(new TlsSocketFactory(trustManager), trustManager)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            // Host names are still checked against the certificate by the
                            // platform's default verifier; the custom verifier only delegates.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    })
                    .build();
        }
        // Lenient Gson accepts slightly malformed JSON in responses instead of failing the parse.
        Gson gson = new GsonBuilder().setLenient().create();
        // Relative service paths resolve against BASE_URL. RxJava2CallAdapterFactory lets
        // RequestService methods return Observables that the methods below subscribe to.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client.newBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mService = mRetrofit.create(RequestService.class);
    }
    /**
     * URL-encodes the JSON as UTF-8. It returns an empty string only if the encoding is not
     * supported, which does not happen for UTF-8 on Java platforms. In this class only alipayInit
     * uses it.
     */
    private String encoderJson(String json) {
        try {
            return URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists; the second check
     * inside the lock stops two threads from both constructing it.
     */
    public static RetrofitUtils getInstance() {
        if(sInstance == null) {
            synchronized (RetrofitUtils.class) {
                if(sInstance == null) {
                    sInstance = new RetrofitUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the given url when it is non-empty. Otherwise it returns the value stored under key,
     * or "" when that is empty too. For example, an empty GameConfig.baseUrlRegister with
     * "BaseUrlRegister" stored as a non-empty value returns the stored value. Callers treat "" as
     * meaning no endpoint.
     */
    private String getReqUrl(String key,String url){
        if(TextUtils.isEmpty(url)){
            // Reads the stored value twice, once to test it and once to use it.
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(key))){
                url = SpUtils.getInstance().getString(key);
            }else {
                url = "";
            }
        }
        return url;
    }

    public void checkUserPhone(String json,io.reactivex.Observer<ResultContent<ResultCheckUserPhoneBody>> callback) {
    }

    /**
     * object: 获取验证码
     */
    public void getVerificationCode(String json,io.reactivex.Observer<ResponseBody> callback) {
        // The URL comes from GameConfig first, with the stored BaseUrlSmscode value as the
        // fallback.
        String getUrl = getReqUrl("BaseUrlSmscode",GameConfig.baseUrlSmsCode);
        // The body and its signature are built before the URL check, so a missing URL still costs
        // a compression but sends nothing.
        byte[] gzip= GzipCodec.gzipCompress(json);
        // The body holds gzip bytes under a JSON media type. The signature header must be computed
        // from these same compressed bytes, not from the raw JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            // The request runs on the io scheduler, and the callback's onNext and onError arrive
            // on the main thread, so the observer may touch UI directly.
            mService.getVerificationCode(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            // On a missing URL the callback is never invoked, so a caller waiting on it for
            // progress or state will not be notified.
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_get_code_parameter_error", "string")));
        }
    }

    /**
     * object: SDK init
     */
    public void init(String json,io.reactivex.Observer<ResponseBody> callback) {
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        // Unlike most calls, init takes no URL argument and does no empty check, so it always
        // sends.
        mService.init(GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * 注册接口
     */
    public void register(String json,io.reactivex.Observer<ResponseBody> callback) {
        // Falls back to the value stored under BaseUrlRegister.
        String getUrl =  getReqUrl("BaseUrlRegister",GameConfig.baseUrlRegister);
        byte[] gzip= GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.register(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_register_fail_parameter_error", "string")));
        }
    }

    /**
     * 登录接口
     */
    public void login(String json,String loginType,io.reactivex.Observer<ResponseBody> callback) {
        // Stays empty for any login type without a case (for example "2"), which leads to the
        // error toast below. Integer.valueOf throws NumberFormatException for a loginType that is
        // null or not numeric.
        String uri = "";
        // 0游客登录,1账号登录,3手机登录,4token登录,5微信登录,6一键登录
        switch (Integer.valueOf(loginType)) {
            case 0:
                uri = getReqUrl("BaseUrlGuestLogin",GameConfig.baseUrlGuestLogin);
                break;

            case 1:
                uri =getReqUrl("BaseUrlLogin",GameConfig.loginUrl);
                break;
            case 3:
                uri = getReqUrl("BaseUrlMobileLogin",GameConfig.baseUrlMobileLogin);
                break;
            case 4:
                uri = getReqUrl("BaseUrlTokenLogin",GameConfig.baseUrlTokenLogin);
                // Token login falls back to the account-login URL when no token URL resolves; if
                // both are empty, uri stays "" and the toast is shown.
                if(TextUtils.isEmpty(uri) && !TextUtils.isEmpty(getReqUrl("BaseUrlLogin",GameConfig.loginUrl))){
                    uri =getReqUrl("BaseUrlLogin",GameConfig.loginUrl);
                }
                break;
            case 5:
                uri =getReqUrl("BaseUrlWxLogin",GameConfig.baseUrlWxLogin);
                break;
            case 6:
                uri = getReqUrl("BaseUrlOneClickLogin",GameConfig.baseUrlOneClickLogin);
                break;

        }
        // All login types share one service method; only the resolved uri differs between them.
        byte[] gzip = GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        // A uri of "" here means the login type matched no case or its URL resolved to nothing.
        if(!TextUtils.isEmpty(uri)) {
            mService.login(uri, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
        }
    }

    /**
     * desc: coin订单接口
     */
    public void coinOrder(String json,io.reactivex.Observer<ResponseBody> callback) {
        // Both branches resolve the same BaseUrlCoinOrder URL and call the same service method.
        // They differ only in the log text written when the URL is missing.
        if(PayDialogFrame.skipParamCheck){
            String getUrl = getReqUrl("BaseUrlCoinOrder",GameConfig.coinOrderUrl);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.coinOrder(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                Logger.logLong("subscribe error");
            }
        }else {
            // Here a missing URL is only logged, with no toast.
            String getUrl = getReqUrl("BaseUrlCoinOrder",GameConfig.coinOrderUrl);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.coinOrder(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                Logger.logLong("coinOrder error");
            }
        }

    }

    /**
     * desc: 建立订单 创建平台订单号
     */
    public void createOrder(String json,io.reactivex.Observer<ResponseBody> callback) {
        // When PayDialogFrame.skipParamCheck is set, creating an order goes to the coin-order
        // endpoint and its service method instead of the create-order one.
        if(PayDialogFrame.skipParamCheck){
            String getUrl = getReqUrl("BaseUrlCoinOrder",GameConfig.coinOrderUrl);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.coinOrder(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                Logger.logLong("subscribe error");
            }
        }else {
            // The regular path uses the create-order URL and shows a toast, not a log line, when
            // it is missing.
            String getUrl =  getReqUrl("BaseUrlCreateOrder",GameConfig.baseUrlCreateOrder);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.createOrder(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_order_parameter_error", "string")));
            }
        }

    }

    /**
     * desc: 支付状态查询
     */
    public void checkOrderState(String json,io.reactivex.Observer<ResponseBody> callback) {
        // The flag selects the coin-order check endpoint and service method; both branches show
        // the same toast on a missing URL.
        if(PayDialogFrame.skipParamCheck){
            String getUrl = getReqUrl("BaseUrlCoinOrderCheck",GameConfig.baseUrlCoinOrderCheck);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.coinOrderCheck(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_order_fail_parameter_error", "string")));
            }
        }else {
            // Regular order-state check, resolved from GameConfig.baseUrlCheckOrder or the
            // BaseUrlCheckOrder stored value.
            String getUrl = getReqUrl("BaseUrlCheckOrder",GameConfig.baseUrlCheckOrder);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.checkOrderState(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_order_fail_parameter_error", "string")));
            }
        }

    }

    /**
     * desc: 上报订阅
     */
    public void subscribe(String json,io.reactivex.Observer<ResponseBody> callback) {
        // A missing URL is only logged, so the user sees nothing.
        String getUrl = getReqUrl("BaseUrlSubscribe", GameConfig.baseUrlSubscribe);
        byte[] gzip = GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if (!TextUtils.isEmpty(getUrl)) {
            mService.subscribe(getUrl, GzipCodec.sign(gzip), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            // The callback is not invoked on this path.
            Logger.logLong("subscribe error");
        }
    }

    /**
     * desc: 重置密码
     */
    public void recoverPwd(String json, io.reactivex.Observer<ResponseBody> callback) {
        // Uses the reset-password URL with the same gzip, sign and subscribe sequence as the other
        // endpoints.
        String getUrl =  getReqUrl("BaseUrlResetPassword",GameConfig.baseUrlResetPassword);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.recoverPwd(getUrl,GzipCodec.sign(gzip), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_reset_pwd_parameter_error", "string")));
        }
    }

    /**
     * desc: 修改密码
     */
    public void changePwd(String json,io.reactivex.Observer<ResponseBody> callback) {
        // Falls back to the value stored under BaseUrlChangePassword.
        String getUrl =  getReqUrl("BaseUrlChangePassword",GameConfig.baseUrlChangePassword);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            // Goes through the same service method as recoverPwd; only the resolved URL differs.
            mService.recoverPwd(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_change_pwd_parameter_error", "string")));
        }
    }

    /**
     * Sends an ad-view report to the URL from GameConfig.baseUrlAdView or the BaseUrlAdView stored
     * value; a missing URL is only logged.
     */
    public void adView(String json,io.reactivex.Observer<ResponseBody> callback) {
        String getUrl = getReqUrl("BaseUrlAdView",GameConfig.baseUrlAdView);
        byte[] data =  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.adView(getUrl, GzipCodec.sign(data),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            Logger.logLong("adView error");
        }
    }

    /**
     * desc: 角色信息上报
     */
    public void sendRoleInfo(String json,io.reactivex.Observer<ResponseBody> callback) {
        // A missing URL is only logged, with no toast.
        String getUrl =  getReqUrl("BaseUrlSendRoleInfo",GameConfig.baseUrlSendRoleInfo);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.sendRoleInfo(getUrl, GzipCodec.sign(gzip), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            Logger.logLong("上报角色信息参数异常");
        }
    }

    /**
     * desc: 实名认证
     */
    public void realName(String json, io.reactivex.Observer<ResponseBody> callback) {
        // Resolved from GameConfig.baseUrlRealName, falling back to the BaseUrlRealName stored
        // value.
        String getUrl =  getReqUrl("BaseUrlRealName",GameConfig.baseUrlRealName);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.realName(getUrl, GzipCodec.sign(gzip), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_real_name_fail_parameter_error", "string")));
        }
    }

    /**
     * desc: 绑定手机
     */
    public void bindPhone(String json, io.reactivex.Observer<ResponseBody> callback) {
        // Resolved from GameConfig.baseUrlBindPhone, falling back to the BaseUrlBindPhone stored
        // value.
        String getUrl =  getReqUrl("BaseUrlBindPhone",GameConfig.baseUrlBindPhone);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.bindPhone(getUrl, GzipCodec.sign(gzip), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_bind_phone_parameter_error", "string")));
        }
    }

    /**
     * desc: 支付宝初始化
     */
    public void alipayInit(String json, io.reactivex.Observer<ResultContent<ResultAlipayInitBody>> callback) {
        // Unlike the other calls, the body here is the URL-encoded JSON string, neither gzipped
        // nor signed. If encoding failed, the body would be empty.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(json));
        // GameConfig.txAlipaySwitch must not be null, because equals is called on it. Exactly "1"
        // selects txAlipayInit; any other value uses alipayInit. Neither call takes a URL
        // argument.
        if(GameConfig.txAlipaySwitch.equals("1")) {
            mService.txAlipayInit(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            mService.alipayInit(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        }
    }

    /**
     * desc: 绑定微信
     */
    public void wxBind(String json, io.reactivex.Observer<ResponseBody> callback) {
        // Resolved from GameConfig.baseUrlWxBind, falling back to the BaseUrlWxBind stored value.
        String getUrl =  getReqUrl("BaseUrlWxBind",GameConfig.baseUrlWxBind);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.wxBind(getUrl, GzipCodec.sign(gzip), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_bind_fail_parameter_error", "string")));
        }
    }

    public void getUserAppsInfo(String json,io.reactivex.Observer<ResultContent<JSONObject>> callback) {

    }

    public void deductPlatformCurrency(String json,io.reactivex.Observer<ResultContent<JSONObject>> callback) {

    }

    /**
     * desc: apl包上报
     */
    public void sendAplist(String apl,String json, io.reactivex.Observer<ResponseBody> callback) {
        // The target URL is the caller's apl argument as given; getReqUrl is not used, so nothing
        // stored stands in when it is empty.
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        // An empty apl is only logged and the callback is not invoked.
        if(!TextUtils.isEmpty(apl)) {
            mService.sendAplist(apl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            Logger.logLong("send apl error");
        }
    }

    /**
     * desc: 开关app
     */
    public void openCloseApp(String json, io.reactivex.Observer<ResponseBody> callback) {
        // Resolved from GameConfig.openCloseAppUrl, falling back to the BaseUrlOpenCloseApp stored
        // value; a missing URL is only logged.
        String getUrl =  getReqUrl("BaseUrlOpenCloseApp",GameConfig.openCloseAppUrl);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.openCloseApp(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            Logger.logLong("openClose error");
        }
    }

    /**
     * 发送商品附加属性
     */
    public void orderExtra(String json, io.reactivex.Observer<ResponseBody> callback) {
        // With skipParamCheck set, the extra attributes go to the coin-order-extra endpoint
        // through coinOrderExtra; both branches show the same toast on a missing URL.
        if(PayDialogFrame.skipParamCheck){
            String getUrl =  getReqUrl("BaseUrlCoinOrderExtra",GameConfig.baseUrlCoinOrderExtra);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.coinOrderExtra(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_order_extra_parameter_error", "string")));
            }
        }else {
            // Regular path, resolved from GameConfig.baseUrlOrderExtra or the BaseUrlOrderExtra
            // stored value.
            String getUrl = getReqUrl("BaseUrlOrderExtra",GameConfig.baseUrlOrderExtra);
            byte[] gzip=  GzipCodec.gzipCompress(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
            if(!TextUtils.isEmpty(getUrl)) {
                mService.orderExtra(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_order_extra_parameter_error", "string")));
            }
        }

    }

    /**
     * desc: 重定向
     */
    public void redirectInit(String json, io.reactivex.Observer<ResponseBody> callback) {
        // The stored fallback key is "wyRedirectUrl", unlike the BaseUrl-prefixed keys used
        // elsewhere. A missing URL shows the init parameter-error toast.
        String getUrl =  getReqUrl("wyRedirectUrl", GameConfig.redirectUrl);
        byte[] gzip=  GzipCodec.gzipCompress(json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzip);
        if(!TextUtils.isEmpty(getUrl)) {
            mService.redirectInit(getUrl, GzipCodec.sign(gzip),body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error", "string")));

        }

    }


}
