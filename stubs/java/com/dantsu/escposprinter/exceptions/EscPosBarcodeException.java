package com.dantsu.escposprinter.exceptions;

/**
 * Stand-in for EscPosBarcodeException of the ESC/POS thermal printer library (DantSu ESCPOS-
 * ThermalPrinter, com.dantsu.escposprinter.exceptions; not served here): a barcode in the receipt
 * text could not be made.
 */
public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
