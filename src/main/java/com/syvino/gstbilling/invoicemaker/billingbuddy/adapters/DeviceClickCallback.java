/*
 * Callback through which the printer list reports a tapped Bluetooth device, together with its row
 * position and the view that was tapped.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.View;

public interface DeviceClickCallback {

    void onItemClick(int position, BluetoothDevice bluetoothDevice, View view);
}
