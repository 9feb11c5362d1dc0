package exceptions;

/**
 * Stand-in for EscPosParserException of the ESC/POS thermal printer library (DantSu ESCPOS-
 * ThermalPrinter, com.dantsu.escposprinter.exceptions; not served here): the formatted receipt
 * text could not be read.
 */
public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }
}
