/*
 * Bundles one transaction: id, date, type, number, party name, total, paid and balance amounts,
 * plus an attached Party object and a list of CashBankModel entries. Values are only stored and
 * returned. Nothing here derives balance from total and paid or ties party_name to the party
 * object, so whoever fills the object must keep them consistent.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class EachTransaction {
    public int getTransaction_id() {
        return transaction_id;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public int getLast_ledger_id() {
        return last_ledger_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public String getTransaction_number() {
        return transaction_number;
    }

    public double getTotal() {
        return total;
    }

    public double getPaid() {
        return paid;
    }

    public double getBalance() {
        return balance;
    }

    public String getAmountType() {
        return amountType;
    }

    public Party getParty() {
        return party;
    }

    /**
     * Returns the held list itself, so adding or removing entries through it changes this
     * transaction; it is null until setBank is called.
     */
    public List<CashBankModel> getBank() {
        return bank;
    }

    /**
     * Declared private, unlike most fields here, so same-package code must use the accessors for
     * bank and party.
     */
    private List<CashBankModel> bank;

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public void setLast_ledger_id(int last_ledger_id) {
        this.last_ledger_id = last_ledger_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setTransaction_number(String transaction_number) {
        this.transaction_number = transaction_number;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public void setBank(List<CashBankModel> bank) {
        this.bank = bank;
    }

    int transaction_id;
    String transaction_date;
    String transaction_type;
    int last_ledger_id;
    String party_name;
    String transaction_number;
    /**
     * The three amounts are independent doubles; setting paid does not update balance, so total
     * 500 with paid 200 keeps whatever balance was last set.
     */
    double total;
    double paid;
    double balance;
    String amountType;
    private Party party;
    /**
     * A package-private String with no default value; it stays null until setPaymentMode is
     * called.
     */
    String paymentMode;

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
