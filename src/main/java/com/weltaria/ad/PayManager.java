package com.weltaria.ad;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import java.util.List;

/**
 * At game start, asks the pay server about every order neither side has finished and writes each
 * answer to the order store.
 */
@Keep
public class PayManager extends PayManagerTemplate {

    private static PayManager payManager;

    /**
     * Lazy and unsynchronized. Callers share the one instance made on the first call.
     */
    public static PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }

    public void init(Context ctx) {
        // The helper is built on the application context because the listener below keeps it after
        // init returns.
        final PaySqliteHelper helper = PaySqliteHelper.getInstance(ctx.getApplicationContext());
        // Only orders still pending on the platform side are asked about. An empty list sends no
        // request.
        List<PayOrder> orders = helper.queryPlatformPending();
        UserApp.LogD(TAG, "init, orders to query: " + orders.size());
        PayResultListener listener = new PayResultListener() {
            @Override
            public void onResultError(String msg) {
                // No answer: the order stays pending and is asked about again at the next start.
                UserApp.LogD(TAG, "query error: " + msg);
            }

            @Override
            public void onResultFail(String orderID, String msg) {
                // The server's message is stored with the failed status.
                helper.updatePayStatus(orderID, PaySqliteHelper.PayStatus.PAYFAIL, msg);
            }

            @Override
            public void onResultSuccess(String orderID, String pltOrderID) {
                // The query answer carries no platform order number, so the stored one is kept.
                helper.updatePayStatus(orderID, PaySqliteHelper.PayStatus.PAYSUCCESS, "");
            }
        };
        // One query task per order, each carrying a single order number.
        for (PayOrder order : orders) {
            // doInBackground casts its params to PaymentQueryIn[], so the array is passed as it is
            // (a plain vararg call would hand it an Object[]).
            new PaymentQueryTask(ctx, listener).execute((Object[]) new PaymentQueryIn[] { new PaymentQueryIn(order.orderNum) });
        }
    }
}
