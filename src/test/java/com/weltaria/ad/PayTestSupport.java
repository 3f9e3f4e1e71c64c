package com.weltaria.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the payment tests: a fresh order store per test, and waiting on background queries. */
final class PayTestSupport {
    private PayTestSupport() {
    }

    /**
     * The store is a process-wide singleton; Robolectric gives every test a new Application, so a
     * test's store is dropped before and after it (its pending orders would be queried at the next
     * game start).
     */
    static void dropStore() throws Exception {
        // The field is private and read by name; renaming it in PaySqliteHelper breaks this
        // lookup.
        Field f = PaySqliteHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        PaySqliteHelper old = (PaySqliteHelper) f.get(null);
        if (old != null) {
            // Closed before clearing, so no connection to the dropped store stays open.
            old.close();
        }
        // The next getInstance then builds a new store over the current test's Application.
        f.set(null, null);
    }

    static PayOrder order(String orderNum, String pltOrderNum, String productId, int status, int serverStatus) {
        PayOrder order = new PayOrder();
        order.orderNum = orderNum;
        order.pltOrderNum = pltOrderNum;
        order.productId = productId;
        // Price and description are the same for all orders. Tests tell orders apart by number,
        // product and statuses.
        order.productPrice = 6f;
        order.productDesc = "60 gems";
        order.status = status;
        order.serverStatus = serverStatus;
        order.statusMsg = "started";
        return order;
    }

    static PayOrder stored(String orderNum) {
        // Passes no context. The tests call this only after getInstance(app) has built the store
        // in that test.
        List<PayOrder> list = PaySqliteHelper.getInstance(null).queryByOrderNum(orderNum);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Runs the main looper (Volley's delivery and AsyncTask's onPostExecute) until done or 20 s. */
    static void runMainLooperUntil(Callable<Boolean> done) throws Exception {
        // Gives up after 20 s without failing; the caller's assertions report it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the background query threads make progress between idles.
            Thread.sleep(20);
        }
    }
}
