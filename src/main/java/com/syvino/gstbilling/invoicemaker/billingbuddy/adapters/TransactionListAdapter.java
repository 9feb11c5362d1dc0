/*
 * Lists transactions in a RecyclerView. When a party is attached, a row shows the party's name,
 * phone and address; every row shows the total.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * Held by reference; rows reflect whatever this list holds when they are bound.
     */
    public List<EachTransaction> transactions;

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout partyLayout;
        TextView partyNameText;
        RelativeLayout phoneLayout;
        TextView addressText;
        TextView phoneText;
        TextView totalText;

        public TransactionViewHolder(View view) {
            super(view);
            this.partyNameText = (TextView) view.findViewById(2131362213);
            this.phoneText = (TextView) view.findViewById(2131362214);
            this.addressText = (TextView) view.findViewById(2131362211);
            this.totalText = (TextView) view.findViewById(2131362215);
            this.partyLayout = (RelativeLayout) view.findViewById(2131362517);
            this.phoneLayout = (RelativeLayout) view.findViewById(2131362923);
        }
    }

    public TransactionListAdapter(Activity activity, List<EachTransaction> list) {
        this.activity = activity;
        this.transactions = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows come from the layout inflated by BillingHelpers.inflateLayout; the view type is
        // ignored, so every row uses one layout.
        return new TransactionViewHolder(BillingHelpers.inflateLayout((ViewGroup) viewGroup, 2131558538, (ViewGroup) null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        EachTransaction eachTransaction = this.transactions.get(i);
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
        // Every branch sets visibility both ways because a recycled holder keeps the state from
        // its previous transaction. Without a party, the party block and the address are hidden.
        if (eachTransaction.getParty() != null) {
            viewHolder.partyLayout.setVisibility(0);
            // The party name is shown as given, with no null or empty check.
            viewHolder.partyNameText.setText(eachTransaction.getParty().getParty_name());
            // A null or empty phone hides the whole phone row rather than showing blank text.
            if (eachTransaction.getParty().getParty_phone() == null || eachTransaction.getParty().getParty_phone().isEmpty()) {
                viewHolder.phoneLayout.setVisibility(8);
            } else {
                viewHolder.phoneLayout.setVisibility(0);
                viewHolder.phoneText.setText(eachTransaction.getParty().getParty_phone());
            }
            // Only null hides the address, so an empty address string still shows as an empty
            // visible line.
            if (eachTransaction.getParty().getParty_address() != null) {
                viewHolder.addressText.setVisibility(0);
                viewHolder.addressText.setText(eachTransaction.getParty().getParty_address());
            } else {
                viewHolder.addressText.setVisibility(8);
            }
        } else {
            viewHolder.partyLayout.setVisibility(8);
            viewHolder.addressText.setVisibility(8);
        }
        // The total is always shown, with or without a party, using the shared currency format.
        viewHolder.totalText.setText("" + FormatUtils.currencyFormat.format(eachTransaction.getTotal()));
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }
}
