/*
 * Holds a quantity and unit price and derives the line total from them on demand.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class CalcItem {
    double qty;
    double price;

    /**
     * Leaves qty and price at 0.0, so getTotal returns 0.0 until both are set.
     */
    public CalcItem() {

    }

    public double getPrice() {
        return price;
    }

    public double getQty() {
        return qty;
    }

    /**
     * The total is not stored, so it always reflects the current fields; for example qty 2.5 and
     * price 40 give 100.0.
     */
    public double getTotal() {
        return qty * price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public CalcItem(double qty, double price) {
        this.qty = qty;
        this.price = price;
    }
}
