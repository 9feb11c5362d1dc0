/*
 * Turns one tap in a sales row into a call on the shared SalesItemActionListener. Each instance
 * keeps the row position, the row's SalesItem and a kind number fixed when the row is bound.
 * onClick uses the kind to pick which static handler of SalesItemAdapter's holders gets the tap.
 * Every handler shown passes position, item and the tapped view to the same listener, so the
 * receiver tells taps apart by the view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;

public final class BillClickListener implements View.OnClickListener {
    /**
     * Picks the handler: 0 to 5 go to the item-row handlers, and any other value (the footer binds
     * 6) goes to the footer handler.
     */
    public final int kind;

    public final SalesItemActionListener listener;

    public final int position;

    public final SalesItem item;

    public BillClickListener(SalesItemActionListener salesItemActionListener, int i, SalesItem salesItem2, int kind) {
        this.kind = kind;
        this.listener = salesItemActionListener;
        this.position = i;
        this.item = salesItem2;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                SalesItemAdapter.SalesItemViewHolder.onSecondaryClick(listener, this.position, this.item, v);
                return;
            case 1:
                SalesItemAdapter.SalesItemViewHolder.onMediaClick(listener, this.position, this.item, v);
                return;
            case 2:
                SalesItemAdapter.SalesItemViewHolder.onStatusClick(listener, this.position, this.item, v);
                return;
            case 3:
                SalesItemAdapter.SalesItemViewHolder.onDetailClick(listener, this.position, this.item, v);
                return;
            case 4:
                SalesItemAdapter.SalesItemViewHolder.onPrimaryClick(listener, this.position, this.item, v);
                return;
            case 5:
                SalesItemAdapter.SalesItemViewHolder.onMemoClick(listener, this.position, this.item, v);
                return;
            default:
                SalesItemAdapter.FooterViewHolder.onFooterClick(listener, this.position, this.item, v);
                return;
        }
    }
}
