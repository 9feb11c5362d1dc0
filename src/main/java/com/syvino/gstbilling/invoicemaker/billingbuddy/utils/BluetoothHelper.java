/*
 * Keeps one process-wide Bluetooth socket in a static field. connect finds the target among the
 * paired devices by address, opens an RFCOMM socket to the given UUID and blocks until it
 * connects; each failure shows a short Toast and returns false. write2 sends bytes over that
 * socket, and disconnect closes it and clears the field so the next connect starts again.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BluetoothHelper {
    private static final String defaultAddress = "00:11:22:33:44:55";
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Non-null only after createSocket has returned, which means result.connect succeeded;
     * disconnect sets it back to null.
     */
    private static BluetoothSocket socket;
    public static boolean connected = false;

    /**
     * Returns true at once when a socket is already held, without comparing uuid or address, so
     * switching to another device needs a disconnect first.
     */
    public static boolean connect(Context context, String uuid, String address) {
        if (socket == null) {
            if (getAdapter() == null) {
                Toast.makeText(context, R.string.bluetoothUnavailable, Toast.LENGTH_SHORT).show();
                return false;
            } else if (!getAdapter().isEnabled()) {
                Toast.makeText(context, R.string.bluetoothDisabled, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                BluetoothDevice device = findPairedDevice(getAdapter(), address);
                if (device == null) {
                    Toast.makeText(context, R.string.printerNotFound, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    try {
                        socket = createSocket(device, uuid);
                    } catch (IOException e) {
                        Toast.makeText(context, R.string.couldNotOpenSocket,
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void disconnect(Context context) {
        if (socket != null) {
            try {
                socket.getOutputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The field is cleared even after an IOException, so a later connect opens a
                // new socket.
                socket = null;
            }
        }
    }

    private static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Searches only bonded devices, using a case-sensitive String.equals on the address; an
     * unpaired device, or the same address in a different letter case, gives null.
     */
    private static BluetoothDevice findPairedDevice(BluetoothAdapter adapter, String address) {
        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        for (BluetoothDevice device : paired) {
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed uuid, and connect does not
     * catch it; result.connect blocks until the link is up or throws IOException.
     */
    private static BluetoothSocket createSocket(BluetoothDevice device, String uuid) throws IOException {
        BluetoothSocket result = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
        result.connect();
        return result;
    }

    /**
     * Does nothing while no socket is held. Writes the whole array; an IOException is printed and
     * swallowed, so the caller gets no signal that the bytes did not go out.
     */
    public static void write2(byte[] bytes) {
        if (socket != null) {
            try {
                socket.getOutputStream().write(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
