package com.lorlenix.wygamesdk.request;

import com.lorlenix.wygamesdk.bean.result.ResultAlipayInitBody;
import com.lorlenix.wygamesdk.bean.result.ResultContent;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The game server's calls. Every body but alipay's is the gzip-coded JSON of RequestBodyBuilder,
 * signed in the "sign" header (GzipCodec.sign); the answers are gzip-coded too
 * (GzipCodec.readResponseBody). Except for init and alipay, the full URL comes from init's api_list.
 */
public interface RequestService {

    // Relative to RetrofitUtils.BASE_URL (or the global domain RetrofitUrlManager puts in its place)
    @POST("init")
    Observable<ResponseBody> init(@Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> redirectInit(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /**
     * Nothing is sent until the returned Observable is subscribed. Retrofit leaves out a header
     * whose value is null.
     */
    @POST
    Observable<ResponseBody> getVerificationCode(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> register(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> login(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> createOrder(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /**
     * Coin orders have their own create, check and extra calls alongside the plain ones.
     */
    @POST
    Observable<ResponseBody> coinOrder(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> checkOrderState(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> coinOrderCheck(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /**
     * The plain order-extra call. coinOrderExtra is its counterpart for coin orders.
     */
    @POST
    Observable<ResponseBody> orderExtra(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> coinOrderExtra(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> subscribe(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    // Password reset and password change: the URL tells them apart
    @POST
    Observable<ResponseBody> recoverPwd(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> adView(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> sendRoleInfo(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> realName(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> bindPhone(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> wxBind(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> sendAplist(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> openCloseApp(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    // URL-encoded JSON, no sign, plain JSON answer
    @POST("alipay/tx_init")
    Observable<ResultContent<ResultAlipayInitBody>> txAlipayInit(@Body RequestBody body);

    /**
     * The typed answer is parsed by the client's converter, unlike the ResponseBody calls, which
     * the caller decodes itself.
     */
    @POST("alipay/init")
    Observable<ResultContent<ResultAlipayInitBody>> alipayInit(@Body RequestBody body);
}
