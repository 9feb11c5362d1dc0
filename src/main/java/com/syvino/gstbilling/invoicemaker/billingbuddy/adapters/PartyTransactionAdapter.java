/*
 * Lists a party's transactions in a RecyclerView and lets stored per-type toggles narrow what is
 * shown. Two list fields share state: transactions is the source, and filteredTransactions is what
 * gets counted, typed and bound; both start as the same reference. The Filter built in getFilter
 * reads the toggle flags through PrintStatusCallback and keeps the matching rows, then
 * publishResults swaps the shown list, and refresh puts the source back after the caller refills
 * it. Rows whose ledger id is -100 use a footer layout, and every click goes to one
 * TransactionActionHandler with the position, the EachTransaction and the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.List;

public class PartyTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public Activity activity;
    public List<EachTransaction> transactions;
    /**
     * This is the list the RecyclerView sees, and adapter positions index into it, not into
     * transactions.
     */
    public List<EachTransaction> filteredTransactions;
    public TransactionActionHandler listener;
    /**
     * Read during filtering to learn which transaction types are switched on.
     */
    private PrintStatusCallback prefs;

    public PartyTransactionAdapter(Activity activity, List<EachTransaction> transactions, TransactionActionHandler listener) {
        this.activity = activity;
        prefs = new PrintStatusCallback(activity);
        this.transactions = transactions;
        // Same reference as the source, so until a filter runs, edits to the caller's list appear
        // after a notify call.
        this.filteredTransactions = transactions;
        this.listener = listener;
    }

    /**
     * Shows the full source list again, after the caller has refilled it in place.
     */
    public void refresh() {
        // Discards any earlier filter result; the filter must be run again to narrow the list.
        filteredTransactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (filteredTransactions.size() == 0)
            return 0;
        else {
            return filteredTransactions.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -100 marks the footer row
        int type = filteredTransactions.get(position).getLast_ledger_id() == -100 ? 2 : 1;
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        EachTransaction dto = filteredTransactions.get(position);

        int type;
        type = getItemViewType(position);

        switch (type) {
            case 1:
                final TransactionViewHolder holder1 = (TransactionViewHolder) holder;
                // The transaction type must be non-null, since equals is called on it throughout
                // this branch; Sale Estimate is displayed as "Estimate/Quotation".
                holder1.typeText.setText(dto.getTransaction_type().equals("Sale Estimate") ? "Estimate/Quotation" : dto.getTransaction_type());
                // A null or empty number leaves the field blank instead of showing a bare "#".
                if (dto.getTransaction_number() != null && !dto.getTransaction_number().equals("")) {
                    holder1.numberText.setText("#" + dto.getTransaction_number());
                } else {
                    holder1.numberText.setText("");
                }
                holder1.dateText.setText(dto.getTransaction_date());
                holder1.totalText.setText("Total : " + FormatUtils.currencyFormat.format(dto.getTotal()));
                holder1.balanceText.setText("Balance : " + FormatUtils.currencyFormat.format(dto.getBalance()));
                // INVISIBLE hides the balance but keeps its space, so the row height does not
                // change. Both branches set visibility because a recycled holder keeps whatever
                // state the previous row left.
                if (dto.getTransaction_type().equals("Receivable Opening Balance")
                        || dto.getTransaction_type().equals("Payable Opening Balance")
                        || dto.getTransaction_type().equals("Sale Estimate")
                        || dto.getTransaction_type().equals("Delivery Challan")) {
                    holder1.balanceText.setVisibility(View.INVISIBLE);
                } else {
                    holder1.balanceText.setVisibility(View.VISIBLE);
                }
                // Opening balance rows get no footer, and GONE also removes the footer's space.
                if (dto.getTransaction_type().equals("Receivable Opening Balance")
                        || dto.getTransaction_type().equals("Payable Opening Balance")) {
                    holder1.footerLayout.setVisibility(View.GONE);
                } else {
                    holder1.footerLayout.setVisibility(View.VISIBLE);
                }

                // Purchase rows lose the share and edit icons, while the delete icon and the
                // action text stay.
                if (dto.getTransaction_type().equals("Purchase")){
                    holder1.shareIcon.setVisibility(View.GONE);
                    holder1.editIcon.setVisibility(View.GONE);
                }
                else {
                    holder1.shareIcon.setVisibility(View.VISIBLE);
                    holder1.editIcon.setVisibility(View.VISIBLE);
                }

                // Bind click listeners
                holder1.bindListeners(position, dto, listener);

                break;
            case 2:
                FooterViewHolder holder2 = (FooterViewHolder) holder;

                // Bind click listeners
                holder2.bindFooter(position, dto, listener);

                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View v1;

        switch (viewType) {
            case 1:
                // Inflated with a null parent, so the layout root's own layout params are not
                // applied.
                v1 = inflater.inflate(R.layout.adapter_transaction, null);
                viewHolder = new TransactionViewHolder(v1);
                break;
            case 2:
                v1 = inflater.inflate(R.layout.adapter_header_footer, null);
                viewHolder = new FooterViewHolder(v1);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                List<EachTransaction> filteredList = new ArrayList<>();
                // Turns true at the first match and then stays true, which switches the result
                // from the full list to filteredList.
                boolean results = false;
                // A row is added once for each enabled type string it equals; the type strings are
                // all distinct, so each row is added at most once.
                for (EachTransaction transaction : transactions) {
                    if (prefs.isEnabled(DemoData.FILTER_SALE) && transaction.getTransaction_type().equals("Sale")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_SALE_ORDER) && transaction.getTransaction_type().equals("Sale Order")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_PURCHASE) && transaction.getTransaction_type().equals("Purchase")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_PURCHASE_ORDER) && transaction.getTransaction_type().equals("Purchase Order")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_DEBIT_NOTE) && transaction.getTransaction_type().equals("Debit Note")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_CREDIT_NOTE) && transaction.getTransaction_type().equals("Credit Note")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_SALE_ESTIMATE) && transaction.getTransaction_type().equals("Sale Estimate")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_PAYMENT_IN) && transaction.getTransaction_type().equals("Payment In")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_PAYMENT_OUT) && transaction.getTransaction_type().equals("Payment Out")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_EXPENSE) && transaction.getTransaction_type().equals("Expense")) {
                        filteredList.add(transaction);
                        results = true;
                    }
                    if (prefs.isEnabled(DemoData.FILTER_DELIVERY_CHALLAN) && transaction.getTransaction_type().equals("Delivery Challan")) {
                        filteredList.add(transaction);
                        results = true;
                    }

                    // This is set on every pass, so the state after the last row decides. With
                    // Sale on and rows [Purchase, Sale], the first pass picks the whole list and
                    // the second switches to filteredList holding only the Sale row. If nothing
                    // matches, or no toggle is on, the whole list is shown.
                    if (results) {
                        filterResults.count = filteredList.size();
                        filterResults.values = filteredList;
                    } else {
                        filterResults.count = transactions.size();
                        filterResults.values = transactions;
                    }
                }

                // An empty list never sets the results inside the loop
                if (filterResults.values == null) {
                    filterResults.count = transactions.size();
                    filterResults.values = transactions;
                }

                // values is never null here, so publishResults always receives a list.
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, as Filter does, and replaces the shown list with either
                // filteredList or the source list itself.
                filteredTransactions = (List<EachTransaction>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Holds every view a transaction row binds or listens on, each looked up once when the holder
     * is created.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView numberText;
        TextView dateText;
        TextView totalText;
        TextView balanceText;
        TextView actionText;
        TextView detailsText;
        RelativeLayout rowLayout;
        ImageView shareIcon, editIcon, deleteIcon;
        LinearLayout footerLayout;
        CardView cardView;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.adapter_item_name);
            numberText = itemView.findViewById(R.id.transaction_adapter_number);
            dateText = itemView.findViewById(R.id.adapter_item_date);
            totalText = itemView.findViewById(R.id.transaction_adapter_total);
            balanceText = itemView.findViewById(R.id.transaction_adapter_balance);
            actionText = itemView.findViewById(R.id.adapter_transaction_action);
            detailsText = itemView.findViewById(R.id.transaction_adapter_details);
            rowLayout = itemView.findViewById(R.id.layout_adapter_transaction_row);
            shareIcon = itemView.findViewById(R.id.adapter_transaction_share);
            editIcon = itemView.findViewById(R.id.adapter_transaction_edit);
            deleteIcon = itemView.findViewById(R.id.adapter_transaction_delete);
            footerLayout = itemView.findViewById(R.id.layout_adapter_transaction_footer);
            cardView = itemView.findViewById(R.id.transaction_list_card_view);
        }

        /**
         * Seven views forward identical arguments, and the handler tells the action apart by the
         * view it receives.
         */
        public void bindListeners(int position, EachTransaction transaction, TransactionActionHandler listener) {
            detailsText.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
            rowLayout.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));

            shareIcon.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
            actionText.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
            editIcon.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
            deleteIcon.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
            cardView.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.adapter_header_footer);
        }

        public void bindFooter(int position, EachTransaction transaction, TransactionActionHandler listener) {
            // A footer click reports the footer's sentinel transaction and its position.
            footerText.setOnClickListener(v -> listener.onTransactionAction(position, transaction, v));
        }
    }

}
