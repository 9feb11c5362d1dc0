/*
 * Click handler for one party row or the add footer, holding the callback, row position and party
 * captured at bind time. On click, type 0 goes through PartyViewHolder.dispatchClick and any other
 * value goes through AddPartyViewHolder.dispatchAdd. Both paths end in onPartyAction, with the
 * position as its first argument.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

public final class PartyClickListener implements View.OnClickListener {
    public final int type;
    public final OnPartyClickListener callback;
    public final int position;
    public final Party party;

    public PartyClickListener(OnPartyClickListener callback, int position, Party party, int type) {
        this.type = type;
        this.callback = callback;
        this.position = position;
        this.party = party;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                PartyListAdapter.PartyViewHolder.dispatchClick(this.callback, this.position, this.party, v);
                return;
            default:
                PartyListAdapter.AddPartyViewHolder.dispatchAdd(this.callback, this.position, this.party, v);
                return;
        }
    }
}
