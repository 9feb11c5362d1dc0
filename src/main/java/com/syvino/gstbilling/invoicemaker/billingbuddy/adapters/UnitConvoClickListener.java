/*
 * Callback for unit conversion actions, receiving an action flag, the list position, a
 * UnitConvoModel, a ConvoModel and the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvoModel;

public interface UnitConvoClickListener {
    void onConvoAction(int flag, int position, UnitConvoModel model, ConvoModel convoModel, View view);
}
