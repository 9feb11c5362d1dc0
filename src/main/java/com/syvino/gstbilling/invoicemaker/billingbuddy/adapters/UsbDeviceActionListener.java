package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.hardware.usb.UsbDevice;
import android.view.View;

/**
 * Clicks in UsbDeviceAdapter rows; the view tells the options icon from the row.
 */
public interface UsbDeviceActionListener {
    void onItemClick(int position, UsbDevice device, View view);
}
