package com.dantsu.escposprinter.connection.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Stand-in for TcpConnection of the ESC/POS thermal printer library (DantSu
 * ESCPOS-ThermalPrinter, com.dantsu.escposprinter.connection.tcp; not served here): a network
 * printer reached by a plain socket to its address and port (9100 on most printers).
 */
public class TcpConnection extends DeviceConnection {
    /**
     * The connect timeout here is always 30 seconds. The library also offers a constructor that
     * takes the timeout.
     */
    private static final int TIMEOUT_MS = 30000;
    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && super.isConnected();
    }

    @Override
    public TcpConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            outputStream = socket.getOutputStream();
            data = new byte[0];
        } catch (IOException e) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to TCP device.");
        }
        return this;
    }

    @Override
    public TcpConnection disconnect() {
        data = new byte[0];
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        return this;
    }
}
