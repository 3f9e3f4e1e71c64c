/*
 * Runs single payment queries against the local pay server, or another local HTTP server, and
 * checks which of the three listener callbacks the task picked. setUp points weltaria.pay.server
 * at the pay server, and tearDown stops whichever servers were started and clears the property.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import paystub.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentQueryTaskTest {
    private PayServer payServer;
    private HttpServer otherServer;

    @Before
    public void setUp() throws Exception {
        payServer = new PayServer().start();
        System.setProperty("weltaria.pay.server", payServer.getAddress());
    }

    @After
    public void tearDown() {
        payServer.stop();
        if (otherServer != null) {
            otherServer.stop(0);
        }
        System.clearProperty("weltaria.pay.server");
    }

    /** Runs one query as the app does and returns what the listener was told. */
    private String query(String orderNos) throws Exception {
        // Each callback adds one line to told, so the result string names the callback and its
        // arguments, e.g. "fail O2".
        final List<String> told = new ArrayList<String>();
        new PaymentQueryTask(RuntimeEnvironment.getApplication(), new PayResultListener() {
            @Override
            public void onResultError(String msg) {
                told.add("error");
            }

            @Override
            public void onResultFail(String orderID, String msg) {
                told.add("fail " + orderID);
            }

            @Override
            public void onResultSuccess(String orderID, String pltOrderID) {
                told.add("success " + orderID + " " + pltOrderID);
            }
        }).execute((Object[]) new PaymentQueryIn[] { new PaymentQueryIn(orderNos) });
        // The task delivers on the main looper, which is idled until the listener is told
        // something; exactly one callback is then expected.
        PayTestSupport.runMainLooperUntil(() -> !told.isEmpty());
        assertEquals(1, told.size());
        return told.get(0);
    }

    @Test
    public void paidOrderSucceedsAndUnpaidOrderFails() throws Exception {
        payServer.markPaid("O1");
        // A paid order succeeds with O1 as both numbers; an order never marked paid fails.
        assertEquals("success O1 O1", query("O1"));
        assertEquals("fail O2", query("O2"));
    }

    @Test
    public void badAnswerAndRefusedQueryAreErrors() throws Exception {
        // code "1": the pay server refuses a query without an order number
        assertEquals("error", query(""));

        // bad answer: not JSON
        otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with a plain text body, so the request itself succeeds but the body cannot
        // be parsed, which the task reports as an error, not a fail.
        otherServer.createContext("/", exchange -> {
            byte[] body = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        otherServer.start();
        System.setProperty("weltaria.pay.server", "http://127.0.0.1:" + otherServer.getAddress().getPort());
        assertEquals("error", query("O1"));
        // no answer at all: PayManagerTest
    }
}
