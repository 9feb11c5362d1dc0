/*
 * Click listener that keeps a position, an item list and a kind code. On click, kind 0 calls
 * ExpenseBillItemAdapter.ExpenseItemViewHolder.onEditClick and any other kind calls onDeleteClick,
 * passing the stored values and the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;

public final class ExpenseItemClickHandler implements View.OnClickListener {
    public final int kind;

    public final ItemActionListener listener;
    public final int position;
    /**
     * The list given at construction, forwarded as it is on every click.
     */
    public final ExpenseItemList items;

    public ExpenseItemClickHandler(ItemActionListener listener, int position, ExpenseItemList items, int kind){
        this.kind = kind;
        this.listener = listener;
        this.position = position;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ExpenseBillItemAdapter.ExpenseItemViewHolder.onEditClick(listener, position, items, view);
                return;
            default:
                ExpenseBillItemAdapter.ExpenseItemViewHolder.onDeleteClick(listener, position, items, view);
                return;
        }
    }
}
