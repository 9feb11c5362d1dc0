/*
 * Callback for a click on a cash or bank row, passing its position, model and clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

public interface CashBankActionHandler {
    void onItemClick(int position, CashBankModel model, View view);
}
