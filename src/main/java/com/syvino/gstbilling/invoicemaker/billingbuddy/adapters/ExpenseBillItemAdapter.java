/*
 * Lists the lines of an expense bill plus a footer row with an add button, and reports edit,
 * delete and add taps to one ItemActionListener. Each ExpenseItemList becomes either an item row
 * or the footer, as chosen in getItemViewType, so the footer must be an entry of the list itself.
 * The useBasePrice flag switches every row between rate and base price, and only in base price
 * mode are GST and discount details shown. Changing the flag through setUseBasePrice rebinds all
 * rows.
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
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;

import java.util.Iterator;
import java.util.List;

public class ExpenseBillItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder; these two are the only types
     * produced.
     */
    public static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    public List<ExpenseItemList> items;
    public Activity activity;
    public ItemActionListener itemListener;
    public boolean useBasePrice = false;

    /**
     * useBasePrice is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public ExpenseBillItemAdapter(Activity activity, List<ExpenseItemList> items, Boolean useBasePrice,
                               ItemActionListener itemListener) {
        this.activity = activity;
        this.items = items;
        this.itemListener = itemListener;
        this.useBasePrice = useBasePrice;
    }

    /**
     * Sums total_amount per line in base price mode and taxable_amount otherwise, skipping any
     * line whose value is zero or negative; for example, lines of 100, 0 and -20 give 100. The
     * footer entry is part of the loop too, so it adds to the sum only if its amount is positive.
     */
    private double computeTotal() {
        double total = 0;
        ExpenseItemList itemList;
        Iterator<ExpenseItemList> iter = items.iterator();
        while (iter.hasNext()) {
            itemList = iter.next();
            if (useBasePrice) {
                if (itemList.getTotal_amount() > 0) {
                    total = total + itemList.getTotal_amount();
                }
            } else {
                if (itemList.getTaxable_amount() > 0) {
                    total = total + itemList.getTaxable_amount();
                }
            }
        }
        return total;
    }

    public void setUseBasePrice(Boolean useBasePrice) {
        this.useBasePrice = useBasePrice;
        // Every visible row rebinds, since the amount, the rate and the GST and discount sections
        // all depend on the flag.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ExpenseItemList itemList = items.get(position);
        // An item id of -100 marks the footer row
        if (itemList.getItem_id() == -100) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View viewItem1 = inflater.inflate(R.layout.array_expense_item, null);
                viewHolder = new ExpenseItemViewHolder(viewItem1);
                break;
            case VIEW_TYPE_FOOTER:
                View viewItem5 = inflater.inflate(R.layout.array_footer_buttons, null);
                viewHolder = new ExpenseFooterViewHolder(viewItem5);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row's item is fetched here too and is handed to its click binding.
        ExpenseItemList itemList = items.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                // Quantity times the price for the current mode, before GST or discount; for
                // example, qty 2 at rate 50 shows 100.00.
                double amount = itemList.getQty() * (useBasePrice ? itemList.getBase_price() :
                        itemList.getRate());
                ExpenseItemViewHolder v1 = (ExpenseItemViewHolder) holder;
                // New click handlers are set on every bind, so a recycled row reports its current
                // position and item rather than those of the row it showed before.
                v1.bindClicks(position, itemList, itemListener);
                v1.hiddenLayout.setVisibility(View.GONE);
                v1.itemName.setText(itemList.getItem_name());

                // The rate and base price texts show the same value, picked by the mode.
                v1.rateText.setText(String.format("%.2f", (useBasePrice ? itemList.getBase_price() :
                        itemList.getRate())));
                v1.qtyText.setText(String.format("%.2f", itemList.getQty()));
                v1.basePriceText.setText(String.format("%.2f", (useBasePrice ? itemList.getBase_price()
                        : itemList.getRate())));
                v1.amountText.setText(String.format("%.2f", amount));

                // Each branch sets visibility both ways because holders are reused; without the
                // else branches a row could keep sections that were shown for an earlier item.
                if (useBasePrice) {
                    if (itemList.getGst_amount() > 0) {
                        v1.gstLayout.setVisibility(View.VISIBLE);
                        v1.gstPerText.setText(String.format("%.2f", (itemList.getGst_per())));
                        v1.gstAmountText.setText(String.format("%.2f", (itemList.getGst_amount())));
                    } else {
                        v1.gstLayout.setVisibility(View.GONE);
                    }
                    // The section appears when either the discount amount or the discount percent
                    // is positive, but only the amount is written into it.
                    if (itemList.getDiscount_amount() > 0 || itemList.getDiscount_per() > 0) {
                        v1.discountLayout.setVisibility(View.VISIBLE);
                        v1.discountAmountText.setText(String.format("%.2f", (itemList.getDiscount_amount())));
                    } else {
                        v1.discountLayout.setVisibility(View.GONE);
                    }
                } else {
                    v1.gstLayout.setVisibility(View.GONE);
                    v1.discountLayout.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_FOOTER:
                ExpenseFooterViewHolder v5 = (ExpenseFooterViewHolder) holder;
                v5.bindClick(position, itemList, itemListener);
                break;
        }
    }

    /**
     * Holds one item row's views, looked up once, and the static hooks that forward its button
     * taps to the listener.
     */
    public static class ExpenseItemViewHolder extends RecyclerView.ViewHolder {

        TextView itemName, rateText, basePriceText, discountAmountText,
                gstPerText, gstAmountText, qtyText, amountText;
        ImageView editButton, deleteButton;
        RelativeLayout gstLayout, hiddenLayout, discountLayout;

        public ExpenseItemViewHolder(View Viewitem) {
            super(Viewitem);
            itemName = (TextView) Viewitem.findViewById(R.id.itemName);
            editButton = (ImageView) Viewitem.findViewById(R.id.editButton);
            deleteButton = (ImageView) Viewitem.findViewById(R.id.deleteBtn);
            rateText = (TextView) Viewitem.findViewById(R.id.rate);
            qtyText = (TextView) Viewitem.findViewById(R.id.qty);
            basePriceText = (TextView) Viewitem.findViewById(R.id.basePriceText);
            amountText = (TextView) Viewitem.findViewById(R.id.amount);
            gstPerText = (TextView) Viewitem.findViewById(R.id.gstPer);
            gstAmountText = (TextView) Viewitem.findViewById(R.id.gstAmount);
            discountAmountText = (TextView) Viewitem.findViewById(R.id.discountAmount);
            gstLayout = (RelativeLayout) Viewitem.findViewById(R.id.gstLayout);
            hiddenLayout = (RelativeLayout) Viewitem.findViewById(R.id.hiddenLayout);
            discountLayout = (RelativeLayout) Viewitem.findViewById(R.id.discountLayout);
        }

        /**
         * Edit and delete both end in the same onItemAction call with the same arguments, so the
         * listener tells them apart only by the View it receives.
         */
        public static void onEditClick(ItemActionListener itemListener, int position,
                                       ExpenseItemList itemList, View view) {
            notifyEdit(itemListener, position, itemList, view);
        }

        public static void onDeleteClick(ItemActionListener itemListener, int position,
                                         ExpenseItemList itemList, View view) {
            notifyDelete(itemListener, position, itemList, view);
        }

        private static void notifyEdit(ItemActionListener itemListener, int position,
                                       ExpenseItemList itemList, View view) {
            itemListener.onItemAction(position, itemList, view);
        }

        private static void notifyDelete(ItemActionListener itemListener, int position,
                                         ExpenseItemList itemList, View view) {
            itemListener.onItemAction(position, itemList, view);
        }

        public void bindClicks(int position, ExpenseItemList itemList, ItemActionListener itemListener) {
            // Codes 0 and 1 tell the click handler which button it serves. The position is fixed
            // at bind time, so rows must be rebound after inserts or removals for it to stay
            // right.
            editButton.setOnClickListener(new ExpenseItemClickHandler(itemListener, position, itemList, 0));
            deleteButton.setOnClickListener(new ExpenseItemClickHandler(itemListener, position, itemList, 1));
        }
    }

    /**
     * The footer row; its second button is hidden as soon as the holder is made, so only the add
     * button shows.
     */
    public static class ExpenseFooterViewHolder extends RecyclerView.ViewHolder {

        Button addButton;
        Button hiddenButton;

        public ExpenseFooterViewHolder(View Viewitem) {
            super(Viewitem);
            addButton = (Button) Viewitem.findViewById(R.id.addButton);
            hiddenButton = (Button) Viewitem.findViewById(R.id.hiddenButton);
            hiddenButton.setVisibility(View.GONE);
        }

        public static void onAddClick(ItemActionListener itemListener, int position, View view) {
            notifyAdd(itemListener, position, view);
        }

        private static void notifyAdd(ItemActionListener itemListener, int position, View view) {
            // An add has no existing line, so the listener receives a null item together with the
            // footer's position.
            itemListener.onItemAction(position, null, view);
        }

        public void bindClick(int position, ExpenseItemList itemList, ItemActionListener itemListener) {
            // An IndexedClickListener built with this constructor routes the tap back to
            // onAddClick above.
            addButton.setOnClickListener(new IndexedClickListener(itemListener, position));
        }
    }
}
