/*
 * Callback for a tapped expense row, given the row position, its expense item and the view that
 * was tapped.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;

public interface ExpenseClickListener {

    void onItemClick(int position, ExpenseItem expenseItem, View view);
}
