/*
 * Routes one click on a sales row or footer to a static dispatch method of SalesListAdapter's
 * holders, chosen by type. All four values are fixed at construction, so one instance serves one
 * control of one bound row. The chosen method receives the callback, position, item and clicked
 * view unchanged.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;

/**
 * type selects the SalesListAdapter handler: 0 print, 1 item, 2 share, 3 delete, 4 view, 5 edit.
 * Any other value, including negatives, is treated as the footer add action. Position and item are
 * fixed when the listener is built.
 */
public final class OrderClickListener implements View.OnClickListener {
    public final int type;
    public final SaleItemListener callback;
    public final int position;
    public final SalesItem item;

    /**
     * The type comes last here but is the first field assigned.
     */
    public OrderClickListener(SaleItemListener callback, int position, SalesItem item, int type) {
        this.type = type;
        this.callback = callback;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                SalesListAdapter.SalesViewHolder.dispatchPrintClick(this.callback, this.position, this.item, v);
                return;
            case 1:
                SalesListAdapter.SalesViewHolder.dispatchRowClick(this.callback, this.position, this.item, v);
                return;
            case 2:
                SalesListAdapter.SalesViewHolder.dispatchShareClick(this.callback, this.position, this.item, v);
                return;
            case 3:
                SalesListAdapter.SalesViewHolder.dispatchDeleteClick(this.callback, this.position, this.item, v);
                return;
            case 4:
                SalesListAdapter.SalesViewHolder.dispatchViewClick(this.callback, this.position, this.item, v);
                return;
            case 5:
                SalesListAdapter.SalesViewHolder.dispatchEditClick(this.callback, this.position, this.item, v);
                return;
            // For example, type 6 or -1 both land here and call dispatchAddClick.
            default:
                SalesListAdapter.FooterViewHolder.dispatchAddClick(this.callback, this.position, this.item, v);
                return;
        }
    }
}
