/*
 * Holds one outward supply row: a String type plus the taxable value and the IGST, CGST, SGST and
 * cess amounts, all plain doubles stored as given. No total is computed and the tax amounts are
 * not checked against the taxable value, so a row with a taxable value of 0 may still carry tax.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class OutSupply {
    double cess;
    double cgst;
    double igst;
    double sgst;
    double taxable;
    String type;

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

    public double getTaxable() {
        return this.taxable;
    }

    public String getType() {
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

    public void setTaxable(double taxable) {
        this.taxable = taxable;
    }

    public void setType(String type) {
        this.type = type;
    }
}
