/*
 * Maps one order record from a JSON response through Gson. Each @SerializedName gives the JSON key
 * for its field, so renaming a Java field does not change which key it reads. Keys missing from
 * the JSON leave the field at its default: null for Strings and 0 for ints.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderHistory {
    @SerializedName("delivery_address")
    private String delivery_address;
    @SerializedName("expiry_date")
    private String expiry_date;
    @SerializedName("order_id")
    private String order_id;
    /**
     * payment_amount and total_amount are ints, so Gson rejects a fractional JSON value such as
     * 499.5 with a parse error instead of rounding it.
     */
    @SerializedName("payment_amount")
    private int payment_amount;
    /**
     * Dates arrive as Strings and stay that way; no format is parsed or checked here.
     */
    @SerializedName("payment_date")
    private String payment_date;
    @SerializedName("payment_ref_id")
    private String payment_ref_id;
    @SerializedName("plan_name")
    private String plan_name;
    /**
     * printer_added is an int rather than a boolean, so a JSON true or false fails to parse into
     * it, while 0, 1 or any other whole number is accepted.
     */
    @SerializedName("printer_added")
    private int printer_added;
    @SerializedName("total_amount")
    private int total_amount;

    public String getDelivery_address() {
        return this.delivery_address;
    }

    public String getExpiry_date() {
        return this.expiry_date;
    }

    public String getOrder_id() {
        return this.order_id;
    }

    public int getPayment_amount() {
        return this.payment_amount;
    }

    public String getPayment_date() {
        return this.payment_date;
    }

    public String getPayment_ref_id() {
        return this.payment_ref_id;
    }

    public String getPlan_name() {
        return this.plan_name;
    }

    public int getPrinter_added() {
        return this.printer_added;
    }

    public int getTotal_amount() {
        return this.total_amount;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPayment_amount(int payment_amount) {
        this.payment_amount = payment_amount;
    }

    public void setPayment_date(String payment_date) {
        this.payment_date = payment_date;
    }

    public void setPayment_ref_id(String payment_ref_id) {
        this.payment_ref_id = payment_ref_id;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setPrinter_added(int printer_added) {
        this.printer_added = printer_added;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }
}
