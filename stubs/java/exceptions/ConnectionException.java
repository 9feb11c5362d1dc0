package exceptions;

/**
 * Stand-in for EscPosConnectionException of the ESC/POS thermal printer library (DantSu ESCPOS-
 * ThermalPrinter, com.dantsu.escposprinter.exceptions; not served here): the printer connection
 * could not be opened or written.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
