/*
 * A mutable holder pairing a product category's id with its name, with a getter and setter each
 * and no checks, so a null name stays null.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

/**
 * A product category (product_category_tbl row).
 */
@Keep
public class ProductCategory {
    int category_id;
    String category_name;

    public int getCategory_id() {
        return this.category_id;
    }

    public String getCategory_name() {
        return this.category_name;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
