/*
 * Shows transactions with party, type and number, date, total and balance, and filters them by
 * transaction type. Two lists are kept: the full list from the caller, and the filtered list that
 * the row count and binding read. getFilter builds a Filter that reads on/off flags through a
 * PrintStatusCallback and keeps the transactions whose type has its flag on. publishResults then
 * swaps the filtered list in and rebinds all rows. The search text passed to the filter is not
 * used.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The full list; filtering reads it and never changes it.
     */
    public List<EachTransaction> transactions;
    /**
     * Starts as the same list object as transactions and is later replaced by either that list or
     * a new filtered list.
     */
    public List<EachTransaction> filteredTransactions;
    public Activity activity;
    /**
     * Built from the activity here; only its getBoolean lookups by preference key are used, once
     * per type for each transaction.
     */
    private PrintStatusCallback filterSettings;

    public TransactionAdapter(Activity activity, List<EachTransaction> transactions) {
        this.activity = activity;
        this.filterSettings = new PrintStatusCallback(activity);
        this.transactions = transactions;
        this.filteredTransactions = transactions;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the positions used in binding index that list and not the
        // full one.
        return filteredTransactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = BillingHelpers.inflateLayout(parent, R.layout.array_transaction_amount, null);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EachTransaction transaction = filteredTransactions.get(position);
        TransactionViewHolder v = (TransactionViewHolder) holder;
        // A null party name is replaced with an empty string before display.
        v.partyName.setText(transaction.getParty_name() != null ? transaction.getParty_name() : "");
        // Shows, for example, "Sale #42" for type Sale and number 42. A null or empty number
        // blanks the line, which also clears text left over from a recycled row.
        if (transaction.getTransaction_number() != null && !transaction.getTransaction_number().equals("")) {
            v.numberText.setText(transaction.getTransaction_type() + " #" + transaction.getTransaction_number());
        }else{
            v.numberText.setText("");
        }
        v.dateText.setText(transaction.getTransaction_date());
        v.totalText.setText("" + FormatUtils.currencyFormat.format(transaction.getTotal()));
        v.balanceText.setText("" + FormatUtils.currencyFormat.format(transaction.getBalance()));
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, and it keeps no state of its own between runs.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new Filter.FilterResults();
                List<EachTransaction> FilteredArrList = new ArrayList<>();
                // Once any transaction matches an enabled filter, the filtered list is used
                boolean matchFound = false;
                // Preset so that an empty transaction list, which skips the loop, still returns
                // the full list.
                results.count = transactions.size();
                results.values = transactions;
                Iterator<EachTransaction> iter = transactions.iterator();
                while (iter.hasNext()) {
                    EachTransaction transaction = iter.next();
                    // Each check compares against a different type string, so a transaction
                    // matches at most one enabled flag and is added at most once, in its original
                    // order. A null type throws as soon as any flag is on.
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_SALE)) {
                        if (transaction.getTransaction_type().equals("Sale")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_SALE_ORDER)) {
                        if (transaction.getTransaction_type().equals("Sale Order")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_PURCHASE)) {
                        if (transaction.getTransaction_type().equals("Purchase")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_PURCHASE_ORDER)) {
                        if (transaction.getTransaction_type().equals("Purchase Order")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_DEBIT_NOTE)) {
                        if (transaction.getTransaction_type().equals("Debit Note")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_CREDIT_NOTE)) {
                        if (transaction.getTransaction_type().equals("Credit Note")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_ESTIMATE)) {
                        if (transaction.getTransaction_type().equals("Sale Estimate")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_MONEY_IN)) {
                        if (transaction.getTransaction_type().equals("Payment In")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_MONEY_OUT)) {
                        if (transaction.getTransaction_type().equals("Payment Out")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_EXPENSE)) {
                        if (transaction.getTransaction_type().equals("Expense")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }
                    if (filterSettings.getBoolean(DemoData.PREF_FILTER_DELIVERY_CHALLAN)) {
                        if (transaction.getTransaction_type().equals("Delivery Challan")) {
                            matchFound = true;
                            FilteredArrList.add(transaction);
                        }
                    }

                    // Decided again after every transaction, but matchFound never resets, so the
                    // outcome equals a single check after the loop. For example, with Sale and
                    // Expense on and types Sale, Purchase, Expense, the result is the Sale and
                    // Expense entries; with only Debit Note on and no debit notes, it is the full
                    // list.
                    if (matchFound) {
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    } else {
                        results.count = transactions.size();
                        results.values = transactions;
                    }
                }

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The cast is unchecked, but both possible values are lists of EachTransaction.
                filteredTransactions = (List<EachTransaction>) results.values;
                // Refreshes the whole list, since the filtered list can differ in both size and
                // content.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds one row's views, looked up once; rowLayout and cardView are found but not set during
     * binding.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView partyName, numberText, dateText, totalText, balanceText;
        RelativeLayout rowLayout;
        CardView cardView;

        public TransactionViewHolder(View Viewitem) {
            super(Viewitem);
            partyName = Viewitem.findViewById(R.id.partyName);
            numberText = Viewitem.findViewById(R.id.numberText);
            dateText = Viewitem.findViewById(R.id.dateText);
            totalText = Viewitem.findViewById(R.id.totalText);
            balanceText = Viewitem.findViewById(R.id.balanceText);
            rowLayout = Viewitem.findViewById(R.id.rowLayout);
            cardView = Viewitem.findViewById(R.id.cardView);
        }
    }
}
