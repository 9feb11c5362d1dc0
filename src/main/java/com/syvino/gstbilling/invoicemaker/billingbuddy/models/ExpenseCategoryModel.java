/*
 * A plain mutable holder for one expense category, with a getter and setter for each field and no
 * checks, so any value, including a null name, passes through unchanged.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

/**
 * An expense category (expense_category_tbl row): id, name and expense type.
 */
@Keep
public class ExpenseCategoryModel {
    int category_id;
    String category_name;
    /**
     * expense_type is an int code that this class stores as given and never interprets.
     */
    int expense_type;

    public int getCategory_id() {
        return this.category_id;
    }

    public String getCategory_name() {
        return this.category_name;
    }

    public int getExpense_type() {
        return this.expense_type;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setExpense_type(int expense_type) {
        this.expense_type = expense_type;
    }
}
