/*
 * Holds one line of a sale as a mutable record: ids for the sale, product, measurement and GST
 * rate, the quantity and rate, discount, taxable and tax amounts with their percentages, cess, and
 * text such as the HSN code, serial number and description. Each getter returns its field and each
 * setter stores its argument with no checks or calculation, so the caller must compute every
 * amount and keep the amounts consistent. Many fields mirror those in SalesBillItem, but under
 * different names and sometimes different types.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class SaleProductDetails {
    /**
     * The ids default to 0. This class does not check them for sign or existence.
     */
    int sale_detail_id,sale_id,product_id,measurement_id,gst_id;
    /**
     * Nothing is derived here. With qty 2 and sale_rate 50, taxable_amount and total_amount stay
     * 0.0 until they are set as well. cgst, sgst and igst hold amounts beside their *_per
     * percentages, and the class never checks that an amount matches its percentage.
     */
    double qty,sale_rate,discount_per,discount_amount,taxable_amount,cgst,sgst,igst,cgst_per,sgst_per;
    /**
     * cess_per with cess_amount, gst_per with gst_amount, and discount_per_unit beside
     * discount_per and discount_amount are independent fields. No link between them is kept.
     */
    double igst_per,total_amount,gst_per,gst_amount, cess_per, cess_amount, discount_per_unit;
    /**
     * The text fields are null until set, and no format check is made on hsn_code or
     * product_serial_no.
     */
    String hsn_code,measurement,product_serial_no,product_description;
    /**
     * These are ints rather than booleans and default to 0. adjustedQty is an int here but a
     * boolean in SalesBillItem, so moving a value between the two classes needs an explicit
     * conversion.
     */
    int price_inclusive_tax,gst_eligible,adjustedQty;

    public int getAdjustedQty() {
        return adjustedQty;
    }

    public void setAdjustedQty(int adjustedQty) {
        this.adjustedQty = adjustedQty;
    }

    public double getCess_per() {
        return cess_per;
    }

    public void setCess_per(double cess_per) {
        this.cess_per = cess_per;
    }

    public double getCess_amount() {
        return cess_amount;
    }

    public void setCess_amount(double cess_amount) {
        this.cess_amount = cess_amount;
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

    public int getMeasurement_id() {
        return measurement_id;
    }

    public int getGst_id() {
        return gst_id;
    }

    public double getQty() {
        return qty;
    }

    public double getSale_rate() {
        return sale_rate;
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

    public double getCgst() {
        return cgst;
    }

    public double getSgst() {
        return sgst;
    }

    public double getIgst() {
        return igst;
    }

    public double getCgst_per() {
        return cgst_per;
    }

    public double getSgst_per() {
        return sgst_per;
    }

    public double getIgst_per() {
        return igst_per;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public double getGst_per() {
        return gst_per;
    }

    public double getGst_amount() {
        return gst_amount;
    }

    public String getHsn_code() {
        return hsn_code;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getProduct_serial_no() {
        return product_serial_no;
    }

    public String getProduct_description() {
        return product_description;
    }

    public int getPrice_inclusive_tax() {
        return price_inclusive_tax;
    }

    public int getGst_eligible() {
        return gst_eligible;
    }

    public double getDiscount_per_unit() {
        return discount_per_unit;
    }

    public void setDiscount_per_unit(double discount_per_unit) {
        this.discount_per_unit = discount_per_unit;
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

    public void setMeasurement_id(int measurement_id) {
        this.measurement_id = measurement_id;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setSale_rate(double sale_rate) {
        this.sale_rate = sale_rate;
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

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public void setCgst_per(double cgst_per) {
        this.cgst_per = cgst_per;
    }

    public void setSgst_per(double sgst_per) {
        this.sgst_per = sgst_per;
    }

    public void setIgst_per(double igst_per) {
        this.igst_per = igst_per;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }

    public void setGst_amount(double gst_amount) {
        this.gst_amount = gst_amount;
    }

    public void setHsn_code(String hsn_code) {
        this.hsn_code = hsn_code;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    public void setProduct_serial_no(String product_serial_no) {
        this.product_serial_no = product_serial_no;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public void setPrice_inclusive_tax(int price_inclusive_tax) {
        this.price_inclusive_tax = price_inclusive_tax;
    }

    public void setGst_eligible(int gst_eligible) {
        this.gst_eligible = gst_eligible;
    }
}
