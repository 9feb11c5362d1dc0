/*
 * RecyclerView adapter for money in and money out entries that mixes two row kinds. An entry with
 * id -100 becomes a summary row; every other entry becomes a detail row showing party name, date,
 * number, total and balance. getItemViewType picks 2 or 1, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the matching holder. The static dispatch methods in
 * both holders all end in the same onItemClick call, so the listener has to tell open, edit,
 * share, delete and total apart by the view it receives.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class MoneyInOutAdapter extends RecyclerView.Adapter {

    public Activity activity;

    /**
     * Summary entries with id -100 sit in this list alongside real entries, so positions given to
     * the listener are indexes into this whole list, summary rows included.
     */
    public List<MoneyInOut> items;

    public MoneyInOutActionListener listener;

    public MoneyInOutAdapter(Activity activity, List<MoneyInOut> items, MoneyInOutActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // An id of -100 marks the summary row
    @Override
    public int getItemViewType(int position) {
        // Example: an entry whose getId() is -100 gives type 2 and uses the summary layout, while
        // an entry with id 5 gives type 1 and uses the detail layout.
        return this.items.get(position).getId() == -100 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoneyInOut moneyInOutActivity = this.items.get(position);
        // The type is worked out again from the same position, so the holder cast below matches
        // the one onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        if (viewType != 1) {
            // Nothing on a summary row is filled in from the entry here; only the click on its
            // total label is wired.
            if (viewType == 2) {
                ((SummaryViewHolder) holder).bindClickListener(position, moneyInOutActivity, this.listener);
            }
        } else {
            MoneyInOutViewHolder moneyInOutViewHolder = (MoneyInOutViewHolder) holder;
            moneyInOutViewHolder.partyNameText.setText(moneyInOutActivity.getParty_name());
            moneyInOutViewHolder.dateText.setText(moneyInOutActivity.getDate());
            // Type "IN" shows the receipt number, and every other type string shows
            // getOutNumber(); the comparison is case sensitive. Example: an IN entry with receipt
            // number 12 shows "#12".
            if (moneyInOutActivity.getType().equals("IN")) {
                moneyInOutViewHolder.numberText.setText("#" + moneyInOutActivity.getReceipt_number());
            } else {
                moneyInOutViewHolder.numberText.setText("#" + moneyInOutActivity.getOutNumber());
            }
            // Total and balance both go through the shared currency formatter, behind fixed
            // English prefixes.
            moneyInOutViewHolder.totalText.setText("Total : " + FormatUtils.currencyFormat.format(moneyInOutActivity.getAmount()));
            moneyInOutViewHolder.balanceText.setText("Balance : " + FormatUtils.currencyFormat.format(moneyInOutActivity.getBalance()));
            // Listeners are rebuilt on each bind, so a recycled holder carries the current
            // position and entry.
            moneyInOutViewHolder.bindClickListeners(position, moneyInOutActivity, this.listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        // viewType only comes from getItemViewType, which gives 1 or 2.
        if (viewType != 1) {
            if (viewType != 2) {
                return null;
            } else {
                // Both layouts are inflated with a null parent, so layout params declared on the
                // XML root are not applied during inflation.
                return new SummaryViewHolder(from.inflate(R.layout.layout_cash_bank_summary, null));
            }
        } else {
            return new MoneyInOutViewHolder(from.inflate(R.layout.layout_money_in_out_item, null));
        }
    }

    /**
     * Holds the detail row's views, found once per holder and reused across binds.
     */
    public static class MoneyInOutViewHolder extends RecyclerView.ViewHolder {

        TextView balanceText;
        RelativeLayout container;
        TextView dateText;
        ImageView deleteButton;
        ImageView editButton;
        TextView numberText;
        TextView partyNameText;
        ImageView shareButton;
        TextView totalText;

        public MoneyInOutViewHolder(View view) {
            super(view);
            this.partyNameText = (TextView) view.findViewById(R.id.textPartyName);
            this.numberText = (TextView) view.findViewById(R.id.textInvoiceId);
            this.balanceText = (TextView) view.findViewById(R.id.textInvoiceBalance);
            this.dateText = (TextView) view.findViewById(R.id.textInvoiceDate);
            this.totalText = (TextView) view.findViewById(R.id.textTotalAmount);
            this.container = (RelativeLayout) view.findViewById(R.id.rowContainer);
            this.editButton = (ImageView) view.findViewById(R.id.imageEdit);
            this.shareButton = (ImageView) view.findViewById(R.id.imageShare);
            // The view stored as deleteButton is the one with id imageAction.
            this.deleteButton = (ImageView) view.findViewById(R.id.imageAction);
        }

        /**
         * dispatchOpen, dispatchEdit, dispatchShare and dispatchDelete each call their private
         * notify method, and all four make the same onItemClick call with the same arguments.
         */
        public static void dispatchOpen(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            notifyOpen(listener, position, moneyInOut, view);
        }

        public static void dispatchEdit(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            notifyEdit(listener, position, moneyInOut, view);
        }

        public static void dispatchShare(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            notifyShare(listener, position, moneyInOut, view);
        }

        public static void dispatchDelete(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            notifyDelete(listener, position, moneyInOut, view);
        }

        private static void notifyDelete(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            listener.onItemClick(position, moneyInOut, view);
        }

        private static void notifyEdit(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            listener.onItemClick(position, moneyInOut, view);
        }

        private static void notifyOpen(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            listener.onItemClick(position, moneyInOut, view);
        }

        private static void notifyShare(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            listener.onItemClick(position, moneyInOut, view);
        }

        /**
         * The row, edit, share and delete views get kinds 0 to 3. The summary holder uses kind 4,
         * so the numbers never overlap between the two holders.
         */
        public void bindClickListeners(int position, MoneyInOut moneyInOut, MoneyInOutActionListener listener) {
            this.container.setOnClickListener(new MoneyInOutClickListener(listener, position, moneyInOut, 0));
            this.editButton.setOnClickListener(new MoneyInOutClickListener(listener, position, moneyInOut, 1));
            this.shareButton.setOnClickListener(new MoneyInOutClickListener(listener, position, moneyInOut, 2));
            this.deleteButton.setOnClickListener(new MoneyInOutClickListener(listener, position, moneyInOut, 3));
        }
    }


    /**
     * Summary row holder. Its only view is the total label, which is also the only part of the row
     * that can be clicked.
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView totalLabel;

        public SummaryViewHolder(View view) {
            super(view);
            this.totalLabel = (TextView) view.findViewById(R.id.textTotalCashBank);
        }

        public static void dispatchTotalClick(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            notifyTotalClick(listener, position, moneyInOut, view);
        }

        private static void notifyTotalClick(MoneyInOutActionListener listener, int position, MoneyInOut moneyInOut, View view) {
            listener.onItemClick(position, moneyInOut, view);
        }

        public void bindClickListener(int position, MoneyInOut moneyInOut, MoneyInOutActionListener listener) {
            // The listener receives the summary entry itself, with id -100, and its position in
            // the list.
            this.totalLabel.setOnClickListener(new MoneyInOutClickListener(listener, position, moneyInOut, 4));
        }
    }
}
