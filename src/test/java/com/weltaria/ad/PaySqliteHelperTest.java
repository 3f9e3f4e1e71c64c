/*
 * Exercises the payment order store directly: status updates, the three selection queries, and the
 * upgrade of a version 1 database. dropStore before and after each test closes and forgets the
 * shared store, so every test opens it fresh against its own Application. Orders come from
 * PayTestSupport.order with the message "started", so the assertions can tell whether an update
 * kept the stored message or wrote a new one.
 */
package com.weltaria.ad;

import static com.weltaria.ad.PayTestSupport.order;
import static com.weltaria.ad.PayTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weltaria.ad.PaySqliteHelper.PayStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySqliteHelperTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.dropStore();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        PayTestSupport.dropStore();
    }

    /**
     * Checks all four fields an update may touch, so each assertion also proves that the untouched
     * fields kept their values.
     */
    private static void assertState(String orderNum, int status, int serverStatus, String plt, String msg) {
        PayOrder o = stored(orderNum);
        assertEquals(orderNum + " status", status, o.status);
        assertEquals(orderNum + " serverStatus", serverStatus, o.serverStatus);
        assertEquals(orderNum + " pltOrderNum", plt, o.pltOrderNum);
        assertEquals(orderNum + " statusMsg", msg, o.statusMsg);
    }

    @Test
    public void updatesApplyEachStatusAndKeepStoredValues() {
        PaySqliteHelper store = PaySqliteHelper.getInstance(app);
        store.savePayInfo(order("O1", "P1", "gem", 0, 0));
        store.savePayInfo(order("O2", "", "gem", 0, 0));
        store.savePayInfo(order("O3", "P3", "gem", 0, 0));

        // PAYSTART with an empty message leaves both statuses 0 and keeps "started"; PAYSUCCESS
        // then sets only the server status to 1; PAYOVER sets the client status to 1 and writes
        // the new message.
        assertTrue(store.updatePayStatus("O1", PayStatus.PAYSTART, ""));
        assertState("O1", 0, 0, "P1", "started");
        assertTrue(store.updatePayStatusWithExtra("O1", PayStatus.PAYSUCCESS, "", ""));
        assertState("O1", 0, 1, "P1", "started");
        assertTrue(store.updatePayStatus("O1", PayStatus.PAYOVER, "delivered"));
        assertState("O1", 1, 1, "P1", "delivered");

        // PAYFAIL sets both statuses to 2; the extra fills O2's empty platform number, and a null
        // message on O3 keeps the stored one.
        assertTrue(store.updatePayStatusWithExtra("O2", PayStatus.PAYFAIL, "cancelled", "P2"));
        assertState("O2", 2, 2, "P2", "cancelled");
        assertTrue(store.updatePayStatus("O3", PayStatus.PAYFAIL, null));
        assertState("O3", 2, 2, "P3", "started");

        // An unknown order number returns false and adds no row.
        assertFalse(store.updatePayStatus("unknown", PayStatus.PAYFAIL, "x"));
        assertNull(stored("unknown"));
    }

    private static List<String> numbers(List<PayOrder> orders) {
        List<String> nums = new ArrayList<String>();
        for (PayOrder o : orders) {
            nums.add(o.orderNum);
        }
        // Sorted so the comparison ignores the order the rows come back in.
        Collections.sort(nums);
        return nums;
    }

    @Test
    public void queriesSelectByClientAndServerStatus() {
        PaySqliteHelper store = PaySqliteHelper.getInstance(app);
        store.savePayInfo(order("A", "pa", "gem", 0, 0));
        store.savePayInfo(order("B", "pb", "gem", 0, 1));
        store.savePayInfo(order("C", "pc", "gem", 1, 1));
        store.savePayInfo(order("D", "pd", "coin", 0, 0));
        store.savePayInfo(order("E", "pe", "gem", 2, 2));

        // With status/serverStatus A 0/0, B 0/1, C 1/1, D 0/0 coin, E 2/2: unfinished gem orders
        // are A and B, server-pending ones are A and D, and server-done, client-pending is B
        // alone; C and E appear in none.
        assertEquals(Arrays.asList("A", "B"), numbers(store.queryUnfinishedByProductId("gem")));
        assertEquals(Arrays.asList("A", "D"), numbers(store.queryPlatformPending()));
        assertEquals(Arrays.asList("B"), numbers(store.queryPlatformDoneClientPending()));
    }

    @Test
    public void versionOneDatabaseGainsStatusMsg() {
        app.deleteDatabase("DobestPay.db"); // the app start already made a version 2 one
        File file = app.getDatabasePath("DobestPay.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old table has no statusMsg column, and version 1 makes the helper upgrade it when it
        // next opens the file.
        v1.execSQL("create table PayInfo(orderNum VARCHAR(128) PRIMARY KEY not null, pltOrderNum VARCHAR(128) not null, "
                + "productId VARCHAR(128) not null, productPrice REAL, productDesc VARCHAR(256) not null, "
                + "status INTEGER default 0, serverStatus INTEGER default 0, createTime TEXT not null)");
        v1.execSQL("insert into PayInfo values ('OLD', 'pold', 'gem', 6, '60 gems', 0, 0, '2015-03-07 14:05:09')");
        v1.setVersion(1);
        v1.close();

        // Opening through the helper upgrades the table in place: the old row survives with a null
        // statusMsg, and the new column then takes writes.
        PaySqliteHelper store = PaySqliteHelper.getInstance(app);
        assertEquals(Arrays.asList("OLD"), numbers(store.queryPlatformPending()));
        assertNull(stored("OLD").statusMsg);
        assertTrue(store.updatePayStatus("OLD", PayStatus.PAYFAIL, "timeout"));
        assertState("OLD", 2, 2, "pold", "timeout");
    }
}
