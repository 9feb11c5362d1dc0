/*
 * Callback that receives a calc item's position, the item and the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CalcItem;

public interface CalcItemClickListener {
    void onItemClick(int position, CalcItem item, View view);
}
