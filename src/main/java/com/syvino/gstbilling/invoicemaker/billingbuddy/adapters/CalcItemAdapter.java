/*
 * Shows calculator items in a RecyclerView, one calc_item_row per entry, each with a 1-based
 * label, formatted quantity, price and line total. onCreateViewHolder inflates the row and caches
 * its views in CalcItemViewHolder. onBindViewHolder fills those views from the item list. It then
 * gives the row a DispatchClickListener built from the click listener, the position, mode 0 and
 * the item. The adapter holds the caller's list itself, so the row count follows that list's size.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CalcItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.ArrayList;

public class CalcItemAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the layout inflater service in onCreateViewHolder.
     */
    public Activity activity;
    /**
     * Held by reference; getItemCount and every bind read it directly, so changes to it show once
     * the adapter is notified.
     */
    ArrayList<CalcItem> items;
    /**
     * Passed unchanged to each row's click handler during binding.
     */
    public CalcItemClickListener listener;

    public CalcItemAdapter(Activity activity, ArrayList<CalcItem> items, CalcItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.calc_item_row, parent, false);
        CalcItemViewHolder holder = new CalcItemViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CalcItemViewHolder mholder = (CalcItemViewHolder) holder;
        // The label uses the adapter position plus one, so position 0 shows "Item 1". The item is
        // looked up by that same adapter position.
        mholder.titleText.setText("Item " + (holder.getAdapterPosition() + 1));
        mholder.quantityText.setText("" + FormatUtils.numberFormat.format(items.get(holder.getAdapterPosition()).getQty()));
        mholder.priceText.setText("" + FormatUtils.currencyFormat.format(items.get(holder.getAdapterPosition()).getPrice()));
        // The line total is price times quantity before currency formatting; for example, price 50
        // and quantity 3 show as 150 in the currency format.
        mholder.totalText.setText("" + FormatUtils.currencyFormat.format(items.get(holder.getAdapterPosition()).getPrice() * items.get(holder.getAdapterPosition()).getQty()));

        ((CalcItemViewHolder)holder).bindClickListener(position, items.get(holder.getAdapterPosition()), listener);
    }

    public static class CalcItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView quantityText;
        TextView priceText;
        TextView totalText;
        LinearLayout rowLayout;

        public CalcItemViewHolder(View v) {
            super(v);
            this.titleText = v.findViewById(R.id.item_title_text);
            this.quantityText = v.findViewById(R.id.quantity_text);
            this.priceText = v.findViewById(R.id.price_text);
            this.totalText = v.findViewById(R.id.total_text);
            this.rowLayout = v.findViewById(R.id.item_layout);
        }

        /**
         * Static entry point that goes straight through notifyListener to the listener's
         * onItemClick. A null listener throws NullPointerException there.
         */
        public static void dispatchItemClick(CalcItemClickListener listener, int position, CalcItem item, View view) {
            notifyListener(listener, position, item, view);
        }

        private static void notifyListener(CalcItemClickListener listener, int position, CalcItem item, View view) {
            listener.onItemClick(position, item, view);
        }

        /**
         * Replaces any earlier handler on the row, so a recycled holder reacts only for the item
         * it was last bound to.
         */
        public void bindClickListener(int position, CalcItem item, CalcItemClickListener listener) {

            rowLayout.setOnClickListener(new DispatchClickListener(listener, position, 0, item));
        }
    }
}
