/*
 * Callback for an action on a cheque row, passing its position, the cheque model and the clicked
 * view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;

public interface ChequeActionHandler {
    void onChequeAction(int position, ChequeModel model, View view);
}
