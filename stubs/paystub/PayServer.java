/*
 * Stand-in for the pay server that PaymentQueryTask asks about order status
 * (POST /PayServer/pay/qryOrderStatus.do with form fields pver and ENCODE_DATA).
 * A small HTTP server on 127.0.0.1. ENCODE_DATA arrives plain (the native stand-in hands the
 * query back unchanged): the JSON of PaymentQueryIn, {"orderNos":"A,B"}. The answer is plain JSON
 * in the shape PaymentQueryOut reads: {"code":"0","msg":"","result":[{"orderNo":"A","platStatus":"0"}]}.
 * Every order is unpaid (platStatus "0") unless markPaid(orderNo) was called for it (then "1").
 * A query without pver or order numbers, or with unreadable data, gets code "1" and no result.
 * Point the app at it with the JVM system property weltaria.pay.server = getAddress().
 */
package paystub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayServer {
    public static final String QUERY_PATH = "/PayServer/pay/qryOrderStatus.do";

    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    /** Binds a free port on 127.0.0.1 and starts answering. */
    public PayServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(QUERY_PATH, this::handleQuery);
        server.start();
        return this;
    }

    /** Base address for PaymentQueryTask, e.g. "http://127.0.0.1:41234". */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Records that this order has been paid; later queries answer it paid. */
    public void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handleQuery(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<String> orderNos = "POST".equals(exchange.getRequestMethod())
                ? readOrderNos(readForm(exchange.getRequestBody())) : null;
        if (orderNos == null || orderNos.isEmpty()) {
            answer.put("code", "1");
            answer.put("msg", "bad query");
        } else {
            List<Map<String, String>> result = new ArrayList<>();
            for (String orderNo : orderNos) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("orderNo", orderNo);
                item.put("platStatus", paidOrders.contains(orderNo) ? "1" : "0");
                result.add(item);
            }
            answer.put("code", "0");
            answer.put("msg", "");
            answer.put("result", result);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Order numbers from a well-formed query, or null. */
    private static List<String> readOrderNos(Map<String, String> form) {
        String data = form.get("ENCODE_DATA");
        if (form.get("pver") == null || data == null) {
            return null;
        }
        try {
            JsonObject query = JsonParser.parseString(data).getAsJsonObject();
            if (!query.has("orderNos") || query.get("orderNos").isJsonNull()) {
                return null;
            }
            List<String> orderNos = new ArrayList<>();
            for (String orderNo : query.get("orderNos").getAsString().split(",")) {
                if (!orderNo.trim().isEmpty()) {
                    orderNos.add(orderNo.trim());
                }
            }
            return orderNos;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
