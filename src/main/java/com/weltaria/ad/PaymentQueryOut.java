package com.weltaria.ad;

import java.util.List;

/**
 * Pay server answer to the order status query (read with Gson): code "0" means the query was
 * answered; result holds one entry per queried order.
 */
public class PaymentQueryOut {
    /**
     * Field names are the JSON keys Gson reads. A missing key leaves its field null.
     */
    private String code;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * Held as text, so compare with the string "1", not the number.
         */
        private String platStatus;// 平台状态 1:已支付

        public String getPlatStatus() {
            return platStatus;
        }
    }
}
