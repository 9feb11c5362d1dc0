/*
 * Holds one sold or returned product line for tax reporting: name, hsn and uqc codes, quantity,
 * rate, taxable total, split tax and cess amounts, the line total and an isadded flag. All members
 * just store and return values. Neither taxable_total nor totalamount is derived from qty, gstrate
 * or the tax amounts, so a caller that changes one must update the others itself.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class GstProduct {
    double cess_amount;
    double cgst_amount;
    double gstrate;
    String hsn;
    double igst_amount;
    /**
     * Starts as false explicitly, which matches Java's default. The accessor is isIsadded()
     * because the field name already begins with "is".
     */
    boolean isadded = false;
    String productname;
    /**
     * qty is a double, so fractional quantities such as 2.5 are kept without truncation.
     */
    double qty;
    double sgst_amount;
    double taxable_total;
    double totalamount;
    String uqc;

    public double getCess_amount() {
        return this.cess_amount;
    }

    public double getCgst_amount() {
        return this.cgst_amount;
    }

    public double getGstrate() {
        return this.gstrate;
    }

    public String getHsn() {
        return this.hsn;
    }

    public double getIgst_amount() {
        return this.igst_amount;
    }

    public String getProductname() {
        return this.productname;
    }

    public double getQty() {
        return this.qty;
    }

    public double getSgst_amount() {
        return this.sgst_amount;
    }

    public double getTaxable_total() {
        return this.taxable_total;
    }

    public double getTotalamount() {
        return this.totalamount;
    }

    public String getUqc() {
        return this.uqc;
    }

    public boolean isIsadded() {
        return this.isadded;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
    }

    public void setCgst_amount(double cgst_amount) {
        this.cgst_amount = cgst_amount;
    }

    public void setGstrate(double gstrate) {
        this.gstrate = gstrate;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public void setIgst_amount(double igst_amount) {
        this.igst_amount = igst_amount;
    }

    public void setIsadded(boolean isadded) {
        this.isadded = isadded;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setSgst_amount(double sgst_amount) {
        this.sgst_amount = sgst_amount;
    }

    public void setTaxable_total(double taxable_total) {
        this.taxable_total = taxable_total;
    }

    public void setTotalamount(double totalamount) {
        this.totalamount = totalamount;
    }

    public void setUqc(String uqc) {
        this.uqc = uqc;
    }
}
