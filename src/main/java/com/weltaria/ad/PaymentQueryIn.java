package com.weltaria.ad;

import com.google.gson.Gson;

/**
 * Order status query sent to the pay server; toStringForQry gives the JSON that goes, through the
 * native side, into ENCODE_DATA.
 */
public class PaymentQueryIn {
    /**
     * Gson writes this field under its Java name, so renaming it changes the JSON key "orderNos".
     */
    private String orderNos;// 订单号

    public PaymentQueryIn(String orderNos) {
        this.orderNos = orderNos;
    }

    public String getOrderNos() {
        return orderNos;
    }

    public String toStringForQry() {
        // For example, order "A1" gives {"orderNos":"A1"}.
        return new Gson().toJson(this);
    }
}
