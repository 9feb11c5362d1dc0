/*
 * Binds a list of Transaction objects into a RecyclerView with two row kinds, chosen per position
 * by getItemViewType: a transaction row with description, optional party, date and a signed,
 * colored amount, or a load-more row. Both kinds send clicks to one TransactionActionListener with
 * the position, the transaction and the clicked view, so the listener has to tell the rows apart
 * itself, for example by the -100 id. The adapter keeps the caller's list reference, so after
 * changing that list the caller must notify the adapter.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

/**
 * Cash or bank account movements, newest first. A transaction with id -100 is the "load more" row
 * the screens append after a full page; its clicks reach the listener like any other row's.
 */
public class CashBankTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TRANSACTION = 1;
    private static final int TYPE_LOAD_MORE = 2;

    public Activity activity;
    public List<Transaction> transactions;
    public TransactionActionListener listener;

    public CashBankTransactionAdapter(Activity activity, List<Transaction> transactions, TransactionActionListener listener) {
        this.activity = activity;
        this.transactions = transactions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact id -100 selects the load-more type; every other id, including other
        // negative ids, is shown as a transaction.
        return transactions.get(position).getTransaction_id() == -100 ? TYPE_LOAD_MORE : TYPE_TRANSACTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This check must match getItemViewType; any type other than TYPE_LOAD_MORE falls through
        // to the transaction layout.
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new TransactionViewHolder(inflater.inflate(R.layout.item_cash_bank_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        // The holder's class picks the bind branch, and it agrees with the view type because
        // onCreateViewHolder built the holder from that type.
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).bindClickListeners(position, transaction, listener);
            return;
        }
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
        viewHolder.descText.setText(transaction.getTransaction_desc());
        // Movements without a party (transfers, deposits) hide the party line.
        if (transaction.getParty_name() != null && !transaction.getParty_name().isEmpty()) {
            viewHolder.partyText.setVisibility(View.VISIBLE);
            viewHolder.partyText.setText(transaction.getParty_name());
        } else {
            // GONE rather than INVISIBLE, so the row closes up; the VISIBLE branch above is still
            // needed because a recycled holder may have been hidden.
            viewHolder.partyText.setVisibility(View.GONE);
        }
        viewHolder.dateText.setText(transaction.getTransaction_date());
        // CR is money into the account, DR money out of it.
        boolean moneyIn = "CR".equals(transaction.getAmount_type());
        viewHolder.amountText.setText((moneyIn ? "+ " : "- ") + FormatUtils.currencyFormat.format(transaction.getPaid_amount()));
        viewHolder.amountText.setTextColor(moneyIn ? Color.parseColor("#008000") : Color.parseColor("#FF0000"));
        // The lambda captures this bind's position and transaction, so if items shift without a
        // rebind, a click reports the old values.
        viewHolder.itemView.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView descText;
        TextView partyText;
        TextView dateText;
        TextView amountText;

        public TransactionViewHolder(View view) {
            super(view);
            descText = view.findViewById(R.id.transactionDescText);
            partyText = view.findViewById(R.id.transactionPartyText);
            dateText = view.findViewById(R.id.transactionDateText);
            amountText = view.findViewById(R.id.transactionAmountText);
        }
    }

    /**
     * The row's root (payment_form_layout) and its button (btnLoadMore) both report the click,
     * each with its own view.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        Button loadMoreButton;

        public LoadMoreViewHolder(View view) {
            super(view);
            loadMoreButton = view.findViewById(R.id.btnLoadMore);
        }

        /**
         * Runs on every bind, so a recycled load-more holder always reports the current position
         * and transaction.
         */
        public void bindClickListeners(int position, Transaction transaction, TransactionActionListener listener) {
            itemView.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
            loadMoreButton.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
        }
    }
}
