/*
 * Callback for taps in the sales document list. The item is the row's SalesItem, including the
 * footer's -100 entry.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;

public interface SalesItemActionListener {
    void onSalesItemAction(int position, SalesItem item, View view);
}
