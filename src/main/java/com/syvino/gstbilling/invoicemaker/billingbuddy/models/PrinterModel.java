/*
 * Holds one saved printer entry: an id, name, address, port, connection type, a printer_for text
 * and a default marker, each stored and returned unchanged through getters and setters. No Gson
 * tags appear, so any reflective mapping would use the field names themselves, which @Keep
 * preserves.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class PrinterModel {
    int printer_id;
    String printer_name;
    String printer_address;
    String printer_for;
    /**
     * is_default is an int, not a boolean, so the class accepts any integer and leaves the meaning
     * of each value to callers.
     */
    int is_default;
    /**
     * printer_port is a String, so no numeric range is checked here.
     */
    String printer_port;
    String printer_connection_type;

    public PrinterModel() {
    }

    public int getIs_default() {
        return is_default;
    }

    public String getPrinter_address() {
        return printer_address;
    }

    public String getPrinter_connection_type() {
        return printer_connection_type;
    }

    public String getPrinter_for() {
        return printer_for;
    }

    public int getPrinter_id() {
        return printer_id;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public String getPrinter_port() {
        return printer_port;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public void setPrinter_address(String printer_address) {
        this.printer_address = printer_address;
    }

    public void setPrinter_connection_type(String printer_connection_type) {
        this.printer_connection_type = printer_connection_type;
    }

    public void setPrinter_for(String printer_for) {
        this.printer_for = printer_for;
    }

    public void setPrinter_id(int printer_id) {
        this.printer_id = printer_id;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public void setPrinter_port(String printer_port) {
        this.printer_port = printer_port;
    }
}
