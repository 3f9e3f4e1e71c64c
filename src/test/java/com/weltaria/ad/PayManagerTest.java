package com.weltaria.ad;

import static com.weltaria.ad.PayTestSupport.order;
import static com.weltaria.ad.PayTestSupport.stored;
import static org.junit.Assert.assertEquals;

import com.weltaria.tcs.mi.GameAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void tearDown() {
        payServer.stop();
        System.clearProperty("weltaria.pay.server");
    }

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
        payServer.markPaid("PAID");

        Robolectric.buildActivity(GameAct.class).setup();
        PayTestSupport.runMainLooperUntil(
                () -> stored("PAID").serverStatus != 0 && stored("UNPAID").serverStatus != 0);

        assertState("PAID", 0, 1);
        assertState("UNPAID", 2, 2);
        // finished on one side: not asked about (an unpaid answer would have set 2/2)
        assertState("SERVER_DONE", 0, 1);
        assertState("OVER", 1, 1);
    }
}
