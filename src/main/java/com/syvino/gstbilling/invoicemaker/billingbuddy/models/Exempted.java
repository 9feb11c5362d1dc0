/*
 * Holds one grouped amount keyed by a GST name and type and two state strings, with plain
 * accessors and no logic.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class Exempted {
    public String getGst_name() {
        return gst_name;
    }

    public String getGst_type() {
        return gst_type;
    }

    public String getCompany_states() {
        return company_states;
    }

    public String getStates() {
        return states;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public void setGst_name(String gst_name) {
        this.gst_name = gst_name;
    }

    public void setGst_type(String gst_type) {
        this.gst_type = gst_type;
    }

    public void setCompany_states(String company_states) {
        this.company_states = company_states;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    String gst_name;
    String gst_type;
    /**
     * Both state values are plain strings, and the class never compares them, so any decision
     * based on whether they match is made by callers.
     */
    String company_states;
    String states;
    double total_amount;
}
