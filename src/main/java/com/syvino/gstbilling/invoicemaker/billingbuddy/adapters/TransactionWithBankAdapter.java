/*
 * Lists transactions in a RecyclerView with date, id and total, and can nest a per-transaction
 * list of bank rows under each one. The showBanks switch decides at bind time whether a row builds
 * a BankAdapter for its bank list or hides that section.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class TransactionWithBankAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * False by default, so bank sections stay hidden until setShowBanks(true) is called.
     */
    private boolean showBanks = false;
    public List<EachTransaction> transactions;

    public static class ExpandableTransactionViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        RelativeLayout container;
        TextView dateText;
        LinearLayout bankLayout;
        RecyclerView bankRecycler;
        TextView idText;
        TextView totalText;

        public ExpandableTransactionViewHolder(View view) {
            super(view);
            this.dateText = (TextView) view.findViewById(2131362222);
            this.idText = (TextView) view.findViewById(2131362585);
            this.totalText = (TextView) view.findViewById(2131363395);
            this.bankLayout = (LinearLayout) view.findViewById(2131362903);
            this.bankRecycler = (RecyclerView) view.findViewById(2131362911);
        }
    }

    public TransactionWithBankAdapter(Activity activity, List<EachTransaction> list) {
        this.activity = activity;
        this.transactions = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ExpandableTransactionViewHolder(BillingHelpers.inflateLayout((ViewGroup) viewGroup, 2131558539, (ViewGroup) null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        EachTransaction eachTransaction = this.transactions.get(i);
        ExpandableTransactionViewHolder viewHolder = (ExpandableTransactionViewHolder) holder;
        viewHolder.dateText.setText(FormatUtils.toDisplayDate(eachTransaction.getTransaction_date()));
        // The total uses the shared currency format, and the id is turned into text by string
        // concatenation.
        viewHolder.totalText.setText("" + FormatUtils.currencyFormat.format(eachTransaction.getTotal()));
        viewHolder.idText.setText("" + eachTransaction.getTransaction_id());
        // Each path sets the bank section's visibility and adapter, because a recycled holder may
        // still carry a nested adapter from an earlier transaction.
        if (this.showBanks) {
            // A null or empty bank list hides the section and drops any nested adapter, even when
            // banks are shown.
            if (eachTransaction.getBank() == null || eachTransaction.getBank().isEmpty()) {
                viewHolder.bankLayout.setVisibility(8);
                viewHolder.bankRecycler.setAdapter(null);
                return;
            }
            viewHolder.bankLayout.setVisibility(0);
            // A new layout manager and a BankAdapter over this transaction's bank list are created
            // on every such bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            BankAdapter bankAdapter = new BankAdapter(this.activity, eachTransaction.getBank());
            viewHolder.bankRecycler.setLayoutManager(layoutManager);
            viewHolder.bankRecycler.setAdapter(bankAdapter);
            return;
        }
        viewHolder.bankLayout.setVisibility(8);
        viewHolder.bankRecycler.setAdapter(null);
    }

    /**
     * Only stores the flag; nothing here notifies the adapter, so rows already bound keep their
     * old bank state until they are bound again.
     */
    public void setShowBanks(boolean showBanks) {
        this.showBanks = showBanks;
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }
}
