package com.lorlenix.wygamesdk.report;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * Reads the rows of AccountDatabase.queryAccounts() as AccountInfo.
 */
public class AccountCursor extends CursorWrapper {

    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row only, so the caller must move the cursor first. A missing column gives
     * index -1, and reading it fails, so the names must match AccountDatabase.
     */
    public AccountInfo getAccountInfo() {
        return new AccountInfo(
                getString(getColumnIndex(AccountDatabase.COL_UID)),
                getString(getColumnIndex(AccountDatabase.COL_ACCOUNT)),
                getString(getColumnIndex(AccountDatabase.COL_PWD)),
                getString(getColumnIndex(AccountDatabase.COL_TOKEN)),
                getString(getColumnIndex(AccountDatabase.COL_LOGIN_TYPE)),
                getString(getColumnIndex(AccountDatabase.COL_PHONE)),
                getLong(getColumnIndex(AccountDatabase.COL_TIME)));
    }
}
