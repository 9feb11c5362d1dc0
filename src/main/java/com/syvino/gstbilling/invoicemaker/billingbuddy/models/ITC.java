/*
 * Keeps four tax amounts (IGST, CGST, SGST and cess) together with an int type, and returns each
 * one unchanged as stored.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class ITC {
    double cess;
    double cgst;
    double igst;
    double sgst;
    /**
     * type accepts any int with no range check and reads 0 when never set; this class does not
     * define which values are allowed.
     */
    int type;

    public double getCess() {
        return this.cess;
    }

    public double getCgst() {
        return this.cgst;
    }

    public double getIgst() {
        return this.igst;
    }

    public double getSgst() {
        return this.sgst;
    }

    public int getType() {
        return this.type;
    }

    public void setCess(double cess) {
        this.cess = cess;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public void setType(int type) {
        this.type = type;
    }
}
