/*
 * A mutable holder for one expense item, with a getter and setter for each field. Nothing here
 * validates or computes, so price and gst_per stay exactly as set, and any tax arithmetic happens
 * in the code that reads them.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

/**
 * An expense item (expense_item_tbl row). gst_per is the IGST rate of its gst_id, read through a
 * join.
 */
@Keep
public class ExpenseItem {
    int item_id;
    String item_name;
    String hsn_code;
    double price;
    /**
     * Kept as an int flag rather than a boolean; this class does not interpret its value.
     */
    int price_inclusive_tax;
    int gst_id;
    /**
     * A stored copy of the rate, so changing gst_id through its setter leaves this value as it
     * was.
     */
    double gst_per;

    public int getItem_id() {
        return this.item_id;
    }

    public String getItem_name() {
        return this.item_name;
    }

    public String getHsn_code() {
        return this.hsn_code;
    }

    public double getPrice() {
        return this.price;
    }

    public int getPrice_inclusive_tax() {
        return this.price_inclusive_tax;
    }

    public int getGst_id() {
        return this.gst_id;
    }

    public double getGst_per() {
        return this.gst_per;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setHsn_code(String hsn_code) {
        this.hsn_code = hsn_code;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice_inclusive_tax(int price_inclusive_tax) {
        this.price_inclusive_tax = price_inclusive_tax;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }
}
