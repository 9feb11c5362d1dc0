/*
 * Party picker built on NamePickerAdapter, so each row and a picked entry show the party's name.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

import java.util.List;

/**
 * Party picker: each row shows the party name.
 */
public class PartyPickerAdapter extends NamePickerAdapter<Party> {

    public PartyPickerAdapter(Context context, int resource, List<Party> parties) {
        super(context, resource, parties);
    }

    @Override
    protected String nameOf(Party item) {
        return item.getParty_name();
    }
}
