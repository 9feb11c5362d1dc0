/*
 * Plugs cash and bank accounts into NamePickerAdapter by supplying nameOf; the constructor only
 * forwards the context, layout resource and list to the base class.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import java.util.List;

/**
 * Account picker: each row shows the account name.
 */
public class CashBankPickerAdapter extends NamePickerAdapter<CashBankModel> {

    public CashBankPickerAdapter(Context context, int resource, List<CashBankModel> accounts) {
        super(context, resource, accounts);
    }

    @Override
    protected String nameOf(CashBankModel item) {
        return item.getCash_bank_name();
    }
}
