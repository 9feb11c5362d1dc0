package com.dantsu.escposprinter.exceptions;

/**
 * Stand-in for EscPosParserException of the ESC/POS thermal printer library (DantSu ESCPOS-
 * ThermalPrinter, com.dantsu.escposprinter.exceptions; not served here): the formatted receipt
 * text could not be read.
 */
public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
