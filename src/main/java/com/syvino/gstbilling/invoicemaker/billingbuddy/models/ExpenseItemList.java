/*
 * Holds one expense line: item id, name and hsn code, GST id and percentage, quantity, rate,
 * discount, GST and total amounts, plus an eligibility int, an including_gst switch, a base price
 * and a taxable amount. The accessors store and return values only. Any arithmetic linking rate,
 * quantity, discounts and tax is done outside this class.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class ExpenseItemList {

    public int getExpense_item_detail_id() {
        return expense_item_detail_id;
    }

    public void setExpense_item_detail_id(int expense_item_detail_id) {
        this.expense_item_detail_id = expense_item_detail_id;
    }

    /**
     * Kept apart from item_id, so the line and the item it refers to each have their own id; both
     * read 0 until set.
     */
    int expense_item_detail_id;

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getHsn_code() {
        return hsn_code;
    }

    public void setHsn_code(String hsn_code) {
        this.hsn_code = hsn_code;
    }

    public int getGst_id() {
        return gst_id;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getGst_per() {
        return gst_per;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }

    public double getGst_amount() {
        return gst_amount;
    }

    public void setGst_amount(double gst_amount) {
        this.gst_amount = gst_amount;
    }

    public double getDiscount_per() {
        return discount_per;
    }

    public void setDiscount_per(double discount_per) {
        this.discount_per = discount_per;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public int getGst_eligibility() {
        return gst_eligibility;
    }

    public void setGst_eligibility(int gst_eligibility) {
        this.gst_eligibility = gst_eligibility;
    }

    /**
     * Defaults to false, so it stays false on a new object until setIncluding_gst(true) is called.
     */
    public boolean isIncluding_gst() {
        return including_gst;
    }

    public void setIncluding_gst(boolean including_gst) {
        this.including_gst = including_gst;
    }

    /**
     * base_price is stored beside rate with no link between them; neither changes when the other
     * is set.
     */
    public double getBase_price() {
        return base_price;
    }

    public void setBase_price(double base_price) {
        this.base_price = base_price;
    }

    public double getTaxable_amount() {
        return taxable_amount;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }

    int item_id;
    String item_name;
    String hsn_code;
    int gst_id;
    double qty;
    double rate;
    double gst_per;
    double gst_amount;
    double discount_per;
    double discount_amount;
    /**
     * total_amount holds whatever was last set; it is not recomputed when qty, rate, discount or
     * GST fields change.
     */
    double total_amount;
    int gst_eligibility;
    boolean including_gst;
    double base_price;
    double taxable_amount;
}
