/*
 * Lists sales-type documents in a RecyclerView, with a footer row for any SalesItem whose sale id
 * is -100 and a document row for every other item. The documentType string passed in sets the
 * prefix of the number shown on each row. For an unrecognised type it also decides which number is
 * read and whether the two icons appear. Each tap on a row's six targets or on the footer goes
 * through a BillClickListener and ends at the single SalesItemActionListener with the row's
 * position and item. getItemViewType, onCreateViewHolder and onBindViewHolder share the numbers 1
 * and 2.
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
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class SalesItemAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public String documentType;
    public List<SalesItem> items;
    public SalesItemActionListener listener;

    /**
     * Holder for the -100 entry, whose only view is the add-button text.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            footerText = view.findViewById(R.id.add_new_product_btn);
        }

        /**
         * Kind 6 falls through to the default branch of BillClickListener, which is the
         * footer handler.
         */
        public void bindFooterListener(int position, SalesItem item, SalesItemActionListener salesItemActionListener) {
             this.footerText.setOnClickListener(new BillClickListener(salesItemActionListener, position, item, 6));
        }

        /**
         * Reached through BillClickListener's default branch; it passes on the footer's -100 item.
         */
        public static void onFooterClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }
    }

    /**
     * Holder for one document row with six tappable targets.
     */
    public static class SalesItemViewHolder extends RecyclerView.ViewHolder {
        TextView balanceText;
        TextView customerNameText;
        RelativeLayout detailContainer;
        TextView invoiceNoText;
        TextView memoText;
        ImageView mediaIcon;
        ImageView primaryIcon;
        ImageView secondaryIcon;
        TextView statusText;
        TextView totalText;
        TextView dateText;

        public SalesItemViewHolder(View view) {
            super(view);
            customerNameText = view.findViewById(R.id.customer_name_text);
            invoiceNoText = view.findViewById(R.id.invoice_text);
            dateText = view.findViewById(R.id.date_text);
            totalText = view.findViewById(R.id.total_text);
            balanceText = view.findViewById(R.id.balance_text);
            memoText = view.findViewById(R.id.memo_button_text);
            statusText = view.findViewById(R.id.status_text);
            detailContainer = view.findViewById(R.id.lo);
            primaryIcon = view.findViewById(R.id.img_pdf);
            secondaryIcon = view.findViewById(R.id.share_layout);
            mediaIcon = view.findViewById(R.id.delete_layout);
        }

        /**
         * The kind numbers must match the switch in BillClickListener. Changing one side
         * without the other routes clicks to the wrong handler.
         */
        public void bindItemListeners(int position, SalesItem item, SalesItemActionListener listener) {
            this.secondaryIcon.setOnClickListener(new BillClickListener(listener, position, item, 0));
            this.mediaIcon.setOnClickListener(new BillClickListener(listener, position, item, 1));
            this.statusText.setOnClickListener(new BillClickListener(listener, position, item, 2));
            this.detailContainer.setOnClickListener(new BillClickListener(listener, position, item, 3));
            this.primaryIcon.setOnClickListener(new BillClickListener(listener, position, item, 4));
            this.memoText.setOnClickListener(new BillClickListener(listener, position, item, 5));
        }

        /**
         * All six handlers pass on the same three values, so the listener must identify the target
         * by the view.
         */
        public static void onPrimaryClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }

        public static void onSecondaryClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }

        public static void onStatusClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }

        public static void onDetailClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }

        public static void onMediaClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }

        public static void onMemoClick(SalesItemActionListener listener, int position, SalesItem item, View v) {
            listener.onSalesItemAction(position, item, v);
        }
    }

    /**
     * str is the document type and must not be null, because onBindViewHolder calls equals on it.
     */
    public SalesItemAdapter(Activity activity, List<SalesItem> list, String str, SalesItemActionListener salesListener) {
        this.activity = activity;
        this.items = list;
        this.documentType = str;
        this.listener = salesListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A sale id of -100 marks the footer, so the add button appears only where the list holds
        // such an entry.
        return this.items.get(position).getSale_id() == -100 ? 2 : 1;
    }

    /**
     * Redraws the rows after the caller has changed the list in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SalesItem item = items.get(position);
        int viewType = getItemViewType(position);
        // Footer rows get only a listener; nothing else is bound.
        if (viewType != 1) {
            if (viewType == 2) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.bindFooterListener(position, item, this.listener);
            }
        } else {
            SalesItemViewHolder itemViewHolder = (SalesItemViewHolder) holder;

            itemViewHolder.customerNameText.setText(item.getCustomer_name());

            // SALE, SALERETURN, PO and PURCHASERETURN each put their own prefix before
            // sale_invoiceno; for example, SALERETURN with number 12 shows CN #12. Any other type
            // shows purchase_invoiceno and hides the two icons.
            if (this.documentType.equals("SALE")) {
                itemViewHolder.invoiceNoText.setText("SALE #" + item.getSale_invoiceno());
            } else if (this.documentType.equals("SALERETURN")) {
                itemViewHolder.invoiceNoText.setText("CN #" + item.getSale_invoiceno());
            } else if (this.documentType.equals("PO")) {
                itemViewHolder.invoiceNoText.setText("PO #" + item.getSale_invoiceno());
            } else if (this.documentType.equals("PURCHASERETURN")) {
                itemViewHolder.invoiceNoText.setText("DN #" + item.getSale_invoiceno());
            } else {
                itemViewHolder.invoiceNoText.setText("PURCHASE #" + item.getPurchase_invoiceno());
                // No branch sets these icons back to visible, so this relies on documentType
                // staying the same for the adapter's lifetime.
                itemViewHolder.primaryIcon.setVisibility(View.GONE);
                itemViewHolder.secondaryIcon.setVisibility(View.GONE);
            }

            itemViewHolder.dateText.setText(item.getSale_date());
            itemViewHolder.totalText.setText("Total : " + FormatUtils.currencyFormat.format(item.getSale_amount()));
            itemViewHolder.balanceText.setText("Balance : " + FormatUtils.currencyFormat.format(item.getDue_amount()));
            // Listeners are rebuilt on each bind so they carry this row's position and item rather
            // than those of a recycled holder's previous row.
            itemViewHolder.bindItemListeners(position, item, this.listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only types 1 and 2 get a holder, and getItemViewType never returns any other value.
        switch (viewType) {
            case 1:
                viewHolder = new SalesItemViewHolder(inflater.inflate(R.layout.sales_notes_recycler_item, null));
                break;
            case 2:
                viewHolder = new FooterViewHolder(inflater.inflate(R.layout.add_product_list_footer, null));
                break;
        }
        return viewHolder;
    }
}
