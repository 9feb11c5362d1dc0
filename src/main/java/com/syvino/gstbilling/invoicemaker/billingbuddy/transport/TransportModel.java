/*
 * Plain data holder for one transport record: name, address, mobile, GSTIN and numeric id, with a
 * getter and a setter for each field. @Keep stops code shrinking from removing or renaming the
 * class and its members.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import androidx.annotation.Keep;

@Keep
public class TransportModel {
    String transport_name;
    String transport_address;
    String transport_mobile;
    String transport_gst;
    /**
     * Defaults to 0 until it is set; AddEditTransport sets it only before an update.
     */
    int transport_id;

    public String getTransport_address() {
        return transport_address;
    }

    public String getTransport_gst() {
        return transport_gst;
    }

    public int getTransport_id() {
        return transport_id;
    }

    public String getTransport_mobile() {
        return transport_mobile;
    }

    public String getTransport_name() {
        return transport_name;
    }

    public void setTransport_address(String transport_address) {
        this.transport_address = transport_address;
    }

    public void setTransport_gst(String transport_gst) {
        this.transport_gst = transport_gst;
    }

    public void setTransport_id(int transport_id) {
        this.transport_id = transport_id;
    }

    public void setTransport_mobile(String transport_mobile) {
        this.transport_mobile = transport_mobile;
    }

    public void setTransport_name(String transport_name) {
        this.transport_name = transport_name;
    }
}
