/*
 * Click handler that carries the callback, the row position and the estimate captured when an
 * estimate row or the add footer was bound, plus a type code chosen by the binder. onClick uses
 * that code to pick one of the holders' static dispatch methods. Every one of those methods ends
 * in the same onItemAction(position, model, view) call, so the callback can tell actions apart
 * only by the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;

public final class EstimateClickListener implements View.OnClickListener {
    public final int listenerType;
    public final OnEstimateClickListener callback;
    public final int position;
    public final EstimateListModel model;

    public EstimateClickListener(OnEstimateClickListener callback, int position, EstimateListModel model, int listenerType) {
        this.listenerType = listenerType;
        this.callback = callback;
        this.position = position;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 to 5 come from bindActions and code 6 from bindAddClick. Code 6, like any other
        // unlisted value, falls to the default branch.
        switch (this.listenerType) {
            case 0:
                EstimateListAdapter.EstimateViewHolder.dispatchConvert(this.callback, this.position, this.model, v);
                return;
            case 1:
                EstimateListAdapter.EstimateViewHolder.dispatchView(this.callback, this.position, this.model, v);
                return;
            case 2:
                EstimateListAdapter.EstimateViewHolder.dispatchEmail(this.callback, this.position, this.model, v);
                return;
            case 3:
                EstimateListAdapter.EstimateViewHolder.dispatchPdf(this.callback, this.position, this.model, v);
                return;
            case 4:
                EstimateListAdapter.EstimateViewHolder.dispatchPrint(this.callback, this.position, this.model, v);
                return;
            case 5:
                EstimateListAdapter.EstimateViewHolder.dispatchShare(this.callback, this.position, this.model, v);
                return;
            default:
                EstimateListAdapter.AddEstimateViewHolder.dispatchAdd(this.callback, this.position, this.model, v);
                return;
        }
    }
}
