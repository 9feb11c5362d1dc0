package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import java.util.List;

/**
 * Account picker for an AutoCompleteTextView or spinner: each row shows the account name. The
 * filter keeps every account, so a position always indexes the caller's list, and a picked account
 * fills the field with its name.
 */
public class CashBankAdapter2 extends ArrayAdapter<CashBankModel> {

    private final List<CashBankModel> accounts;
    private final int resource;
    private int dropDownResource;

    private final Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = accounts;
            results.count = accounts.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((CashBankModel) resultValue).getCash_bank_name();
        }
    };

    public CashBankAdapter2(Context context, int resource, List<CashBankModel> accounts) {
        super(context, resource, accounts);
        this.accounts = accounts;
        this.resource = resource;
        this.dropDownResource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, dropDownResource);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * The row is the layout's root TextView, or its android.R.id.text1 child.
     */
    private View bindName(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView nameText = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (nameText != null) nameText.setText(accounts.get(position).getCash_bank_name());
        return view;
    }
}
