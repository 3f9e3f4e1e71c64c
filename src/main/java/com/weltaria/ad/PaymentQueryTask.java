/*
 * Asks the pay server for an order's platform status on a background thread and reports the
 * outcome to a PayResultListener on the UI thread. The work is split by thread: doInBackground
 * runs queryStatus, which sends the query through sendQuery, blocks for the reply and parses it
 * with Gson into a PaymentQueryOut. onPostExecute then hands the status string to handleResult,
 * which calls exactly one of the error, success or fail callbacks. orderNo is written during the
 * background step and read in handleResult, and AsyncTask's ordering keeps those two steps in
 * sequence.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.ResponseDecoder;
import com.weltaria.common.utils.ValueFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Raw AsyncTask, so parameters and result travel as Object and are cast in the overrides below.
 */
public class PaymentQueryTask extends AsyncTask {

    private Context context;
    private Gson gson;
    private RequestQueue requestQueue;
    private PayResultListener listener;
    /**
     * Set from the first query input in queryStatus and passed back in the listener callbacks;
     * stays null if that step throws first.
     */
    private String orderNo;

    @Override
    protected Object doInBackground(Object[] params) {
        // The array given to execute must really be a PaymentQueryIn[]; a ClassCastException here
        // happens outside queryStatus's catch.
        return this.queryStatus((PaymentQueryIn[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result means the query failed, and handleResult reports it as an error.
        this.handleResult((String) result);
    }

    public PaymentQueryTask(Context context, PayResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the first result's platStatus only when the reply code is "0"; any other code, and
     * any exception, gives null. Example: a reply with code "0" and one result with platStatus "1"
     * returns "1".
     */
    protected String queryStatus(PaymentQueryIn... params) {
        try {
            // Only the first input is used; an empty array throws and is caught below, giving
            // null.
            PaymentQueryIn paymentQueryIn = params[0];
            orderNo = paymentQueryIn.getOrderNos();
            String resultJson = this.sendQuery(paymentQueryIn);
            // Gson returns null for null input, so a null reply makes the next line throw, and the
            // catch turns that into null.
            PaymentQueryOut resultOut = this.getGson().fromJson(resultJson, PaymentQueryOut.class);
            if ("0".equals(resultOut.getCode())) {
                // An empty result list throws here and is caught, giving null.
                return resultOut.getResult().get(0).getPlatStatus();
            }
        } catch (Exception e) {
            this.log("");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread; each branch checks the listener for null before calling it.
     */
    protected void handleResult(String platStatus) {
        if (TextUtils.isEmpty(platStatus)) {
            this.log("");
            if (listener != null) {
                this.listener.onResultError("");
            }
            return;
        }
        // Only "1" counts as success, so any other non-empty status such as "0" or "2" goes to
        // onResultFail.
        if ("1".equals(platStatus)) {
            this.log("\u67e5\u8be2\u7ed3\u679c\u4e3a\u6210\u529f");
            if (listener != null) {
                // The order number is passed as both arguments.
                this.listener.onResultSuccess(orderNo, orderNo);
            }
        } else {
            this.log("\u67e5\u8be2\u7ed3\u679c\u4e3a\u5931\u8d25");
            if (listener != null) {
                this.listener.onResultFail(orderNo, "");
            }
        }
    }

    /**
     * Blocks the calling thread until the response arrives or 10 s pass, so it is called only from
     * doInBackground. A Volley error surfaces as ExecutionException and a slow reply as
     * TimeoutException, and queryStatus catches both.
     */
    private String sendQuery(PaymentQueryIn queryIn) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<String> future = RequestFuture.newFuture();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pver", "1.0");
        // The query text is passed through jniCall and ValueFormatter, and the result is sent as
        // the ENCODE_DATA form field next to the fixed pver field.
        String encodeData = ValueFormatter.format(UserAppEnv.getAppEnv().jniCall("3", queryIn.toStringForQry()));
        params.put("ENCODE_DATA", encodeData);
        this.log(params.toString());
        PaymentQueryRequest queryRequest = new PaymentQueryRequest(Request.Method.POST, this.buildUrl("/PayServer/pay/qryOrderStatus.do"), params, future, future);
        this.getRequestQueue2().add(queryRequest);
        // This wait matches the request's 10 s timeout, which has no retries, so one attempt
        // decides the result.
        String result = future.get(10 * 1000, TimeUnit.MILLISECONDS);
        String plainText = ResponseDecoder.decode(result, "", "");
        this.log("" + plainText);
        return plainText;
    }

    /**
     * Plain concatenation adds no separator, so each path must start with "/"; the base comes from
     * a system property, with a built-in default when it is unset.
     */
    private String buildUrl(String url) {
        String API_SERVER = System.getProperty("weltaria.pay.server", "http://pay.example");
        this.log("\u5730\u5740\uff1a" + API_SERVER);
        return API_SERVER + url;
    }

    /**
     * Created on first use and reused for later parses.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Uses the cached queue if there is one, otherwise the shared VolleySingleton queue, which is
     * then cached. If the singleton yields null, a new queue is built on each call and is not
     * stored.
     */
    private RequestQueue getRequestQueue2() {
        RequestQueue requestQueue = this.requestQueue;
        if (requestQueue == null) {
            this.requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
            if (this.requestQueue == null) {
                return Volley.newRequestQueue(context);
            }
            return this.requestQueue;
        }

        return requestQueue;
    }

    /**
     * StringRequest that sends the given map as POST form parameters.
     */
    private class PaymentQueryRequest extends StringRequest {

        private HashMap<String, String> params;

        public PaymentQueryRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // 10 s timeout, zero retries, backoff multiplier 1.0.
            this.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Without a map it falls back to StringRequest's default parameters.
            if (params != null)
                return params;
            return super.getParams();
        }
    }

    void log(String msg) {
        UserApp.LogD("DBT-PaymentQueryTask", msg);
    }
}
