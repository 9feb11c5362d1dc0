/*
 * Shows sale, return, order or purchase documents as cards, and draws any item whose sale id is
 * -100 as an add row instead. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills a SalesViewHolder or wires a FooterViewHolder. Each
 * button gets an OrderClickListener carrying an action code. Every static dispatch method on the
 * holders ends in the same onSaleItemAction call, so for a given row only the view it receives
 * differs between actions. The type string sets the prefix of each invoice label.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class SalesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<SalesItem> sales;
    public Activity activity;
    public String type;
    public SaleItemListener listener;

    /**
     * These are the row kinds returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_SALES = 1;
    private static final int TYPE_ADD = 2;

    /**
     * Stores the list by reference. type is compared with equals on every sales bind, so it must
     * not be null.
     */
    public SalesListAdapter(Activity activity, List<SalesItem> sales, String type, SaleItemListener listener) {
        this.activity = activity;
        this.sales = sales;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        SalesItem item = sales.get(position);
        // A sale id of -100 marks the "add" row
        if (item.getSale_id() == -100) {
            return TYPE_ADD;
        }
        return TYPE_SALES;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only TYPE_SALES or TYPE_ADD, so one of the two cases always
        // assigns the holder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_SALES:
                // Inflating with a null parent means the RecyclerView does not apply the root's
                // layout parameters, so layout_width and similar attributes on the root are
                // dropped.
                view = inflater.inflate(R.layout.sale_list_item_2, null);
                viewHolder = new SalesViewHolder(view);
                break;
            case TYPE_ADD:
                view = inflater.inflate(R.layout.add_row, null);
                viewHolder = new FooterViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is fetched for both kinds, and the add row passes it on too, so its tap carries
        // the sentinel item.
        SalesItem sale = sales.get(position);

        // The kind is worked out again from the item, so the cast matches the holder built for
        // that kind.
        switch (getItemViewType(position)) {
            case TYPE_SALES:
                bindSales((SalesViewHolder) holder, position, sale);
                break;
            case TYPE_ADD:
                bindIcon((FooterViewHolder) holder, position, sale);
                break;
        }
    }

    private void bindIcon(FooterViewHolder holder, int position, SalesItem sale) {
        // The add row reports its tap with action code 6 through the footer holder.
        holder.bindAddListener(position, sale, listener);
    }

    private void bindSales(SalesViewHolder holder, int position, SalesItem sale) {
        holder.customerName.setText(sale.getCustomer_name());

        // type picks the label prefix. SALE gives SALE #12 for invoice 12, and SALERETURN,
        // SALEORDER, PO and PURCHASERETURN work the same way. Any other type shows PURCHASE #
        // followed by the purchase invoice number instead of the sale one.
        if (type.equals("SALE"))
            holder.invoiceLabel.setText("SALE #"+sale.getSale_invoiceno());
        else if (type.equals("SALERETURN"))
            holder.invoiceLabel.setText("RETURN #"+sale.getSale_invoiceno());
        else if (type.equals("SALEORDER"))
            holder.invoiceLabel.setText("SO #"+sale.getSale_invoiceno());
        else if (type.equals("PO"))
            holder.invoiceLabel.setText("PO #"+sale.getSale_invoiceno());
        else if (type.equals("PURCHASERETURN"))
            holder.invoiceLabel.setText("P_RETURN #"+sale.getSale_invoiceno());
        else
            holder.invoiceLabel.setText("PURCHASE #"+sale.getPurchase_invoiceno());

        holder.saleDate.setText(sale.getSale_date());
        // Totals and balances use the shared currency formatter, with sale_amount as the total and
        // due_amount as the balance.
        holder.totalAmount.setText("Total : " + FormatUtils.currencyFormat.format(sale.getSale_amount()));
        holder.balanceAmount.setText("Balance : " + FormatUtils.currencyFormat.format(sale.getDue_amount()));

        // Listeners are rebuilt on each bind, so a recycled holder reports the position and item
        // it now shows.
        holder.bindClickListeners(position, sale, listener);
    }

    @Override
    public int getItemCount() {
        return sales.size();
    }

    public static class SalesViewHolder extends RecyclerView.ViewHolder {
        TextView customerName, invoiceLabel, saleDate, totalAmount, balanceAmount;
        TextView viewButton;
        TextView editButton;
        RelativeLayout rowLayout;
        ImageView deleteButton, printButton, shareButton;

        public SalesViewHolder(View view) {
            super(view);
            customerName = view.findViewById(R.id.customer_name);
            printButton = view.findViewById(R.id.print_button);
            shareButton = view.findViewById(R.id.share_button);
            invoiceLabel = view.findViewById(R.id.invoice_number);
            saleDate = view.findViewById(R.id.invoice_date);
            totalAmount = view.findViewById(R.id.sale_amount);
            balanceAmount = view.findViewById(R.id.balance_amount);
            viewButton = view.findViewById(R.id.view_button);
            editButton = view.findViewById(R.id.edit_button);
            rowLayout = view.findViewById(R.id.row_layout);
            deleteButton = view.findViewById(R.id.delete_button);
        }

        /**
         * The action codes are edit 0, row 1, delete 2, view 3, share 4 and print 5. The position
         * is fixed at bind time, so after items move the list needs a rebind for taps to report
         * the right index.
         */
        public void bindClickListeners(int position, SalesItem sale, SaleItemListener listener) {

            editButton.setOnClickListener(new OrderClickListener(listener, position, sale, 0));
            rowLayout.setOnClickListener(new OrderClickListener(listener, position, sale, 1));
            deleteButton.setOnClickListener(new OrderClickListener(listener, position, sale, 2));
            viewButton.setOnClickListener(new OrderClickListener(listener, position, sale, 3));
            shareButton.setOnClickListener(new OrderClickListener(listener, position, sale, 4));
            printButton.setOnClickListener(new OrderClickListener(listener, position, sale, 5));

        }

        // Static entry points that forward a click to the listener
        public static void dispatchPrintClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            // Each dispatch passes its arguments unchanged to the matching private notify method.
            notifyPrintClick(listener, position, sale, view);
        }

        public static void dispatchViewClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            notifyViewClick(listener, position, sale, view);
        }

        public static void dispatchDeleteClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            notifyDeleteClick(listener, position, sale, view);
        }

        public static void dispatchEditClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            notifyEditClick(listener, position, sale, view);
        }

        public static void dispatchRowClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            notifyRowClick(listener, position, sale, view);
        }

        public static void dispatchShareClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            notifyShareClick(listener, position, sale, view);
        }

        /**
         * All six notify methods make the same onSaleItemAction call, so the listener must not be
         * null.
         */
        private static void notifyEditClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }

        private static void notifyRowClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }

        private static void notifyDeleteClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }

        private static void notifyViewClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }

        private static void notifyShareClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }

        private static void notifyPrintClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }
    }

    /**
     * Holds the add row's button, and the add row is any item whose sale id is -100.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView addButton;

        public FooterViewHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.add_button);
        }

        /**
         * Action code 6 is used only by this add button.
         */
        public void bindAddListener(int position, SalesItem sale, SaleItemListener listener) {
            addButton.setOnClickListener(new OrderClickListener(listener, position, sale, 6));
        }

        /**
         * Forwards to onSaleItemAction in the same way as the sale row dispatchers, with the same
         * three arguments.
         */
        public static void dispatchAddClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            notifyAddClick(listener, position, sale, view);
        }

        private static void notifyAddClick(SaleItemListener listener, int position, SalesItem sale, View view) {
            listener.onSaleItemAction(position, sale, view);
        }
    }
}
