/*
 * Renders a party's ledger, one row per PartyLedgerItem, with every row inflated from a single
 * layout. In mode 0 a row shows the date, detail, invoice number, total and running balance, and
 * some columns are hidden for opening-balance and payment rows, chosen by exact match on the
 * detail text. In any other mode the item's balance goes into one of two columns depending on
 * whether the item is a debit. setMode only changes the field, so rows already bound switch only
 * after the caller refreshes the list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedgerItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class PartyLedgerAdapter extends RecyclerView.Adapter {

    public List<PartyLedgerItem> items;
    public Activity activity;
    /**
     * 0 selects the detailed layout; any other value selects the debit/credit column layout.
     */
    int mode;
    public String label;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public PartyLedgerAdapter(Activity activity, List<PartyLedgerItem> items, int mode) {
        this.activity = activity;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.item_party_ledger_new, null);
        return new PartyLedgerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PartyLedgerItem item = items.get(position);
        PartyLedgerViewHolder ledgerViewHolder = (PartyLedgerViewHolder) holder;

        if (mode == 0) {
            ledgerViewHolder.dateText.setText(FormatUtils.toDayAndMonth(item.getDate()));
            ledgerViewHolder.detailText.setText(item.getDetail());
            // A null invoice number is shown as an empty string, so a recycled row does not keep
            // an earlier invoice number.
            ledgerViewHolder.invoiceText.setText(item.getInvoice_no() != null ? item.getInvoice_no() : "");
            ledgerViewHolder.totalText.setText(FormatUtils.currencyFormat.format(item.getTotal()));
            ledgerViewHolder.balanceText.setText(FormatUtils.currencyFormat.format(item.getBalance()));

            // getDetail() is the receiver of equals, so every item must have a non-null detail.
            // Each check sets both visibility states because holders are reused across rows.
            if (item.getDetail().equals("Receivable Opening Balance")) {
                ledgerViewHolder.invoiceText.setVisibility(View.INVISIBLE);
            } else {
                ledgerViewHolder.invoiceText.setVisibility(View.VISIBLE);
            }

            // Opening-balance rows hide the total column and leave only their balance visible.
            if (item.getDetail().equals("Receivable Opening Balance") || item.getDetail().equals("Payable Beginning Balance") || item.getDetail().equals("Payable Opening Balance")) {
                ledgerViewHolder.totalText.setVisibility(View.INVISIBLE);
            } else {
                ledgerViewHolder.totalText.setVisibility(View.VISIBLE);
            }

            // Payment rows keep their total but hide the balance column.
            if (item.getDetail().equals("Payment In") || item.getDetail().equals("Payment Out")) {
                ledgerViewHolder.balanceText.setVisibility(View.INVISIBLE);
            } else {
                ledgerViewHolder.balanceText.setVisibility(View.VISIBLE);
            }
        } else {
            ledgerViewHolder.dateText.setText(FormatUtils.toDayAndMonth(item.getDate()));
            ledgerViewHolder.detailText.setText(item.getDetail());
            ledgerViewHolder.invoiceText.setText(item.getInvoice_no() != null ? item.getInvoice_no() : "");
            // In both branches, isIsdebit picks the column. A debit item with balance 400 shows
            // 400 in balanceText with totalText invisible, and a non-debit item with 400 shows it
            // in totalText instead. INVISIBLE keeps the hidden column's space, so the columns stay
            // aligned.
            if (item.getDetail().equals("Receivable Opening Balance") || item.getDetail().equals("Payable Beginning Balance")) {
                if (item.isIsdebit()) {
                    ledgerViewHolder.balanceText.setVisibility(View.VISIBLE);
                    ledgerViewHolder.totalText.setVisibility(View.INVISIBLE);
                    ledgerViewHolder.balanceText.setText(FormatUtils.currencyFormat.format(item.getBalance()));
                } else {
                    ledgerViewHolder.balanceText.setVisibility(View.INVISIBLE);
                    ledgerViewHolder.totalText.setVisibility(View.VISIBLE);
                    ledgerViewHolder.totalText.setText(FormatUtils.currencyFormat.format(item.getBalance()));
                }
            } else {
                if (item.isIsdebit()) {
                    ledgerViewHolder.balanceText.setVisibility(View.VISIBLE);
                    ledgerViewHolder.totalText.setVisibility(View.INVISIBLE);
                    ledgerViewHolder.balanceText.setText(FormatUtils.currencyFormat.format(item.getBalance()));
                } else {
                    ledgerViewHolder.balanceText.setVisibility(View.INVISIBLE);
                    ledgerViewHolder.totalText.setVisibility(View.VISIBLE);
                    ledgerViewHolder.totalText.setText(FormatUtils.currencyFormat.format(item.getBalance()));
                }
            }
        }
    }

    /**
     * Caches the five text views looked up once when the holder is created.
     */
    public static class PartyLedgerViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, detailText, invoiceText, totalText, balanceText;

        public PartyLedgerViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.dateText);
            detailText = view.findViewById(R.id.detailText);
            invoiceText = view.findViewById(R.id.invoiceText);
            totalText = view.findViewById(R.id.totalText);
            balanceText = view.findViewById(R.id.balanceText);
        }
    }
}
