package com.dantsu.escposprinter.exceptions;

/**
 * Stand-in for EscPosConnectionException of the ESC/POS thermal printer library (DantSu ESCPOS-
 * ThermalPrinter, com.dantsu.escposprinter.exceptions; not served here): the printer connection
 * could not be opened or written.
 */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
