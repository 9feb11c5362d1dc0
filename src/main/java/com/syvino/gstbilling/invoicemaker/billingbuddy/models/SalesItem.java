/*
 * Holds one entry of a sales list: record and invoice ids, a customer name, a purchase_invoiceno
 * string, a date string, an amount, a due amount and a party id. Each value sits behind a plain
 * getter and setter with no checks and no derived values.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class SalesItem {
    int sale_invoice_id;
    int sale_id;
    /**
     * sale_invoiceno is an int while purchase_invoiceno is a String, so comparing the two needs a
     * conversion. purchase_invoiceno is null until set.
     */
    int sale_invoiceno;
    String customer_name;
    String purchase_invoiceno;
    String sale_date;
    /**
     * due_amount is stored as given and is not derived from sale_amount. For example, setting
     * sale_amount to 500 on a new instance leaves due_amount at 0.0 until a caller sets it.
     */
    double sale_amount,due_amount;
    int party_id;

    public int getSale_invoice_id() {
        return sale_invoice_id;
    }

    public int getSale_id() {
        return sale_id;
    }

    public int getSale_invoiceno() {
        return sale_invoiceno;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getPurchase_invoiceno() {
        return purchase_invoiceno;
    }

    public String getSale_date() {
        return sale_date;
    }

    public double getSale_amount() {
        return sale_amount;
    }

    public double getDue_amount() {
        return due_amount;
    }

    public int getParty_id() {
        return party_id;
    }

    public void setSale_invoice_id(int sale_invoice_id) {
        this.sale_invoice_id = sale_invoice_id;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    public void setSale_invoiceno(int sale_invoiceno) {
        this.sale_invoiceno = sale_invoiceno;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public void setPurchase_invoiceno(String purchase_invoiceno) {
        this.purchase_invoiceno = purchase_invoiceno;
    }

    public void setSale_date(String sale_date) {
        this.sale_date = sale_date;
    }

    public void setSale_amount(double sale_amount) {
        this.sale_amount = sale_amount;
    }

    public void setDue_amount(double due_amount) {
        this.due_amount = due_amount;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }
}
