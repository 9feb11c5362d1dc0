/*
 * Holds one product record with pricing, tax settings, stock figures, an optional image and
 * validation results, and offers toJSON to export a subset of it and toString for display.
 * Untagged fields keep their own names as keys under Gson's default naming, while gstName and the
 * error fields map from tagged keys; @Keep preserves all of them through code shrinking. Callers
 * fill the object through setters or deserialization, then read it back through getters or toJSON.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

@Keep
public class Product {
    /**
     * The int ids default to 0 when unset, and toJSON then writes 0 for type, category, unit and
     * gst.
     */
    int product_id;
    int product_type;
    String product_name;
    String product_code;
    int category_id;
    String hsn_code;
    int measurement_id;
    double sale_price;
    double purchase_price;
    int gst_id;
    /**
     * The two tax-excluding markers are ints, not booleans, so any integer value is kept as given.
     */
    int sale_tax_excluding;
    int purchase_tax_excluding;
    /**
     * product_image keeps the array reference it is given: setProduct_image does not copy it and
     * getProduct_image returns the same array, so edits by a caller change the stored image.
     */
    byte[] product_image;
    String measurements;
    /**
     * stock and stock_value are separate stored numbers; nothing here derives stock_value from
     * stock and a price, so they can disagree.
     */
    double stock;
    double stock_value;
    double gst_per;
    double credit_qty;
    double debit_qty;
    /**
     * gstName is tagged "gst_name" with SerializedName, while categoryName and active carry no tag.
     */
    @SerializedName("gst_name")
    private String gstName;
    /**
     * active and hasError are primitives, so an absent value reads as false.
     */
    private boolean active;
    private String categoryName;
    /**
     * hasError is not updated when any error string is set, so the flag and the four messages must
     * be kept in step by the caller.
     */
    @SerializedName("has_error")
    private boolean hasError;
    @SerializedName("name_error")
    private String nameError;
    @SerializedName("gst_error")
    private String gstError;
    @SerializedName("unit_error")
    private String unitError;
    @SerializedName("sale_price_error")
    private String salePriceError;

    public Product() {
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategory_id() {
        return category_id;
    }

    public double getCredit_qty() {
        return credit_qty;
    }

    public double getDebit_qty() {
        return debit_qty;
    }

    public String getGstError() {
        return gstError;
    }

    public String getGstName() {
        return gstName;
    }

    public int getGst_id() {
        return gst_id;
    }

    public double getGst_per() {
        return gst_per;
    }

    public String getHsn_code() {
        return hsn_code;
    }

    public int getMeasurement_id() {
        return measurement_id;
    }

    public String getMeasurements() {
        return measurements;
    }

    public String getNameError() {
        return nameError;
    }

    public String getProduct_code() {
        return product_code;
    }

    public int getProduct_id() {
        return product_id;
    }

    public byte[] getProduct_image() {
        return product_image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public int getProduct_type() {
        return product_type;
    }

    public double getPurchase_price() {
        return purchase_price;
    }

    public int getPurchase_tax_excluding() {
        return purchase_tax_excluding;
    }

    public String getSalePriceError() {
        return salePriceError;
    }

    public double getSale_price() {
        return sale_price;
    }

    public int getSale_tax_excluding() {
        return sale_tax_excluding;
    }

    public double getStock() {
        return stock;
    }

    public double getStock_value() {
        return stock_value;
    }

    public String getUnitError() {
        return unitError;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCredit_qty(double credit_qty) {
        this.credit_qty = credit_qty;
    }

    public void setDebit_qty(double debit_qty) {
        this.debit_qty = debit_qty;
    }

    public void setGstError(String gstError) {
        this.gstError = gstError;
    }

    public void setGstName(String gstName) {
        this.gstName = gstName;
    }

    public void setGst_id(int gst_id) {
        this.gst_id = gst_id;
    }

    public void setGst_per(double gst_per) {
        this.gst_per = gst_per;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public void setHsn_code(String hsn_code) {
        this.hsn_code = hsn_code;
    }

    public void setMeasurement_id(int measurement_id) {
        this.measurement_id = measurement_id;
    }

    public void setMeasurements(String measurements) {
        this.measurements = measurements;
    }

    public void setNameError(String nameError) {
        this.nameError = nameError;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setProduct_image(byte[] product_image) {
        this.product_image = product_image;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public void setPurchase_price(double purchase_price) {
        this.purchase_price = purchase_price;
    }

    public void setPurchase_tax_excluding(int purchase_tax_excluding) {
        this.purchase_tax_excluding = purchase_tax_excluding;
    }

    public void setSalePriceError(String salePriceError) {
        this.salePriceError = salePriceError;
    }

    public void setSale_price(double sale_price) {
        this.sale_price = sale_price;
    }

    public void setSale_tax_excluding(int sale_tax_excluding) {
        this.sale_tax_excluding = sale_tax_excluding;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public void setStock_value(double stock_value) {
        this.stock_value = stock_value;
    }

    public void setUnitError(String unitError) {
        this.unitError = unitError;
    }

    /**
     * Builds a JsonObject with twelve keys. Several keys hold ids rather than text: "gst" holds gst_id,
     * "unit" holds measurement_id and "category" holds category_id. product_id, stock_value,
     * gst_per, purchase_tax_excluding, the credit and debit quantities, the image and the error
     * fields are not written.
     */
    public JsonObject toJSON() {
        // Keys are added in this order and Gson's JsonObject keeps insertion order, so serialized
        // output lists them the same way.
        JsonObject json = new JsonObject();
        try {
            json.addProperty("type", getProduct_type());
            // A null name, code or hsn is stored by addProperty as JSON null rather than left out,
            // so the key is still present.
            json.addProperty("name", getProduct_name());
            json.addProperty("code", getProduct_code());
            json.addProperty("hsn", getHsn_code());
            // sale, purchase and stock go out as JSON numbers from doubles, so a price of 10 is
            // written as 10.0.
            json.addProperty("sale", getSale_price());
            json.addProperty("purchase", getPurchase_price());
            json.addProperty("gst", getGst_id());
            json.addProperty("stock", getStock());
            json.addProperty("unit", getMeasurement_id());
            json.addProperty("sale_tax_ex", getSale_tax_excluding());
            json.addProperty("category", getCategory_id());
            // category_name comes from categoryName, which is set separately from category_id; the
            // two are not checked against each other.
            json.addProperty("category_name", getCategoryName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Shows the product name, then the code in parentheses when the code is non-null and
     * non-empty: name Rice with code R01 gives Rice (R01), an empty code gives Rice, and a null
     * name is concatenated as the text null.
     */
    @Override
    public String toString() {
        return (product_name + (product_code != null && product_code.length() > 0 ? " (" + product_code + ")" : ""));
    }

}
