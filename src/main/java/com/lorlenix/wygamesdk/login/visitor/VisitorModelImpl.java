/*
 * Implements the visitor model. Request bodies are built through RequestBodyBuilder, sent with
 * RetrofitUtils, and accounts are stored in AccountDatabase. Each request names its login type
 * twice, once inside the body and once as a separate argument, both read from the same string
 * resource. Replies go straight to the caller's Observer, and nothing is parsed here.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class VisitorModelImpl implements VisitorContract.VisitorModel {

    @Override
    public void requestVisitorLogin(Observer<ResponseBody> callback) {
        // A visitor login sends uid, token, account and password all empty; only the login type is
        // filled in.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest(
                "","","", "",ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")),
                "","","","",null),
                ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")), callback);
    }

    @Override
    public void requestWxLogin(String code, Observer<ResponseBody> callback) {
        // The wx code fills the sixth argument of loginRequest, a slot that the visitor and token
        // requests leave empty.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest(
                "","","","",ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")),
                code,"","","",null),
                ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")), callback);
    }

    @Override
    public void saveAccount(@NonNull String uid,
                            @NonNull String token) {
        // This overload updates only the uid and token of a stored account; saveUserInfo below
        // stores the full record.
        AccountDatabase.saveAccount(uid, token);
    }

    @Override
    public void loginWithToken(String uid, String token,String account, Observer<ResponseBody> callback) {
        String type = ResUtils.getString(ResUtils.getResId("login_type_check_token", "string"));
        // A token check puts uid first, token second and account third, and sends no password.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest(
                uid,token,account,"",
                type,"","","","",null), type, callback);
    }

    /**
     * 保存登录用户信息（账号密码）
     */
    @Override
    public void saveUserInfo(@NonNull String uid, @NonNull String token, @NonNull String account,
                             @NonNull String pwd, @NonNull String phone, @NonNull String loginType) {
        // The database call takes its arguments in a different order from this method: account,
        // pwd, token, loginType, phone.
        AccountDatabase.saveAccount(uid, account, pwd, token, loginType, phone);
    }
}
