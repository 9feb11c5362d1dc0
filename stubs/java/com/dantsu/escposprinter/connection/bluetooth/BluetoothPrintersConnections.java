package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for BluetoothPrintersConnections of the ESC/POS thermal printer library (DantSu
 * ESCPOS-ThermalPrinter, com.dantsu.escposprinter.connection.bluetooth; not served here): finds
 * a paired device by its MAC address. No adapter, Bluetooth off, a missing permission or no such
 * paired device all give null.
 */
public final class BluetoothPrintersConnections {

    private BluetoothPrintersConnections() {
    }

    @SuppressLint("MissingPermission")
    public static BluetoothConnection findByAddress(String address) {
        if (address == null) {
            return null;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices() == null) {
                return null;
            }
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (address.equalsIgnoreCase(device.getAddress())) {
                    return new BluetoothConnection(device);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
