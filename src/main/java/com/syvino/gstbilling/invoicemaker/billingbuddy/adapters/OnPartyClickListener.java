/*
 * Callback through which party rows report a click; PartyClickListener fills the int argument with
 * the row position.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

public interface OnPartyClickListener {
     void onPartyAction(int action, Party party, View actionView);
}
