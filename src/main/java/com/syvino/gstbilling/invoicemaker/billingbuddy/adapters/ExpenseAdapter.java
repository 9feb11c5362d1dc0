/*
 * Shows a list of expenses in a RecyclerView, where an expense with id -100 becomes a header row
 * and any other expense a detail row. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder fills it and attaches ExpenseClickHandler instances
 * that carry the position, the expense and a kind code. Every click, whichever widget it hits,
 * ends in the same ExpenseActionListener.onExpenseClick call, so the listener tells the widgets
 * apart by the view it receives. The adapter reads the caller's list directly, so the caller must
 * notify it after changing that list.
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
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;

import java.util.List;

public class ExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * The caller's list, read directly on every count, type and bind call; positions index into
     * it.
     */
    public List<Expense> expenses;
    /**
     * Receives every click from both row types; the send methods call it without a null check, so
     * it must be set before any row is clicked.
     */
    public ExpenseActionListener listener;

    public ExpenseAdapter(Activity activity, List<Expense> expenses, ExpenseActionListener listener) {
        this.activity = activity;
        this.expenses = expenses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.expenses.size();
    }

    /**
     * Type 2 is a header row and type 1 a detail row; onCreateViewHolder and onBindViewHolder
     * switch on these same two codes, so a new type needs a case in both.
     */
    @Override
    public int getItemViewType(int position) {
        Expense expense = this.expenses.get(position);
        // id -100 marks a header row
        if (expense.getExpense_id() == -100)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {

        Expense expense = this.expenses.get(position);
        // Each case casts the holder to the class onCreateViewHolder made for the same type code,
        // so the cast holds only while the two switches agree.
        switch (getItemViewType(position)) {
            case 2:
                ExpenseHeaderViewHolder itemViewHolder = (ExpenseHeaderViewHolder) genericHolder;
                itemViewHolder.bindClickListener(position, expense, listener);
                break;
            case 1:
                ExpenseViewHolder headerViewHolder = (ExpenseViewHolder) genericHolder;
                // Listeners are replaced on each bind, so a recycled holder always reports the
                // expense and position of its latest bind.
                headerViewHolder.bindClickListeners(position, expense, listener);
                // INVISIBLE rather than GONE keeps the party name's space in the row; the name is
                // shown only when isgst is 1.
                if (expense.getIsgst() == 1) {
                    headerViewHolder.partyNameView.setVisibility(View.VISIBLE);
                    headerViewHolder.partyNameView.setText(expense.getParty_name());
                } else {
                    headerViewHolder.partyNameView.setVisibility(View.INVISIBLE);
                }

                // The expense number must be non-null; an empty one hides the field, otherwise it
                // gets a prefix, so "12" shows as "EXP #12".
                if (expense.getExpense_no().length() > 0) {
                    headerViewHolder.expenseNoView.setVisibility(View.VISIBLE);
                    headerViewHolder.expenseNoView.setText("EXP #" + expense.getExpense_no());
                } else {
                    headerViewHolder.expenseNoView.setVisibility(View.INVISIBLE);
                }
                headerViewHolder.dateView.setText(expense.getExpense_date());
                headerViewHolder.totalView.setText(String.valueOf(expense.getTotal_amount()));
                // Balance is total minus paid, so a total of 500 with 200 paid shows a balance of
                // 300.
                headerViewHolder.balanceView.setText(String.valueOf(expense.getTotal_amount() - expense.getPaid_amount()));
                headerViewHolder.notesView.setText(expense.getExpense_notes());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // It stays null only for a type other than 1 or 2, which getItemViewType never returns.
        RecyclerView.ViewHolder genericHolder = null;
        View row;

        switch (viewType) {
            case 1:
                // Inflating with a null parent means the root layout params from the XML are not
                // applied to the row.
                row = mInflater.inflate(R.layout.activity_expense_item, null);
                ExpenseViewHolder vhItem = new ExpenseViewHolder(row);
                genericHolder = vhItem;
                break;
            case 2:
                row = mInflater.inflate(R.layout.activity_category_header, null);
                ExpenseHeaderViewHolder vhHeader = new ExpenseHeaderViewHolder(row);
                genericHolder = vhHeader;
                break;
        }
        return genericHolder;
    }

    public static class ExpenseHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        public ExpenseHeaderViewHolder(View view) {
            super(view);
            headerView = (TextView) view.findViewById(R.id.headerLabel);
        }

        /**
         * Static entry used by ExpenseClickHandler for header clicks; it forwards through
         * sendClick to the listener unchanged.
         */
        public static void dispatchClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            sendClick(listener, position, expense, view);
        }

        private static void sendClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            listener.onExpenseClick(position, expense, view);
        }

        public void bindClickListener(int position, Expense expense, ExpenseActionListener listener) {
            // Kind 4 falls to the default branch of ExpenseClickHandler.onClick, which routes to
            // dispatchClick.
            headerView.setOnClickListener(new ExpenseClickHandler(listener, position, expense, 4));
        }
    }

    public static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView partyNameView, dateView, expenseNoView, totalView, balanceView, notesView;
        RelativeLayout rowLayout;
        ImageView firstIconView, secondIconView, thirdIconView;

        public ExpenseViewHolder(View view) {
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.row_item);
            partyNameView = (TextView) view.findViewById(R.id.partyName);
            expenseNoView = (TextView) view.findViewById(R.id.txPurchaseNumber);
            dateView = (TextView) view.findViewById(R.id.dateView);
            totalView = (TextView) view.findViewById(R.id.textv_grand_total);
            balanceView = (TextView) view.findViewById(R.id.amount_due);
            notesView = (TextView) view.findViewById(R.id.view_notes);
            firstIconView = (ImageView) view.findViewById(R.id.view_edit);
            secondIconView = (ImageView) view.findViewById(R.id.view_calendar);
            thirdIconView = (ImageView) view.findViewById(R.id.imageView_attach);
        }

        /**
         * The four dispatch methods map to send methods under shifted names (row to fourth, second
         * to row, third to second, fourth to third), but every send method makes the same listener
         * call, so the mapping does not change what the listener receives.
         */
        public static void dispatchRowClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            sendFourthClick(listener, position, expense, view);
        }

        public static void dispatchSecondClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            sendRowClick(listener, position, expense, view);
        }

        public static void dispatchThirdClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            sendSecondClick(listener, position, expense, view);
        }

        public static void dispatchFourthClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            sendThirdClick(listener, position, expense, view);
        }

        private static void sendRowClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            listener.onExpenseClick(position, expense, view);
        }

        private static void sendSecondClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            listener.onExpenseClick(position, expense, view);
        }

        private static void sendThirdClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            listener.onExpenseClick(position, expense, view);
        }

        private static void sendFourthClick(ExpenseActionListener listener, int position, Expense expense, View view) {
            listener.onExpenseClick(position, expense, view);
        }

        /**
         * Kinds 0 to 3 are the row area and the first, second and third icon;
         * ExpenseClickHandler.onClick turns each kind into one dispatch call.
         */
        public void bindClickListeners(int position, Expense expense, ExpenseActionListener listener) {
            rowLayout.setOnClickListener(new ExpenseClickHandler(listener, position, expense, 0));
            firstIconView.setOnClickListener(new ExpenseClickHandler(listener, position, expense, 1));
            secondIconView.setOnClickListener(new ExpenseClickHandler(listener, position, expense, 2));
            thirdIconView.setOnClickListener(new ExpenseClickHandler(listener, position, expense, 3));
        }
    }
}
