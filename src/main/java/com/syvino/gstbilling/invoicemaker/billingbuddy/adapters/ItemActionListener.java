/*
 * Callback for expense list taps; item is null for the footer's add button.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;

public interface ItemActionListener {
    void onItemAction(int position, ExpenseItemList item, View v);
}
