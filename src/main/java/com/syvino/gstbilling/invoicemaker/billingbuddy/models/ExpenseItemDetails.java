/*
 * Carries one stored expense line: its detail id, parent expense id and number, item id, quantity,
 * rate, discount and GST percentages and amounts, separate IGST, SGST and CGST rates and values, a
 * taxable amount, and two int markers for GST eligibility and price-inclusive tax. Every accessor
 * only reads or writes a field, so no amount is derived here from quantity, rate or percentages,
 * and the producer must supply figures that already agree.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class ExpenseItemDetails {
    public int getExpense_id() {
        return expense_id;
    }

    public int getItem_id() {
        return item_id;
    }

    public double getQty() {
        return qty;
    }

    public double getRate() {
        return rate;
    }

    /**
     * gst_per and the three split percentages are independent fields; setting one never updates
     * the others.
     */
    public double getGst_per() {
        return gst_per;
    }

    public double getGst_amount() {
        return gst_amount;
    }

    public double getDiscount_per() {
        return discount_per;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    /**
     * Not recomputed from qty and rate; with qty 2 and rate 50 the total stays at whatever
     * setTotal_amount last stored.
     */
    public double getTotal_amount() {
        return total_amount;
    }

    public double getIgst_per() {
        return igst_per;
    }

    public double getSgst_per() {
        return sgst_per;
    }

    public double getCgst_per() {
        return cgst_per;
    }

    public double getIgst() {
        return igst;
    }

    public double getSgst() {
        return sgst;
    }

    public double getCgst() {
        return cgst;
    }

    public double getTaxable_amount() {
        return taxable_amount;
    }

    public void setExpense_id(int expense_id) {
        this.expense_id = expense_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }

    public void setGst_amount(double gst_amount) {
        this.gst_amount = gst_amount;
    }

    public void setDiscount_per(double discount_per) {
        this.discount_per = discount_per;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setIgst_per(double igst_per) {
        this.igst_per = igst_per;
    }

    public void setSgst_per(double sgst_per) {
        this.sgst_per = sgst_per;
    }

    public void setCgst_per(double cgst_per) {
        this.cgst_per = cgst_per;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }

    /**
     * The int ids default to 0 until set, so a 0 here can mean the value was never assigned.
     */
    int expense_detail_id;
    int expense_id;
    int item_id;
    double qty;
    double rate;
    double gst_per;
    double gst_amount;
    double discount_per;
    double discount_amount;
    double total_amount;
    double igst_per;
    double sgst_per;
    double cgst_per;
    double igst;
    double sgst;
    double cgst;
    double taxable_amount;
    int gst_eligibility;

    public int getPrice_inclusive_tax() {
        return price_inclusive_tax;
    }

    public void setPrice_inclusive_tax(int price_inclusive_tax) {
        this.price_inclusive_tax = price_inclusive_tax;
    }

    /**
     * Kept as an int, whereas ExpenseItemList uses a boolean for including_gst, so code moving a
     * line between the two types must convert it.
     */
    int price_inclusive_tax;

    public int getExpense_detail_id() {
        return expense_detail_id;
    }

    public String getExpense_no() {
        return expense_no;
    }

    public void setExpense_detail_id(int expense_detail_id) {
        this.expense_detail_id = expense_detail_id;
    }

    public void setExpense_no(String expense_no) {
        this.expense_no = expense_no;
    }

    /**
     * Stored alongside expense_id; both link the line to its expense, and neither is derived from
     * the other.
     */
    String expense_no;

    public int getGst_id() {
        return gst_id;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    int gst_id;

    /**
     * The field is declared with the others above as an int that reads 0 until setGst_eligibility
     * is called.
     */
    public int getGst_eligibility() {
        return gst_eligibility;
    }

    public void setGst_eligibility(int gst_eligibility) {
        this.gst_eligibility = gst_eligibility;
    }

}
