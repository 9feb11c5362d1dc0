/*
 * Handles clicks for the two icons of a sales bill row. Kind 0 forwards the tap to
 * SalesBillAdapter.BillItemViewHolder.onFirstIconClick, and any other kind to onSecondIconClick,
 * each with the stored listener, position and item plus the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;

public final class SalesItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final BillItemActionListener adapter;
    public final int position;
    public final SalesBillItem item;

    /**
     * Position and item are captured when the listener is made, so it must be recreated when its
     * row is bound to another item.
     */
    public SalesItemClickListener(final BillItemActionListener adapter, final int position, final SalesBillItem item, final int n) {
        this.kind = n;
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                // These local copies change nothing; the fields are already final.
                final BillItemActionListener adapter2 = this.adapter;
                final int position2 = this.position;
                final SalesBillItem salesBillItem2 = this.item;
                SalesBillAdapter.BillItemViewHolder.onFirstIconClick(adapter2, position2, salesBillItem2, view);
                return;
            }
            default: {
                final BillItemActionListener adapter = this.adapter;
                final int position = this.position;
                final SalesBillItem salesBillItem = this.item;
                SalesBillAdapter.BillItemViewHolder.onSecondIconClick(adapter, position, salesBillItem, view);
                return;
            }
        }
    }
}
