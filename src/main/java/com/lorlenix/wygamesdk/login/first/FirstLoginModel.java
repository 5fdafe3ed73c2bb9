package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.report.AccountCursor;
import com.lorlenix.wygamesdk.report.AccountDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的登录账号
 */
public class FirstLoginModel implements FirstLoginContract.AccountSource {

    /**
     * All saved accounts, the oldest login first and the newest last.
     */
    @Override
    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
            // On an empty result isAfterLast is already true, so an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
            return accounts;
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }
}
