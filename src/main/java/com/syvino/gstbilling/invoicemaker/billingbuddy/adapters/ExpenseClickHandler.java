/*
 * Click listener that remembers a position, an expense and a kind code, and on click passes them
 * with the clicked view to a static dispatch method of ExpenseAdapter's holders, chosen by kind.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;

public final class ExpenseClickHandler implements View.OnClickListener {
    /**
     * Kinds 0 to 3 come from detail-row bindings and 4 from the header binding; any value outside
     * 0 to 3 takes the default header route.
     */
    public final int kind;

    public final ExpenseActionListener listener;
    /**
     * Position as of the bind that created this handler; it is not updated if items move later.
     */
    public final int position;
    public final Expense expense;

    public ExpenseClickHandler(ExpenseActionListener listener, int position, Expense expense, int kind){
        this.kind = kind;
        this.listener = listener;
        this.position = position;
        this.expense = expense;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  // ExpenseViewHolder.bindClickListeners: rowLayout
                ExpenseAdapter.ExpenseViewHolder.dispatchSecondClick(listener, position, expense, view);
                return;
            case 1:  // ExpenseViewHolder.bindClickListeners: firstIconView
                ExpenseAdapter.ExpenseViewHolder.dispatchThirdClick(listener, position, expense, view);
                return;
            case 2:  // ExpenseViewHolder.bindClickListeners: secondIconView
                ExpenseAdapter.ExpenseViewHolder.dispatchFourthClick(listener, position, expense, view);
                return;
            case 3:  // ExpenseViewHolder.bindClickListeners: thirdIconView
                ExpenseAdapter.ExpenseViewHolder.dispatchRowClick(listener, position, expense, view);
                return;
            default: // ExpenseHeaderViewHolder.bindClickListener: headerView
                ExpenseAdapter.ExpenseHeaderViewHolder.dispatchClick(listener, position, expense, view);
                return;
        }
    }
}
