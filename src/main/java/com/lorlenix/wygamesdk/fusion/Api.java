/*
 * Sends the fusion login and order-creation requests to the server and turns each response into a
 * callback on the handlers stored in WyGame. Both methods hand a request body from
 * RequestBodyBuilder to RetrofitUtils with an Observer, read the gzip-decoded body and parse it as
 * JSON. They then branch on a null result, then on status "ok", then on whether a user or order is
 * present. A successful login also writes the token into GameConfig, saves the account and passes
 * the result to WyMqttService before reporting success. Any exception while reading or parsing is
 * caught and reported as a failure with the localized message.
 */
package com.lorlenix.wygamesdk.fusion;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class Api {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile Api sInstance;

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    /**
     * src goes into the oauth section of the request; ext_game_id, ext_ssoid and ext_token
     * identify the app and user to the server.
     */
    public void fusionLogin(final String src, String ext_game_id, String ext_ssoid, String ext_token) {

        ReqLoginOauthApp oauth_app = new ReqLoginOauthApp(ext_game_id);
        // The four extended user fields are sent as empty strings.
        ReqLoginOauthUserExtend oauthUserExtend = new ReqLoginOauthUserExtend("", "", "", "");
        ReqLoginOauthUser oauth_user = new ReqLoginOauthUser(ext_ssoid, ext_token, oauthUserExtend);
        ReqLoginOauth oauth = new ReqLoginOauth(oauth_app, oauth_user, src);

        // Every plain login field is empty or "0"; only the oauth object carries identifying data.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest(
                "", "", "", "", "0", "", "", "", "", oauth
                )
                , "0", new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    String result = GzipCodec.readResponseBody(body);
                    ResultLoginBody resultLogin = JsonFormatter.parse(result, ResultLoginBody.class);
                    // Each failure path reports through the same login callback, checking it for
                    // null first, so login can run with no handler set.
                    if (resultLogin != null) {

                        // Status is compared to the literal "ok"; a null status throws here and is
                        // caught below as a failure.
                        if (resultLogin.getStatus().equals("ok")) {

                            if (resultLogin.getUser() != null) {

                                LoginInfo loginInfo = new LoginInfo(resultLogin.getUser().getId(), resultLogin.getUser().getToken());

                                // Stored before the success callback runs, so code in the callback
                                // can already use GameConfig.token.
                                GameConfig.token = resultLogin.getUser().getToken();

                                // The account is saved with the login-type string from the
                                // "login_type_visitor" resource and an empty final field.
                                AccountDatabase.saveAccount(resultLogin.getUser().getId(), resultLogin.getUser().getName(),
                                        resultLogin.getUser().getPassword(), resultLogin.getUser().getToken(),
                                        ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")), "");

                                WyMqttService.isSub(resultLogin);

                                if (WyGame.sIResultFusionSdkLogin != null) {
                                    WyGame.sIResultFusionSdkLogin.onSuccess(loginInfo);
                                }
                            } else {
                                if (WyGame.sIResultFusionSdkLogin != null) {
                                    WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                                }
                            }
                        } else {
                            if (WyGame.sIResultFusionSdkLogin != null) {
                                // The server's errmsg is passed through as it is, instead of the
                                // generic resource message.
                                WyGame.sIResultFusionSdkLogin.onFail(resultLogin.getErrmsg());
                            }
                            Logger.logLong(resultLogin.getErrmsg());
                        }

                    } else {
                        if (WyGame.sIResultFusionSdkLogin != null) {
                            WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WyGame.sIResultFusionSdkLogin != null) {
                        WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Network or transport errors end here with the generic message; onNext is not
                // called.
                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * The pay callback is invoked without a null check, so WyGame.sIResultFusionPay must be set
     * before this runs.
     */
    public void fusionPay(final PaymentInfo paymentInfo) {
        RetrofitUtils.getInstance().createOrder(RequestBodyBuilder.getInstance().createOrderRequest(paymentInfo), new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    String result = GzipCodec.readResponseBody(body);
                    ResultCreateOrderBody resultCreateOrderBody = JsonFormatter.parse(result, ResultCreateOrderBody.class);
                    if (resultCreateOrderBody != null) {

                        if (resultCreateOrderBody.getStatus().equals("ok")) {
                            // An order that is present but has a null id reaches neither callback.
                            if (resultCreateOrderBody.getOrder() != null) {
                                if (resultCreateOrderBody.getOrder().getId() != null) {
                                    String orderId = resultCreateOrderBody.getOrder().getId();
                                    // The caller receives the server-assigned order id, not any id
                                    // from paymentInfo.
                                    WyGame.sIResultFusionPay.onSuccess(orderId);
                                }
                            } else {
                                WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
                            }
                        } else {
                            Logger.logLong(resultCreateOrderBody.getErrmsg());
                            // errmsg is logged and then passed through to the caller.
                            WyGame.sIResultFusionPay.onFail(resultCreateOrderBody.getErrmsg());
                        }
                    } else {
                        WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
                }

            }

            @Override
            public void onError(Throwable e) {
                WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("pay_fail", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
