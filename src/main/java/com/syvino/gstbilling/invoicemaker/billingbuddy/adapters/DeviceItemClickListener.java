/*
 * Click listener that holds one printer row's callback, position and device. On a tap it forwards
 * them, with the tapped view, to one of two PrinterAdapter.PrinterViewHolder static methods,
 * picked by kind.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.View;

public final class DeviceItemClickListener implements View.OnClickListener {

    /**
     * Kind 0 routes through bindClickListeners$lambda$0 and any other value routes through
     * bindClickListeners$lambda$2; PrinterAdapter passes 0 for the icon and 1 for the row.
     */
    public final int kind;

    public final DeviceClickCallback callback;

    public final int position;

    public final BluetoothDevice device;

    /**
     * Every field is final, so a listener keeps the position and device it was built with; a
     * rebound row gets a new listener instead.
     */
    public DeviceItemClickListener(DeviceClickCallback callback, int position, BluetoothDevice device, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.position = position;
        this.device = device;
    }

    @Override
    public final void onClick(final View view) {
        // Kind 0 is the selection icon, any other kind is the whole row
        switch (this.kind) {
            case 0:
                PrinterAdapter.PrinterViewHolder.bindClickListeners$lambda$0(this.callback, this.position, this.device, view);
                return;
            default:
                PrinterAdapter.PrinterViewHolder.bindClickListeners$lambda$2(this.callback, this.position, this.device, view);
                return;
        }
    }
}
