package com.syvino.gstbilling.invoicemaker.billingbuddy.broadcast;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Collections;
import java.util.Set;

/**
 * Bluetooth discovery of nearby devices. Found devices arrive as ACTION_FOUND broadcasts: to the
 * receiver given here, registered while a scan runs, or to one the caller registers itself (the
 * printer screen passes null and registers its own).
 */
@SuppressLint("MissingPermission")
public class BluetoothScanner {

    private final Context context;
    private final BroadcastReceiver receiver;
    private final BluetoothAdapter bluetoothAdapter;
    private boolean receiverRegistered = false;

    public BluetoothScanner(Context context, BroadcastReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    public void startScan() {
        if (bluetoothAdapter == null) return;
        if (receiver != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        bluetoothAdapter.startDiscovery();
    }

    public void stopScan() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public boolean isScanning() {
        return bluetoothAdapter != null && bluetoothAdapter.isDiscovering();
    }

    /**
     * The paired devices; empty when the device has no Bluetooth.
     */
    public Set<BluetoothDevice> getBondedDevices() {
        if (bluetoothAdapter == null) return Collections.emptySet();
        Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
        return bonded != null ? bonded : Collections.emptySet();
    }
}
