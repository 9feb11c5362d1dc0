/*
 * Models one expense record with its header amounts, tax split and line items. Links are held as
 * ids (company, category, party) and, where filled, also as nested ExpenseCategoryModel and Party
 * objects and a party_name string; nothing keeps these copies in agreement. Total, paid and
 * discount amounts, the three tax amounts, the taxable amount and the round-off are stored as
 * given, not computed, so the code that builds an Expense must set them consistently. Line items
 * live in expensesDetails as ExpenseItemList objects.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Expense {
    public int getExpense_id() {
        return expense_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getExpense_date() {
        return expense_date;
    }

    public int getExpense_category_id() {
        return expense_category_id;
    }

    public int getParty_id() {
        return party_id;
    }

    /**
     * The payment mode is an int code while the matching reference number is free text; nothing
     * here ties one to the other or requires a reference for any mode.
     */
    public int getExpense_payment_mode() {
        return expense_payment_mode;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    public String getExpense_no() {
        return expense_no;
    }

    public String getExpense_payment_ref_no() {
        return expense_payment_ref_no;
    }

    public String getExpense_notes() {
        return expense_notes;
    }

    public String getStates() {
        return states;
    }

    public String getParty_name() {
        return party_name;
    }

    /**
     * Returns whatever object was last set, or null if only expense_category_id was filled; the id
     * and this object can disagree because each has its own setter.
     */
    public ExpenseCategoryModel getCategory() {
        return category;
    }

    public Party getParty() {
        return party;
    }

    public List<ExpenseItemList> getExpensesDetails() {
        return expensesDetails;
    }

    public void setExpense_id(int expense_id) {
        this.expense_id = expense_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setExpense_date(String expense_date) {
        this.expense_date = expense_date;
    }

    public void setExpense_category_id(int expense_category_id) {
        this.expense_category_id = expense_category_id;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setExpense_payment_mode(int expense_payment_mode) {
        this.expense_payment_mode = expense_payment_mode;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setExpense_no(String expense_no) {
        this.expense_no = expense_no;
    }

    public void setExpense_payment_ref_no(String expense_payment_ref_no) {
        this.expense_payment_ref_no = expense_payment_ref_no;
    }

    public void setExpense_notes(String expense_notes) {
        this.expense_notes = expense_notes;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setCategory(ExpenseCategoryModel category) {
        this.category = category;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public void setExpensesDetails(List<ExpenseItemList> expensesDetails) {
        this.expensesDetails = expensesDetails;
    }

    int expense_id;
    int company_id;
    String expense_date;
    int expense_category_id;
    int party_id;
    int expense_payment_mode;
    /**
     * Paid and discount amounts are not subtracted from the total anywhere in this class, so any
     * outstanding figure must be worked out by callers.
     */
    double total_amount;
    double paid_amount;
    double discount_amount;
    String expense_no;
    String expense_payment_ref_no;
    String expense_notes;
    String states;
    String party_name;
    ExpenseCategoryModel category;
    Party party;

    public int getIsgst() {
        return isgst;
    }

    public double getTaxable_amount() {
        return taxable_amount;
    }

    public double getIgst_tax_amount() {
        return igst_tax_amount;
    }

    public double getCgst_tax_amount() {
        return cgst_tax_amount;
    }

    public double getSgst_tax_amount() {
        return sgst_tax_amount;
    }

    public double getRound_off() {
        return round_off;
    }

    /**
     * A second expense number kept beside expense_no; the class stores the two independently and
     * never copies one into the other.
     */
    public String getOld_expense_no() {
        return old_expense_no;
    }

    public void setIsgst(int isgst) {
        this.isgst = isgst;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }

    public void setIgst_tax_amount(double igst_tax_amount) {
        this.igst_tax_amount = igst_tax_amount;
    }

    public void setCgst_tax_amount(double cgst_tax_amount) {
        this.cgst_tax_amount = cgst_tax_amount;
    }

    public void setSgst_tax_amount(double sgst_tax_amount) {
        this.sgst_tax_amount = sgst_tax_amount;
    }

    public void setRound_off(double round_off) {
        this.round_off = round_off;
    }

    public void setOld_expense_no(String old_expense_no) {
        this.old_expense_no = old_expense_no;
    }

    /**
     * Each tax amount is set on its own; the class neither splits one tax into the others nor
     * checks their sum against taxable_amount or total_amount.
     */
    double igst_tax_amount;
    double cgst_tax_amount;
    double sgst_tax_amount;
    double round_off;
    String old_expense_no;
    double taxable_amount;
    /**
     * An int rather than a boolean; it reads 0 until setIsgst is called, and callers decide what
     * each value means.
     */
    int isgst;

    /**
     * Package-private and null until set; getExpensesDetails returns this same list, so changes
     * made through it alter the expense.
     */
    List<ExpenseItemList> expensesDetails;
}
