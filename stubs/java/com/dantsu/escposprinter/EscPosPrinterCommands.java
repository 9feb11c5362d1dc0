package com.dantsu.escposprinter;

import java.io.ByteArrayOutputStream;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Stand-in for EscPosPrinterCommands of the ESC/POS thermal printer library (DantSu
 * ESCPOS-ThermalPrinter, com.dantsu.escposprinter; not served here): the ESC/POS byte sequences,
 * written to the printer's connection.
 */
public class EscPosPrinterCommands {
    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;
    /** Rows per GS v 0 band, so no single raster command gets too big for small printers. */
    static final int BAND_ROWS = 128;

    public DeviceConnection connection;

    public EscPosPrinterCommands(DeviceConnection connection) {
        this.connection = connection;
    }

    public EscPosPrinterCommands connect() throws EscPosConnectionException {
        connection.connect();
        return this;
    }

    /** ESC @ clears the printer's modes; ESC t 16 selects code page WPC1252. */
    public void reset() {
        connection.write(new byte[]{ESC, '@', ESC, 't', 16});
    }

    /** 0 left, 1 centre, 2 right; used for images and codes, text is padded with spaces. */
    public void setAlign(int alignment) {
        connection.write(new byte[]{ESC, 'a', (byte) alignment});
    }

    public void style(boolean bold, boolean underline, int size) {
        connection.write(new byte[]{ESC, 'E', (byte) (bold ? 1 : 0), ESC, '-', (byte) (underline ? 1 : 0),
                GS, '!', (byte) size});
    }

    public void newLine() {
        connection.write(new byte[]{LF});
    }

    /** ESC J feeds n dots, at most 255 a time. */
    public void feedPaper(int dots) {
        while (dots > 0) {
            int step = Math.min(dots, 255);
            connection.write(new byte[]{ESC, 'J', (byte) step});
            dots -= step;
        }
    }

    /** GS V 1: partial cut. */
    public void cutPaper() {
        connection.write(new byte[]{GS, 'V', 1});
    }

    public void send() throws EscPosConnectionException {
        connection.send();
    }

    /** Tells whether the pixel at (x, y) prints black. */
    public interface PixelSource {
        boolean isBlack(int x, int y);
    }

    /**
     * GS v 0 raster bands for a width x height picture: one bit per dot, eight dots a byte, rows
     * padded to whole bytes.
     */
    public static byte[] raster(int width, int height, PixelSource pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytesPerRow = (width + 7) / 8;
        for (int top = 0; top < height; top += BAND_ROWS) {
            int rows = Math.min(BAND_ROWS, height - top);
            out.write(GS);
            out.write('v');
            out.write('0');
            out.write(0);
            out.write(bytesPerRow & 0xFF);
            out.write((bytesPerRow >> 8) & 0xFF);
            out.write(rows & 0xFF);
            out.write((rows >> 8) & 0xFF);
            for (int y = top; y < top + rows; y++) {
                for (int b = 0; b < bytesPerRow; b++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = b * 8 + bit;
                        if (x < width && pixels.isBlack(x, y)) {
                            value |= 0x80 >> bit;
                        }
                    }
                    out.write(value);
                }
            }
        }
        return out.toByteArray();
    }
}
