/*
 * Stores one per-code summary row: hsn_code, description, uqc, total quantity, taxable amount,
 * CGST, SGST, IGST and cess amounts, and total value. There is no add or merge method, so building
 * a total means reading a value and writing it back; for example, setTotal_qty(getTotal_qty() +
 * 2.5) moves 4.0 to 6.5. No field is derived from another.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class HSN {
    double cess_amount;
    double cgst_amount;
    String description;
    /**
     * The code is a String, so a value such as "0401" keeps the leading zero that an int would
     * drop.
     */
    String hsn_code;
    double igst_amount;
    double sgst_amount;
    double taxable_amount;
    double total_qty;
    /**
     * total_value is stored as given and is not checked to equal taxable_amount plus the tax
     * amounts.
     */
    double total_value;
    String uqc;

    public double getCess_amount() {
        return this.cess_amount;
    }

    public double getCgst_amount() {
        return this.cgst_amount;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHsn_code() {
        return this.hsn_code;
    }

    public double getIgst_amount() {
        return this.igst_amount;
    }

    public double getSgst_amount() {
        return this.sgst_amount;
    }

    public double getTaxable_amount() {
        return this.taxable_amount;
    }

    public double getTotal_qty() {
        return this.total_qty;
    }

    public double getTotal_value() {
        return this.total_value;
    }

    public String getUqc() {
        return this.uqc;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
    }

    public void setCgst_amount(double cgst_amount) {
        this.cgst_amount = cgst_amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHsn_code(String hsn_code) {
        this.hsn_code = hsn_code;
    }

    public void setIgst_amount(double igst_amount) {
        this.igst_amount = igst_amount;
    }

    public void setSgst_amount(double sgst_amount) {
        this.sgst_amount = sgst_amount;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }

    public void setTotal_qty(double total_qty) {
        this.total_qty = total_qty;
    }

    public void setTotal_value(double total_value) {
        this.total_value = total_value;
    }

    public void setUqc(String uqc) {
        this.uqc = uqc;
    }
}
