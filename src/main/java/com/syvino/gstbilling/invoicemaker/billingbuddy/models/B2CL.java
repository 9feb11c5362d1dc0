/*
 * Mutable record for one invoice-level GST row: invoice number, date, state, taxable amount, GST
 * rate, cess and total invoice amount. It only stores values, with no validation or derived
 * fields. @Keep stops shrinking tools from removing or renaming the class and its members, which
 * matters when fields are read or written by name.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class B2CL {
    String invoice_no ;
    String date ;
    String state ;
    /**
     * Amounts are plain doubles with no rounding applied here, so any rounding to currency
     * precision has to happen where values are set or displayed.
     */
    double taxable_amount ;
    double gst_rate ;
    double cess_amount ;
    double invoice_amount ;

    public double getCess_amount() {
        return cess_amount;
    }

    public String getDate() {
        return date;
    }

    public double getGst_rate() {
        return gst_rate;
    }

    public double getInvoice_amount() {
        return invoice_amount;
    }

    public String getInvoice_no()
    {
            return invoice_no ;
    }

    public String getState() {
        return state;
    }

    public double getTaxable_amount() {
        return taxable_amount;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGst_rate(double gst_rate) {
        this.gst_rate = gst_rate;
    }

    public void setInvoice_amount(double invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }
}
