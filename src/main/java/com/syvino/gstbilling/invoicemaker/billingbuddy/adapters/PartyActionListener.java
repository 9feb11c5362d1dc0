/*
 * Callback that receives the list position, the Party and the tapped view for a party row action.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

public interface PartyActionListener {
    void onPartyAction(int position, Party party, View view);
}
