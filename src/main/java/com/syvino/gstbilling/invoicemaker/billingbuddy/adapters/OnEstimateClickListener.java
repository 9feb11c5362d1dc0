/*
 * Callback that list rows use to report a click with its row position, estimate and clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;

public interface OnEstimateClickListener {
     void onItemAction(int position, EstimateListModel estimateListModel, View actionView);
}
