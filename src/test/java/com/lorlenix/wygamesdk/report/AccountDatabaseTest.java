package com.lorlenix.wygamesdk.report;

import static org.junit.Assert.assertEquals;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    /**
     * Reads every saved account in cursor order as "uid:account:token", so one string comparison
     * checks both the order and the fields.
     */
    private static List<String> uids() {
        List<String> uids = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDatabase.queryAccounts());
        while (cursor.moveToNext()) {
            AccountInfo info = cursor.getAccountInfo();
            uids.add(info.getUid() + ":" + info.getAccount() + ":" + info.getToken());
        }
        cursor.close();
        return uids;
    }

    @Test
    public void keepsListsAndRemovesAccounts() throws Exception {
        AccountDatabase.saveAccount("1", "alice", "p1", "t1", "1", "");
        // The pause keeps the saves at distinct times, so the expected order follows the order of
        // the calls.
        Thread.sleep(2);
        AccountDatabase.saveAccount("2", "bob", "p2", "t2", "1", "");
        Thread.sleep(2);
        AccountDatabase.saveAccount("1", "t9");
        // The token-only save keeps alice's account name, and it moves uid 1 behind uid 2.
        assertEquals("[2:bob:t2, 1:alice:t9]", uids().toString());

        AccountDatabase.removeAccount("2");
        assertEquals("[1:alice:t9]", uids().toString());
    }
}
