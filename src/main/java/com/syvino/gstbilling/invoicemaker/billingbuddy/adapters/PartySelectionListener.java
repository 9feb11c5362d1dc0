/*
 * Callback for a tapped party row, giving its position, the Party and the view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

public interface PartySelectionListener {
    void onPartySelected(int position, Party party, View v);
}
