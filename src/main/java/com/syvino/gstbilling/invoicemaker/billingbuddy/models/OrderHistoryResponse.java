/*
 * Top-level Gson target for the order history reply, holding a code string, a message and the list
 * of OrderHistory records.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class OrderHistoryResponse {
    @SerializedName("code")
    private String code;
    @SerializedName("msg")
    private String msg;
    /**
     * The JSON key orderHistoryList differs from the field name, so this annotation is what links
     * the two. The list stays null if the key is absent.
     */
    @SerializedName("orderHistoryList")
    private List<OrderHistory> orderHistories;

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public List<OrderHistory> getOrderHistories() {
        return this.orderHistories;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderHistories(List<OrderHistory> orderHistories) {
        this.orderHistories = orderHistories;
    }
}
