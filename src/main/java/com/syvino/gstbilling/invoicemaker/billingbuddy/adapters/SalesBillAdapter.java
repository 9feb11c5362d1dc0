/*
 * Lists the lines of a bill being built, mixing two row types in one RecyclerView. A SalesBillItem
 * whose product id is -100 is drawn as a button row, and every other item as a priced line.
 * getItemViewType decides the type, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it, so all three must agree on the numbers 1 and 2. Taps on a line's two
 * icons and on the row's two buttons all end at the one BillItemActionListener, with a null item
 * for button taps.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;

import java.util.List;

public class SalesBillAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<SalesBillItem> items;
    public BillItemActionListener listener;

    /**
     * Holder for the -100 row, which shows no data, only two buttons.
     */
    public static class BillButtonViewHolder extends RecyclerView.ViewHolder {
        Button firstButton;
        Button secondButton;

        public BillButtonViewHolder(View view) {
            super(view);
            firstButton = view.findViewById(R.id.add_new_row_btn);
            secondButton = view.findViewById(R.id.scan_qr_btn);
        }

        /**
         * Listeners are rebuilt on each bind so they report this row's current position.
         */
        public void bindButtonListeners(int position, SalesBillItem item, BillItemActionListener listener) {
            this.firstButton.setOnClickListener(new ButtonClickListener(listener, position, 0));
            this.secondButton.setOnClickListener(new ButtonClickListener(listener, position, 1));
        }
        
        /**
         * Both button handlers pass a null item, so the listener must check the view to see which
         * button was tapped.
         */
        public static void onFirstButtonClick(BillItemActionListener listener, int position, View v) {
            listener.onBillItemAction(position, null, v);
        }
        
        public static void onSecondButtonClick(BillItemActionListener listener, int position, View v) {
            listener.onBillItemAction(position, null, v);
        }
    }

    /**
     * Holder for a priced bill line; the discount, GST and cess containers are shown or hidden per
     * item on bind.
     */
    public static class BillItemViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView cessAmountText;
        RelativeLayout cessContainer;
        TextView cessPercentText;
        TextView discountText;
        RelativeLayout discountContainer;
        ImageView firstIcon;
        TextView gstAmountText;
        RelativeLayout gstContainer;
        TextView gstPercentText;
        TextView itemNameText;
        TextView priceText;
        TextView quantityText;
        TextView rateText;
        ImageView secondIcon;
        TextView spareText;

        public BillItemViewHolder(View view) {
            super(view);
            itemNameText = view.findViewById(R.id.item_name_text);
            firstIcon = view.findViewById(R.id.barcode_icon);
            secondIcon = view.findViewById(R.id.d_icon);
            priceText = view.findViewById(R.id.price_text);
            quantityText = view.findViewById(R.id.quantity_text);
            rateText = view.findViewById(R.id.rate_text);
            amountText = view.findViewById(R.id.amount_text);
            gstPercentText = view.findViewById(R.id.gst_per_text);
            gstAmountText = view.findViewById(R.id.gst_amount_text);
            cessPercentText = view.findViewById(R.id.cess_per_text);
            cessAmountText = view.findViewById(R.id.cess_amount_text);
            cessContainer = view.findViewById(R.id.cess_container);
            gstContainer = view.findViewById(R.id.gst_container);
            discountContainer = view.findViewById(R.id.discount_container);
            spareText = view.findViewById(R.id.spare_text);
            discountText = view.findViewById(R.id.discount_amount_text);
        }

        /**
         * Both icons get new listeners carrying this row's position and item, replacing any left
         * from an earlier bind of the recycled holder.
         */
        public void bindIconListeners(int position, SalesBillItem salesBillItem, BillItemActionListener salesBillListeners) {
            this.firstIcon.setOnClickListener(new SalesItemClickListener(salesBillListeners, position, salesBillItem, 0));
            this.secondIcon.setOnClickListener(new SalesItemClickListener(salesBillListeners, position, salesBillItem, 1));
        }
        
        /**
         * The two icon handlers pass identical arguments, so the listener tells them apart by the
         * view.
         */
        public static void onFirstIconClick(BillItemActionListener listener, int position, SalesBillItem item, View v) {
            listener.onBillItemAction(position, item, v);
        }

        public static void onSecondIconClick(BillItemActionListener listener, int position, SalesBillItem item, View v) {
            listener.onBillItemAction(position, item, v);
        }
    }

    public SalesBillAdapter(Activity activity, List<SalesBillItem> list, BillItemActionListener salesBillListeners) {
        this.activity = activity;
        this.items = list;
        this.listener = salesBillListeners;
    }

    /**
     * Sums total_amount over all items, skipping zero and negative values; for example totals of
     * 100, -20 and 50 give 150.
     */
    private double calculateTotalAmount() {
        double total = 0.0d;
        for (SalesBillItem next : this.items) {
            if (next.getTotal_amount() > 0.0d) {
                total += next.getTotal_amount();
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // A product id of -100 marks the button row, so the buttons appear only where the list
        // holds such an entry. For example, two products followed by that entry draw two lines and
        // then the buttons.
        return this.items.get(position).getProduct_id() == -100 ? 2 : 1;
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
        SalesBillItem item = items.get(position);
        switch (getItemViewType(position)) {
            case 1:
                BillItemViewHolder viewHolder = (BillItemViewHolder) holder;
                // When the quantity is flagged as adjusted, the amount uses a quantity of 1,
                // though the quantity column still shows the stored value. For example, base price
                // 40 with qty 2.5 shows an amount of 100.00, or 40.00 when adjusted.
                double qty = item.isAdjustedQty() ? 1.0d : item.getQty();
                double amount = item.getBase_price() * qty;
                viewHolder.bindIconListeners(position, item, this.listener);
                viewHolder.itemNameText.setText(item.getProduct_name());
                // String.format without a Locale uses the device's default locale, so the decimal
                // separator may be a comma. Price and rate both show the base price.
                viewHolder.priceText.setText(String.format("%.2f", item.getBase_price()));
                viewHolder.quantityText.setText(String.format("%.2f", item.getQty()));
                viewHolder.rateText.setText(String.format("%.2f", item.getBase_price()));
                viewHolder.amountText.setText(String.format("%.2f", amount));

                // Every branch sets visibility explicitly, so a recycled holder never keeps
                // another line's discount, GST or cess state.
                if (item.getDiscount_amount() > 0.0d) {
                    viewHolder.discountContainer.setVisibility(View.VISIBLE);
                    viewHolder.discountText.setText(String.format("%.2f", item.getDiscount_amount()));
                } else {
                    viewHolder.discountContainer.setVisibility(View.GONE);
                }

                if (item.getGst_amount() > 0.0d) {
                    viewHolder.gstContainer.setVisibility(View.VISIBLE);
                    viewHolder.gstPercentText.setText(String.format("%.2f", item.getGst_per()));
                    viewHolder.gstAmountText.setText(String.format("%.2f", item.getGst_amount()));
                } else {
                    viewHolder.gstContainer.setVisibility(View.GONE);
                }

                // Unlike discount and GST, which appear only for positive amounts, cess shows for
                // any non-zero amount, including a negative one.
                if (item.getCess_amount() != 0.0d) {
                    viewHolder.cessContainer.setVisibility(View.VISIBLE);
                    viewHolder.cessPercentText.setText(String.format("%.2f", item.getCess()));
                    viewHolder.cessAmountText.setText(String.format("%.2f", item.getCess_amount()));
                } else {
                    viewHolder.cessContainer.setVisibility(View.GONE);
                }
                break;
            case 2:
                BillButtonViewHolder buttonViewHolder = (BillButtonViewHolder) holder;
                // The button row binds only listeners; it has no text to fill.
                buttonViewHolder.bindButtonListeners(position, item, this.listener);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 and 2 get a holder, and getItemViewType never returns any other value.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                // Inflating with a null parent drops the layout params of the row's root, so the
                // row gets the layout manager's defaults instead.
                viewHolder = new BillItemViewHolder(inflater.inflate(R.layout.bill_items_recycler_item, null));
                break;
            case 2:
                viewHolder = new BillButtonViewHolder(inflater.inflate(R.layout.bill_button_recycler_item, null));
                break;
        }
        return viewHolder;
    }
}
