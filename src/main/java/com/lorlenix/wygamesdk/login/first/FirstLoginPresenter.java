/*
 * Turns first-login screen events into navigation: each on* callback forwards to exactly one open*
 * method on the view. loadAccounts reads the saved accounts from AccountDatabase. The constructor
 * binds itself to the view through setPresenter, so creating it is all the wiring needed.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.report.AccountCursor;
import com.lorlenix.wygamesdk.report.AccountDatabase;

import java.util.ArrayList;
import java.util.List;

/**
    *  首次登录
    */
public class FirstLoginPresenter implements FirstLoginContract.Presenter{

    private FirstLoginContract.View view;

    private FirstLoginContract.AccountSource accountSource;
    public FirstLoginPresenter(FirstLoginContract.View view, FirstLoginContract.AccountSource accountSource){
        this.view = view;
        // The presenter is bound before this constructor returns.
        this.view.setPresenter(this);
        this.accountSource = accountSource;
    }

    @Override
    public void start() {

    }

    @Override
    public void onGuestLoginClicked() {
        view.openVisitorRegisterWithLastAccount();
    }

    @Override
    public void onWxLoginCode(String code) {
        view.openVisitorRegisterWithCode(code);
    }

    @Override
    public void onVisitorLoginSuccess(String uid, String token) {
        view.openVisitorRegister(uid, token);
    }

    @Override
    public void onPhoneLoginClicked() {
        view.openPhoneLogin();
    }

    @Override
    public void onAccountLoginClicked() {
        // Always passes true, so the account screen opens on its login view rather than on
        // register.
        view.openAccountLogin(true);
    }

    @Override
    public List<AccountInfo> loadAccounts() {
        // Walks the cursor from first to past-last, so an empty database yields an empty list. The
        // finally block closes the cursor even if reading a row throws.
        List<AccountInfo> accounts = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
            return accounts;
        } finally {
            cursor.close();
        }
    }
}
