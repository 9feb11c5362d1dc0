/*
 * Sends a tap on one of the two buttons in the bill's button row to SalesBillAdapter's handlers,
 * keeping the row position and a kind chosen at bind time.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;

    public final BillItemActionListener listener;

    public final int position;

    public ButtonClickListener(BillItemActionListener billItemActionListener, int i, int kind) {
        this.kind = kind;
        this.listener = billItemActionListener;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 is the first button and any other value goes to the second handler; both pass a
        // null item.
        switch (kind) {
            case 0:
                SalesBillAdapter.BillButtonViewHolder.onFirstButtonClick(listener, position, v);
                break;
            default:
                SalesBillAdapter.BillButtonViewHolder.onSecondButtonClick(listener, position, v);
                break;
        }
    }
}
