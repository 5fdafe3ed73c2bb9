/*
 * Sends account register and login requests through the shared RetrofitUtils client and saves
 * reported logins with AccountDatabase. In each request, RequestBodyBuilder builds the body and
 * the caller's Observer receives the ResponseBody. The presenter supplies an already encrypted
 * password to all three methods.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class WyAccountModelImpl implements WyAccountContract.WyAccountModel {
    @Override
    public void register(String account, String password, Observer<ResponseBody> callback) {
        // The caller's observer is passed straight through, so all success, error and parsing
        // handling happens in the presenter.
        RetrofitUtils.getInstance().register(
                RequestBodyBuilder.getInstance().registerRequest(
                        account, password), callback);
    }

    @Override
    public void reportLogin(@NonNull String loginId, @NonNull String account, @NonNull String password, @NonNull String token, @NonNull String platform, @NonNull String extraJsonData) {
        // Delegates directly to AccountDatabase.saveAccount with no network call here; the
        // presenter calls it after each successful login or register.
        AccountDatabase.saveAccount(loginId, account, password, token, platform, extraJsonData);
    }

    @Override
    public void login(String account, String password, Observer<ResponseBody> callback) {
        // The account login-type resource string goes into the body and is also passed as a
        // separate argument; the remaining body arguments are empty strings and one null.
        RetrofitUtils.getInstance().login(
                RequestBodyBuilder.getInstance().loginRequest(
                        "", "", account, password,
                        ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")),
                        "", "", "", "", null), ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")), callback);
    }
}
