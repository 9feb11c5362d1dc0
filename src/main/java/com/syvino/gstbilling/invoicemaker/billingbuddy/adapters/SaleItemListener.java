/*
 * Callback through which sales rows report every tap, passing the position, the item and the
 * tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;

public interface SaleItemListener {
    void onSaleItemAction(int pos, SalesItem saleModel, View view);
}
