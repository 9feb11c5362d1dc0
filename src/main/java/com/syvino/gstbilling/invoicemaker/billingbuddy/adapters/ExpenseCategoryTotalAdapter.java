/*
 * RecyclerView adapter that shows each expense item as a row with its name and currency-formatted
 * price, and reports row taps to an ExpenseClickListener. Binding attaches a DispatchClickListener
 * of kind 9 to the row container. On a tap it calls ExpenseViewHolder.bindClickListener$lambda$0,
 * which passes the row's position and item to the listener through notifyItemClick.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class ExpenseCategoryTotalAdapter extends RecyclerView.Adapter {

    public Activity activity;

    /**
     * Read on every count and bind, so edits to this list only show after the adapter is notified
     * of the change.
     */
    public List<ExpenseItem> items;

    /**
     * Shared by every row; the same instance is handed to each new DispatchClickListener.
     */
    public ExpenseClickListener listener;

    public ExpenseCategoryTotalAdapter(Activity activity, List<ExpenseItem> items, ExpenseClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpenseItem expenseItem = this.items.get(position);
        ExpenseViewHolder expenseViewHolder = (ExpenseViewHolder) holder;
        // A new click listener is set on every bind, so a recycled holder reports the position and
        // item of its current row, not of a row it showed before.
        expenseViewHolder.bindClickListener(position, expenseItem, this.listener);
        expenseViewHolder.nameText.setText(expenseItem.getItem_name());
        // Price goes through the shared FormatUtils.currencyFormat, so it looks like every other
        // amount formatted with it.
        expenseViewHolder.priceText.setText(FormatUtils.currencyFormat.format(expenseItem.getPrice()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpenseViewHolder(BillingHelpers.inflateLayout(parent, R.layout.layout_expense_item, null));
    }

    /**
     * Caches the row's views, found once per holder, so binding only sets text and the click
     * listener.
     */
    public static class ExpenseViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView priceText;
        RelativeLayout rowContainer;

        public ExpenseViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.textExpenseItem);
            this.priceText = (TextView) view.findViewById(R.id.textExpensePrice);
            this.rowContainer = (RelativeLayout) view.findViewById(R.id.expenseItemContainer);
        }

        /**
         * Entry point for DispatchClickListener kind 9; it forwards the click to the listener
         * through notifyItemClick.
         */
        public static void bindClickListener$lambda$0(ExpenseClickListener expenseClickListener, int position, ExpenseItem expenseItem, View view) {
            notifyItemClick(expenseClickListener, position, expenseItem, view);
        }

        private static void notifyItemClick(ExpenseClickListener expenseClickListener, int position, ExpenseItem expenseItem, View view) {
            expenseClickListener.onItemClick(position, expenseItem, view);
        }

        public void bindClickListener(int position, ExpenseItem expenseItem, ExpenseClickListener expenseClickListener) {
            // Kind 9 is the DispatchClickListener case that casts back to ExpenseClickListener and
            // ExpenseItem and calls bindClickListener$lambda$0 above.
            this.rowContainer.setOnClickListener(new DispatchClickListener(expenseClickListener, position, 9, expenseItem));
        }
    }
}
