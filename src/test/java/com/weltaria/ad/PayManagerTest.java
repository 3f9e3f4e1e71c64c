/*
 * Checks how starting the game screen settles stored payment orders against a local pay server.
 * Each test drops the order store and starts a PayServer whose address goes into the
 * weltaria.pay.server property, and tearDown undoes both so no order or address leaks into the
 * next test. The queries answer on background threads, so the tests idle the main looper until the
 * stored rows or the logs show the outcome.
 */
package com.weltaria.ad;

import static com.weltaria.ad.PayTestSupport.order;
import static com.weltaria.ad.PayTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.weltaria.common.UserApp;
import com.weltaria.tcs.mi.GameAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import paystub.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private PayServer payServer;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.dropStore();
        payServer = new PayServer().start();
        System.setProperty("weltaria.pay.server", payServer.getAddress());
    }

    @After
    public void tearDown() throws Exception {
        payServer.stop();
        System.clearProperty("weltaria.pay.server");
        PayTestSupport.dropStore();
    }

    /**
     * Reads the stored row back and compares the client and server statuses separately; the order
     * number in each message names the order that failed.
     */
    private static void assertState(String orderNum, int status, int serverStatus) {
        PayOrder o = stored(orderNum);
        assertEquals(orderNum + " status", status, o.status);
        assertEquals(orderNum + " serverStatus", serverStatus, o.serverStatus);
    }

    @Test
    public void gameStartWritesEachPendingOrdersAnswer() throws Exception {
        PaySqliteHelper store = PaySqliteHelper.getInstance(RuntimeEnvironment.getApplication());
        store.savePayInfo(order("PAID", "p1", "gem", 0, 0));
        store.savePayInfo(order("UNPAID", "p2", "gem", 0, 0));
        store.savePayInfo(order("SERVER_DONE", "p3", "gem", 0, 1));
        store.savePayInfo(order("OVER", "p4", "gem", 1, 1));
        // Only PAID is marked paid, so the query for UNPAID gets an unpaid answer.
        payServer.markPaid("PAID");

        Robolectric.buildActivity(GameAct.class).setup();
        // Results are delivered on the main looper, so it is idled until both asked orders have a
        // nonzero server status.
        PayTestSupport.runMainLooperUntil(
                () -> stored("PAID").serverStatus != 0 && stored("UNPAID").serverStatus != 0);

        assertState("PAID", 0, 1);
        assertState("UNPAID", 2, 2);
        // finished on one side: not asked about (an unpaid answer would have set 2/2)
        assertState("SERVER_DONE", 0, 1);
        assertState("OVER", 1, 1);
    }

    @Test
    public void unansweredQueryLeavesOrderAsItWas() throws Exception {
        PaySqliteHelper.getInstance(RuntimeEnvironment.getApplication()).savePayInfo(order("ASKED", "p1", "gem", 0, 0));
        // The socket only reserves a free port and is closed when the block ends, leaving an
        // address with nothing listening, so the query must fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("weltaria.pay.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        UserApp.showlog = true;

        // a game screen recreated after the app was restored asks the pay server once
        Robolectric.buildActivity(GameAct.class).setup(new Bundle());
        // Exactly one init line shows the orders were asked about once, not a second time for the
        // restored state.
        assertEquals(1, ShadowLog.getLogsForTag("DBT-PayManager").stream()
                .filter(item -> item.msg.startsWith("init, orders to query")).count());
        Callable<Boolean> answered = () -> ShadowLog.getLogsForTag("DBT-PayManager").stream()
                .anyMatch(item -> item.msg.startsWith("query error"));
        PayTestSupport.runMainLooperUntil(answered);

        assertTrue("the query ran and failed", answered.call());
        assertState("ASKED", 0, 0);
    }
}
