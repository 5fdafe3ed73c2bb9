package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

public class SwitchAccountModelImpl implements SwitchAccountContract.SwitchAccountModel {

    @Override
    public List<AccountInfo> getAccounts() {
        // Collections.reverse works in place, so the list from FirstLoginModel must be modifiable.
        List<AccountInfo> accounts = new FirstLoginModel().getAccounts();
        // Turns an oldest-first list into newest-first: A, B, C becomes C, B, A, so the latest
        // account is at index 0.
        Collections.reverse(accounts);
        return accounts;
    }

    @Override
    public void login(String account, String pwd, String loginType, Observer<ResponseBody> callback) {
        // An account login with the saved account and its stored (encrypted) password, the same
        // request WyAccountModelImpl.login sends.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().loginRequest(
                "", "", account, pwd,
                loginType, "", "", "", "", null), loginType, callback);
    }

    @Override
    public void removeAccount(String uid) {
        AccountDatabase.removeAccount(uid);
    }

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        // uid is the table's key, so saving again overwrites every field and refreshes the login
        // time.
        AccountDatabase.saveAccount(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(),
                accountInfo.getToken(), accountInfo.getLoginType(), accountInfo.getPhone());
    }
}
