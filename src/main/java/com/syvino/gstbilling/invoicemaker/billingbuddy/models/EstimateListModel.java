/*
 * Represents one row of an estimate list: the estimate's id and number, party name, date, total
 * amount and a sale id, all stored and returned unchanged through accessors.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class EstimateListModel {
    public int getSale_estimate_id() {
        return sale_estimate_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public String getEstimate_date() {
        return estimate_date;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public int getEstimate_no() {
        return estimate_no;
    }

    public int getSale_id() {
        return sale_id;
    }

    public void setSale_estimate_id(int sale_estimate_id) {
        this.sale_estimate_id = sale_estimate_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setEstimate_date(String estimate_date) {
        this.estimate_date = estimate_date;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setEstimate_no(int estimate_no) {
        this.estimate_no = estimate_no;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    int sale_estimate_id;
    String party_name;
    /**
     * The date is kept as text in whatever format the producer supplies; nothing here parses or
     * validates it.
     */
    String estimate_date;
    double total_amount;
    int estimate_no;
    /**
     * An int that reads 0 until set; the code that fills and reads this object decides what a zero
     * sale id means.
     */
    int sale_id;
}
