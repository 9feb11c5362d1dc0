/*
 * Mutable record for one GST summary row of taxable value, rate, cess, state and a type string. It
 * has no constructor logic, so unset numbers read 0.0 and unset strings read null. @Keep preserves
 * its names against code shrinking.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class B2CS {
    double cess_amount;
    double gst_rate;
    String state;
    double taxable_value;
    /**
     * The type is free text; nothing here restricts which values are accepted.
     */
    String type;

    public double getCess_amount() {
        return cess_amount;
    }

    public double getGst_rate() {
        return gst_rate;
    }

    public String getState() {
        return state;
    }

    public double getTaxable_value() {
        return taxable_value;
    }

    public String getType() {
        return type;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
    }

    public void setGst_rate(double gst_rate) {
        this.gst_rate = gst_rate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaxable_value(double taxable_value) {
        this.taxable_value = taxable_value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
