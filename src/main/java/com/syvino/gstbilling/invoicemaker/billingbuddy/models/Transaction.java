/*
 * Carries one ledger transaction: its id, date text and description, the object and id it refers
 * to, the party involved, an amount type, and total, paid and balance amounts. The fields have no
 * serialization annotations, so any reflective mapping uses the field names exactly as written.
 * @Keep marks the class to be kept when code is minified, and the accessors are plain
 * pass-throughs.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class Transaction {
    int transaction_id;
    /**
     * The date is kept as a string, and no format is parsed or checked here.
     */
    String transaction_date;
    String transaction_desc;
    /**
     * Together with reference_id, this names the record the transaction points at. Both values are
     * stored as given, without any lookup.
     */
    String reference_object;
    int reference_id;
    String party_name;
    int party_id;
    String amount_type;
    double total_amount;
    double paid_amount;
    /**
     * The balance is stored on its own, so setting total_amount or paid_amount never recomputes
     * it.
     */
    double balance;

    public String getAmount_type() {
        return amount_type;
    }

    public double getBalance() {
        return balance;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public int getParty_id() {
        return party_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public int getReference_id() {
        return reference_id;
    }

    public String getReference_object() {
        return reference_object;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getTransaction_desc() {
        return transaction_desc;
    }

    public int getTransaction_id() {
        return transaction_id;
    }

    public void setAmount_type(String amount_type) {
        this.amount_type = amount_type;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setReference_id(int reference_id) {
        this.reference_id = reference_id;
    }

    public void setReference_object(String reference_object) {
        this.reference_object = reference_object;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public void setTransaction_desc(String transaction_desc) {
        this.transaction_desc = transaction_desc;
    }

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
    }
}
