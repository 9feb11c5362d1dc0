package com.dantsu.escposprinter.connection;

import java.io.IOException;
import java.io.OutputStream;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Stand-in for DeviceConnection of the ESC/POS thermal printer library (DantSu
 * ESCPOS-ThermalPrinter, com.dantsu.escposprinter.connection; not served here): one link to a
 * printer. Bytes written are kept until send() pushes them down the open stream.
 */
public abstract class DeviceConnection {
    protected OutputStream outputStream;
    protected byte[] data = new byte[0];

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] bytes) {
        byte[] joined = new byte[data.length + bytes.length];
        System.arraycopy(data, 0, joined, 0, data.length);
        System.arraycopy(bytes, 0, joined, data.length, bytes.length);
        data = joined;
    }

    /**
     * Writes the kept bytes and forgets them. A failed write closes the connection.
     */
    public void send() throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("Printer is not connected.");
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            data = new byte[0];
        } catch (IOException e) {
            disconnect();
            throw new EscPosConnectionException(e.getMessage());
        }
    }
}
