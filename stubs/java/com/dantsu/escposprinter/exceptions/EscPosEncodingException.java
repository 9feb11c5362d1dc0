package com.dantsu.escposprinter.exceptions;

/**
 * Stand-in for EscPosEncodingException of the ESC/POS thermal printer library (DantSu ESCPOS-
 * ThermalPrinter, com.dantsu.escposprinter.exceptions; not served here): the receipt text could
 * not be turned into the printer's code page.
 */
public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
