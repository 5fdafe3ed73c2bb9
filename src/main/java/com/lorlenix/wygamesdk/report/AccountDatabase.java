package com.lorlenix.wygamesdk.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * The accounts signed in on this device, one row per user id, kept in SQLite.
 * pwd is stored as the caller gives it (the CryptoUtils form), time is the last login in ms.
 */
public class AccountDatabase {

    private static final String DB_NAME = "wy_accounts.db";
    /**
     * Raising this runs onUpgrade, which drops every saved account.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE = "accounts";
    static final String COL_UID = "uid";
    static final String COL_ACCOUNT = "account";
    static final String COL_PWD = "pwd";
    static final String COL_TOKEN = "token";
    static final String COL_LOGIN_TYPE = "login_type";
    static final String COL_PHONE = "phone";
    static final String COL_TIME = "time";

    /**
     * volatile so the double-checked creation below never hands out a half-built helper.
     */
    private static volatile DbHelper sHelper;

    private static SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            synchronized (AccountDatabase.class) {
                if (sHelper == null) {
                    // Created on the first call, so ResUtils must already hold a context by then.
                    sHelper = new DbHelper(ResUtils.getContext());
                }
            }
        }
        // The first call opens, creates or upgrades the file, so it may do disk work.
        return sHelper.getWritableDatabase();
    }

    /**
     * Saves an account after a login; an existing row of the same uid is replaced, so the
     * account becomes the newest.
     */
    public static void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(COL_ACCOUNT, account);
        values.put(COL_PWD, pwd);
        values.put(COL_TOKEN, token);
        values.put(COL_LOGIN_TYPE, loginType);
        values.put(COL_PHONE, phone);
        // The login time orders queryAccounts, so the saved account becomes the newest.
        values.put(COL_TIME, System.currentTimeMillis());
        // uid is the primary key, so a second save of the same uid replaces the whole row instead
        // of adding one.
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * After a token login: stores the new token of a saved account and makes it the newest.
     */
    public static void saveAccount(String uid, String token) {
        ContentValues values = new ContentValues();
        values.put(COL_TOKEN, token);
        values.put(COL_TIME, System.currentTimeMillis());
        // Changes nothing when no row has this uid. No row is created, so the full saveAccount
        // must have run first.
        getDatabase().update(TABLE, values, COL_UID + " = ?", new String[]{uid});
    }

    public static void updatePassword(String uid, String pwd) {
        ContentValues values = new ContentValues();
        values.put(COL_PWD, pwd);
        // Only the password changes. The login time stays, so the order of accounts is kept.
        getDatabase().update(TABLE, values, COL_UID + " = ?", new String[]{uid});
    }

    public static void removeAccount(String uid) {
        // Deleting a uid that is not saved does nothing.
        getDatabase().delete(TABLE, COL_UID + " = ?", new String[]{uid});
    }

    /**
     * All saved accounts, oldest login first (the last row is the newest); wrap it in
     * AccountCursor and close it after use.
     */
    public static Cursor queryAccounts() {
        // Rows with equal times come back in no defined order.
        return getDatabase().query(TABLE, null, null, null, null, null, COL_TIME + " ASC");
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_UID + " TEXT PRIMARY KEY, "
                    + COL_ACCOUNT + " TEXT, "
                    + COL_PWD + " TEXT, "
                    + COL_TOKEN + " TEXT, "
                    + COL_LOGIN_TYPE + " TEXT, "
                    + COL_PHONE + " TEXT, "
                    + COL_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so saved accounts are lost rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
