/*
 * ArrayAdapter for a spinner of CashBankModel entries. It shows each account's name in black, both
 * in the closed spinner and in its drop-down list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import java.util.List;

public class CashBankSpinnerAdapter extends ArrayAdapter {
    private Context context;
    private List<CashBankModel> items;

    public CashBankSpinnerAdapter(Context context, int textViewResourceId,
                                  List<CashBankModel> items) {
        // The list is also handed to the superclass so its base view creation works; getCount and
        // getItem read the same list here.
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CashBankModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list order changes.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row. The cast below requires the constructor's
        // resource to be a bare TextView, and the text the base class set is replaced with the
        // account name.
        View v = super.getDropDownView(position, convertView, parent);

        TextView tv = (TextView) v;
        tv.setTextColor(Color.BLACK);
        tv.setText(items.get(position).getCash_bank_name());
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same handling as the drop-down row, so the closed spinner and its list show identical
        // text.
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v;


        tv.setTextColor(Color.BLACK);
        tv.setText(items.get(position).getCash_bank_name());
        return v;
    }
}
