/*
 * Records one money movement tied to a company and a party. It holds the amount, balance, date,
 * notes and reference number, the payment mode by both name and id, a type string, and several
 * receipt and out numbers, both current and old. Every member is a plain get or set and nothing is
 * computed, so balance is not updated when amount changes and no number is generated here. Unset
 * ints read as 0 and unset Strings as null, so an id of 0 cannot be told apart from an unset id.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class MoneyInOut {
    double amount;
    double balance;
    int company_id;
    String date;
    int id;
    String notes;
    /**
     * Receipt numbers are ints while out numbers are Strings, so the two kinds cannot share one
     * formatter or comparison without conversion.
     */
    int oldReceiptNumber;
    String outNumber;
    String outOldNumber;
    /**
     * The Party reference and the party_id and party_name copies are independent fields. setParty
     * does not update the copies, so the three match only if the caller sets all of them.
     */
    Party party;
    int party_id;
    String party_name;
    /**
     * payment_mode and payment_mode_id are also set separately and are never checked against each
     * other.
     */
    String payment_mode;
    int payment_mode_id;
    int receipt_number;
    String ref_no;
    String type;

    public double getAmount() {
        return this.amount;
    }

    public double getBalance() {
        return this.balance;
    }

    public int getCompany_id() {
        return this.company_id;
    }

    public String getDate() {
        return this.date;
    }

    public int getId() {
        return this.id;
    }

    public String getNotes() {
        return this.notes;
    }

    public int getOldReceiptNumber() {
        return this.oldReceiptNumber;
    }

    public String getOutNumber() {
        return this.outNumber;
    }

    public String getOutOldNumber() {
        return this.outOldNumber;
    }

    public Party getParty() {
        return this.party;
    }

    public int getParty_id() {
        return this.party_id;
    }

    public String getParty_name() {
        return this.party_name;
    }

    public String getPayment_mode() {
        return this.payment_mode;
    }

    public int getPayment_mode_id() {
        return this.payment_mode_id;
    }

    public int getReceipt_number() {
        return this.receipt_number;
    }

    public String getRef_no() {
        return this.ref_no;
    }

    public String getType() {
        return this.type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOldReceiptNumber(int oldReceiptNumber) {
        this.oldReceiptNumber = oldReceiptNumber;
    }

    public void setOutNumber(String outNumber) {
        this.outNumber = outNumber;
    }

    public void setOutOldNumber(String outOldNumber) {
        this.outOldNumber = outOldNumber;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setPayment_mode_id(int payment_mode_id) {
        this.payment_mode_id = payment_mode_id;
    }

    public void setReceipt_number(int receipt_number) {
        this.receipt_number = receipt_number;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public void setType(String type) {
        this.type = type;
    }
}
