/*
 * Carries one invoice or return line for report building: invoice and return numbers and dates,
 * the party's id, name and gstnumber, state, reverse charge and transaction type, the taxable
 * value, the split tax and cess amounts, the invoice total and a none-GST flag. Every member is a
 * plain get or set, and no setter derives one amount from another, so the figures agree only if
 * the caller sets them to agree. Unset numbers read as 0, unset strings as null and the flag as
 * false.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class GstInvoiceDetail {
    /**
     * cess_per and cess_rate are two separate doubles that are set and read independently; neither
     * is computed from cess_amount.
     */
    double cess_amount;
    double cess_per;
    double cess_rate;
    /**
     * Tax amounts are binary doubles, so sums can carry tiny errors; for example, 0.1 + 0.2 gives
     * 0.30000000000000004. Any rounding for display is left to the caller.
     */
    double cgst_amount;
    double gst_per;
    String gstnumber;
    double igst_amount;
    double invoice_amount;
    /**
     * Dates are plain Strings with no format enforced here, so if they are compared, they compare
     * as text rather than as dates.
     */
    String invoice_date;
    String invoice_no;
    /**
     * The field is named isNoneGst but its accessors are isNoneGst() and setNoneGst(), so
     * bean-style tools see a property called noneGst while tools that read fields directly see
     * isNoneGst.
     */
    boolean isNoneGst;
    int party_id;
    String party_name;
    String return_date;
    String return_no;
    String reverse_charge;
    double sgst_amount;
    String state;
    double taxable_value;
    String transaction_type;

    public double getCess_amount() {
        return this.cess_amount;
    }

    public double getCess_per() {
        return this.cess_per;
    }

    public double getCess_rate() {
        return this.cess_rate;
    }

    public double getCgst_amount() {
        return this.cgst_amount;
    }

    public double getGst_per() {
        return this.gst_per;
    }

    public String getGstnumber() {
        return this.gstnumber;
    }

    public double getIgst_amount() {
        return this.igst_amount;
    }

    public double getInvoice_amount() {
        return this.invoice_amount;
    }

    public String getInvoice_date() {
        return this.invoice_date;
    }

    public String getInvoice_no() {
        return this.invoice_no;
    }

    public int getParty_id() {
        return this.party_id;
    }

    public String getParty_name() {
        return this.party_name;
    }

    public String getReturn_date() {
        return this.return_date;
    }

    public String getReturn_no() {
        return this.return_no;
    }

    public String getReverse_charge() {
        return this.reverse_charge;
    }

    public double getSgst_amount() {
        return this.sgst_amount;
    }

    public String getState() {
        return this.state;
    }

    public double getTaxable_value() {
        return this.taxable_value;
    }

    public String getTransaction_type() {
        return this.transaction_type;
    }

    public boolean isNoneGst() {
        return this.isNoneGst;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
    }

    public void setCess_per(double cess_per) {
        this.cess_per = cess_per;
    }

    public void setCess_rate(double cess_rate) {
        this.cess_rate = cess_rate;
    }

    public void setCgst_amount(double cgst_amount) {
        this.cgst_amount = cgst_amount;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }

    public void setGstnumber(String gstnumber) {
        this.gstnumber = gstnumber;
    }

    public void setIgst_amount(double igst_amount) {
        this.igst_amount = igst_amount;
    }

    public void setInvoice_amount(double invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public void setInvoice_date(String invoice_date) {
        this.invoice_date = invoice_date;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public void setNoneGst(boolean isNoneGst) {
        this.isNoneGst = isNoneGst;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setReturn_date(String return_date) {
        this.return_date = return_date;
    }

    public void setReturn_no(String return_no) {
        this.return_no = return_no;
    }

    public void setReverse_charge(String reverse_charge) {
        this.reverse_charge = reverse_charge;
    }

    public void setSgst_amount(double sgst_amount) {
        this.sgst_amount = sgst_amount;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaxable_value(double taxable_value) {
        this.taxable_value = taxable_value;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }
}
