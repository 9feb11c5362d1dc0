/*
 * Click handler that carries a listener, a row position and a USB device, all fixed at
 * construction. On a click, mode 0 forwards them with the view to
 * UsbDeviceAdapter.UsbDeviceViewHolder.dispatchClick, and any other mode forwards them to
 * dispatchLongClick. Both routes are entered through onClick. The fields are final, so a handler
 * kept after its row is rebound still sends the old position and device.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.hardware.usb.UsbDevice;
import android.view.View;

public final class UsbDeviceClickListener
    implements View.OnClickListener {

    public final int mode;
    
    public UsbDeviceClickListener(UsbDeviceActionListener owner, int position, UsbDevice device, int
      mode) {

        super();
        this.mode = mode;
        this.owner = owner;
        this.position = position;
        this.device = device;
    }

    @Override
    public void onClick(View view) {

        switch (mode) {

            case 0:

                UsbDevice device = this.device;
                UsbDeviceAdapter.UsbDeviceViewHolder.dispatchClick(owner, position, device, view);
                return;

            default:

                device = this.device;
                UsbDeviceAdapter.UsbDeviceViewHolder.dispatchLongClick(owner, position, device, view);

        }

    }

    public final UsbDeviceActionListener owner;
    public final int position;
    public final UsbDevice device;
    
}
