/*
 * Holds one line of a sale bill as a mutable, Serializable record: product and measurement
 * references, quantity and rates, discount, taxable and GST amounts with their percentages, cess,
 * and display text such as the HSN code, serial number and description. Each getter returns its
 * field and each setter stores its argument unchanged, so every amount, and the agreement between
 * rates, percentages and totals, is left to the caller. SaleBill keeps a list of these.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Serializable works without extra code because every field is a primitive or a String. A field of
 * a non-serializable type would make writing an instance fail at run time.
 */
@Keep
public class SalesBillItem implements Serializable {
    int sale_detail_id;
    int sale_id;
    int product_id;
    String product_name;
    /**
     * qty is a double, so fractional quantities are kept. Nothing here multiplies qty by
     * sale_rate.
     */
    double qty;
    double sale_rate;

    /**
     * adjustedQty is a boolean that defaults to false. Its getter is isAdjustedQty rather than
     * getAdjustedQty.
     */
    boolean adjustedQty;
    int measurement_id;
    double discount_per;
    double discount_amount;
    double taxable_amount;
    /**
     * The three *amt fields hold amounts, and csgtper, sgstper and igstper hold the matching
     * percentages. None is computed from another, so with taxable_amount 100 and csgtper 9,
     * cgstamt stays 0.0 until the caller sets it to 9.
     */
    double cgstamt;
    double sgstamt;
    double igstamt;
    double csgtper;
    double sgstper;
    double igstper;
    double total_amount;

    /**
     * gst_eligible is an int, not a boolean, and defaults to 0. gst_per and gst_amount sit beside
     * the split tax fields with no link kept between them.
     */
    int gst_eligible;
    int gst_id;
    double gst_per;
    double gst_amount;
    String hsn;
    /**
     * measurement and measurement_full are separate strings, each null until set. Setting one does
     * not fill the other.
     */
    String measurement, measurement_full;
    String item_serial_no,item_description;
    /**
     * base_price and base_price_print are kept apart, so the printed figure can differ from the
     * stored one. Both default to 0.0.
     */
    double base_price,base_price_print;

    /**
     * including_gst and actualRate are independent of sale_rate and base_price. The class never
     * turns a rate that includes tax into one that excludes it.
     */
    boolean including_gst;
    double actualRate;
    /**
     * cess and cess_amount are stored without any calculation between them, and discount_per_unit
     * is likewise separate from discount_per and discount_amount.
     */
    double cess, cess_amount, discount_per_unit;

    public boolean isAdjustedQty() {
        return adjustedQty;
    }

    public int getGst_id() {
        return gst_id;
    }

    public String getItem_serial_no() {
        return item_serial_no;
    }

    public String getItem_description() {
        return item_description;
    }

    public String getMeasurement_full() {
        return measurement_full;
    }


    public double getBase_price_print() {
        return base_price_print;
    }

    public double getCess() {
        return cess;
    }

    public double getCess_amount() {
        return cess_amount;
    }

    public int getSale_detail_id() {
        return sale_detail_id;
    }

    public int getSale_id() {
        return sale_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public double getQty() {
        return qty;
    }

    public double getSale_rate() {
        return sale_rate;
    }

    public int getMeasurement_id() {
        return measurement_id;
    }

    public double getDiscount_per() {
        return discount_per;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    public double getTaxable_amount() {
        return taxable_amount;
    }

    public double getCgstamt() {
        return cgstamt;
    }

    public double getSgstamt() {
        return sgstamt;
    }

    public double getIgstamt() {
        return igstamt;
    }

    public double getCsgtper() {
        return csgtper;
    }

    public double getSgstper() {
        return sgstper;
    }

    public double getIgstper() {
        return igstper;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public int getGst_eligible() {
        return gst_eligible;
    }

    public double getGst_per() {
        return gst_per;
    }

    public double getGst_amount() {
        return gst_amount;
    }

    public String getHsn() {
        return hsn;
    }

    public String getMeasurement() {
        return measurement;
    }

    public double getBase_price() {
        return base_price;
    }

    public boolean isIncluding_gst() {
        return including_gst;
    }

    public double getActualRate() {
        return actualRate;
    }

    public double getDiscount_per_unit() {
        return discount_per_unit;
    }

    public void setActualRate(double actualRate) {
        this.actualRate = actualRate;
    }

    public void setIncluding_gst(boolean including_gst) {
        this.including_gst = including_gst;
    }

    public void setAdjustedQty(boolean adjustedQty) {
        this.adjustedQty = adjustedQty;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    public void setItem_serial_no(String item_serial_no) {
        this.item_serial_no = item_serial_no;
    }

    public void setItem_description(String item_description) {
        this.item_description = item_description;
    }

    public void setMeasurement_full(String measurement_full) {
        this.measurement_full = measurement_full;
    }

    public void setBase_price_print(double base_price_print) {
        this.base_price_print = base_price_print;
    }

    public void setCess(double cess) {
        this.cess = cess;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
    }

    public void setDiscount_per_unit(double discount_per_unit) {
        this.discount_per_unit = discount_per_unit;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    public void setBase_price(double base_price) {
        this.base_price = base_price;
    }

    public void setSale_detail_id(int sale_detail_id) {
        this.sale_detail_id = sale_detail_id;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setSale_rate(double sale_rate) {
        this.sale_rate = sale_rate;
    }

    public void setMeasurement_id(int measurement_id) {
        this.measurement_id = measurement_id;
    }

    public void setDiscount_per(double discount_per) {
        this.discount_per = discount_per;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setTaxable_amount(double taxable_amount) {
        this.taxable_amount = taxable_amount;
    }

    public void setCgstamt(double cgstamt) {
        this.cgstamt = cgstamt;
    }

    public void setSgstamt(double sgstamt) {
        this.sgstamt = sgstamt;
    }

    public void setIgstamt(double igstamt) {
        this.igstamt = igstamt;
    }

    public void setCsgtper(double csgtper) {
        this.csgtper = csgtper;
    }

    public void setSgstper(double sgstper) {
        this.sgstper = sgstper;
    }

    public void setIgstper(double igstper) {
        this.igstper = igstper;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setGst_eligible(int gst_eligible) {
        this.gst_eligible = gst_eligible;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }

    public void setGst_amount(double gst_amount) {
        this.gst_amount = gst_amount;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }
}
