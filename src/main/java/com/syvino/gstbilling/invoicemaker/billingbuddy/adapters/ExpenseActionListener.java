/*
 * Callback for expense list clicks; it receives the row position, its expense and the clicked
 * view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;

public interface ExpenseActionListener {
    public void onExpenseClick(int position, Expense expense, View view);
}
