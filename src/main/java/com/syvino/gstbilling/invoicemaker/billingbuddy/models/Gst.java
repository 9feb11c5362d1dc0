/*
 * Mutable bean for one tax-rate entry: an int id, a name and three double rates, each stored and
 * returned as given, with no range check or link between the rates.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class Gst {
    double cgst;
    int gst_id;
    String gst_name;
    double igst;
    double sgst;

    public double getCgst() {
        return this.cgst;
    }

    public int getGst_id() {
        return this.gst_id;
    }

    public String getGst_name() {
        return this.gst_name;
    }

    public double getIgst() {
        return this.igst;
    }

    public double getSgst() {
        return this.sgst;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    public void setGst_name(String gst_name) {
        this.gst_name = gst_name;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }
}
