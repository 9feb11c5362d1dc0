package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.EscPosPrinterCommands;

/**
 * Stand-in for PrinterTextParserImg.bitmapToHexadecimalString of the ESC/POS thermal printer
 * library (DantSu ESCPOS-ThermalPrinter, com.dantsu.escposprinter.textparser; not served here):
 * the bitmap as the hexadecimal text of its ESC/POS raster bytes, the form an &lt;img&gt; tag of
 * the formatted receipt text carries. Dark, opaque pixels print black.
 */
public final class PrinterTextParserImg {

    private PrinterTextParserImg() {
    }

    public static String bitmapToHexadecimalString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        final Bitmap source = bitmap;
        byte[] bytes = EscPosPrinterCommands.raster(source.getWidth(), source.getHeight(), (x, y) -> {
            int pixel = source.getPixel(x, y);
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            return Color.alpha(pixel) > 127 && luminance < 128;
        });
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
