package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

/**
 * A per-category total. category_type is an int code with no values defined here, and
 * expense_amount stays 0.0 when unset.
 */
@Keep
public class ExpenseByCategory {
    public double getExpense_amount() {
        return expense_amount;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getCategory_type() {
        return category_type;
    }

    public void setExpense_amount(double expense_amount) {
        this.expense_amount = expense_amount;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
    }

    double expense_amount;
    String category_name;
    int category_type;
}
