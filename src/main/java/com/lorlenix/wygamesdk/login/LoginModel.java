package com.lorlenix.wygamesdk.login;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class LoginModel implements LoginContract.LoginModelContract {

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        // accountInfo must not be null, because every field is read from it.
        AccountDatabase.saveAccount(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(),
                accountInfo.getToken(), accountInfo.getLoginType(), accountInfo.getPhone());
    }

    @Override
    public void login(String account, String pwd, String loginType, Observer<ResponseBody> callback) {
        // The token check sends the token the presenter put in GameConfig.token just before, with
        // the account and no password, as VisitorModelImpl.loginWithToken does.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest(
                "", GameConfig.token, account, "",
                loginType, "", "", "", "", null), loginType, callback);
    }

    @Override
    public AccountInfo getCheckedAccount() {
        List<AccountInfo> accounts = new FirstLoginModel().getAccounts();
        // The newest login is last in the list, so it is the checked account. Returns null when
        // nothing is saved.
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    @Override
    public boolean isFirstLogin() {
        // Reads every saved account just to test for emptiness. Each call queries the database
        // again.
        return new FirstLoginModel().getAccounts().isEmpty();
    }
}
