/*
 * Callback reached by every CashBankAdapter tap, giving the row position, model and tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

public interface CashBankItemListener {
    void onCashBankSelected(int position, CashBankModel cashBankModel, View v);
}
