package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Stand-in for UsbConnection of the ESC/POS thermal printer library (DantSu
 * ESCPOS-ThermalPrinter, com.dantsu.escposprinter.connection.usb; not served here): a printer on
 * the USB port, written through the bulk OUT endpoint of its printer interface. Opening needs the
 * USB permission for the device; without it connect() fails.
 */
public class UsbConnection extends DeviceConnection {
    public UsbManager usbManager;
    public UsbDevice device;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    /**
     * The printer-class interface, or else the first one with a bulk OUT endpoint; null if none.
     */
    static UsbInterface printerInterface(UsbDevice device) {
        UsbInterface found = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            if (bulkOut(candidate) == null) {
                continue;
            }
            if (candidate.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return candidate;
            }
            if (found == null) {
                found = candidate;
            }
        }
        return found;
    }

    static UsbEndpoint bulkOut(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        usbInterface = device == null ? null : printerInterface(device);
        if (usbManager == null || usbInterface == null) {
            throw new EscPosConnectionException("Unable to connect to USB device.");
        }
        try {
            usbDeviceConnection = usbManager.openDevice(device);
        } catch (SecurityException e) {
            usbDeviceConnection = null;
        }
        if (usbDeviceConnection == null || !usbDeviceConnection.claimInterface(usbInterface, true)) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to USB device.");
        }
        final UsbDeviceConnection link = usbDeviceConnection;
        final UsbEndpoint endpoint = bulkOut(usbInterface);
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                byte[] chunk = new byte[length];
                System.arraycopy(bytes, offset, chunk, 0, length);
                // Each write is one blocking bulkTransfer limited to 30 seconds, on the interface
                // claimed once in connect, and fails on a negative result. The library instead
                // claims the interface and queues a UsbRequest on every write.
                if (link.bulkTransfer(endpoint, chunk, length, 30000) < 0) {
                    throw new IOException("USB bulk transfer failed.");
                }
            }
        };
        data = new byte[0];
        return this;
    }

    @Override
    public UsbConnection disconnect() {
        data = new byte[0];
        outputStream = null;
        if (usbDeviceConnection != null) {
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
        return this;
    }
}
