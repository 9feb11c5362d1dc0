/*
 * Groups a category id and name with its list of Product entries and an isHeader flag, as a plain
 * holder with getters and setters.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ProductByCategory {
    int category_id;
    String category_name;
    List<Product> products;
    /**
     * isHeader is set apart from products; nothing here clears the list for a header row or
     * requires one for the others.
     */
    boolean isHeader;

    public ProductByCategory() {
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public List<Product> getProducts() {
        return products;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
