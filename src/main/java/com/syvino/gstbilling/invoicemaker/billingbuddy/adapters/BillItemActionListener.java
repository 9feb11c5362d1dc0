/*
 * Callback for taps in the bill list. The item is null when a button row was tapped.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;

public interface BillItemActionListener {
    void onBillItemAction(int position, SalesBillItem item, View view);
}
