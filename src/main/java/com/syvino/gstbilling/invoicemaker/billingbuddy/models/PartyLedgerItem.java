/*
 * A mutable holder for one ledger line, with a getter and setter for each field. It computes
 * nothing, so the code that builds the ledger must fill in the running balance. AllPrintUtility
 * reads detail, isdebit, total and balance to decide which printed column each value goes into.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

/**
 * One line of a party ledger. isdebit tells on which side amount falls; balance is the running
 * balance after it.
 */
@Keep
public class PartyLedgerItem {
    /**
     * Kept as display text and printed exactly as stored.
     */
    String date;
    String invoice_no;
    String detail;
    /**
     * Its getter is named isIsdebit, following the field name.
     */
    boolean isdebit;
    double amount;
    double total;
    double balance;

    public String getDate() {
        return this.date;
    }

    public String getInvoice_no() {
        return this.invoice_no;
    }

    public String getDetail() {
        return this.detail;
    }

    public boolean isIsdebit() {
        return this.isdebit;
    }

    public double getAmount() {
        return this.amount;
    }

    public double getTotal() {
        return this.total;
    }

    public double getBalance() {
        return this.balance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIsdebit(boolean isdebit) {
        this.isdebit = isdebit;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
