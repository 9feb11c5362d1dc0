/*
 * Holds one supply-state row with three independent pairs of taxable value and IGST, distinguished
 * by the c, u and uin prefixes, each a plain double defaulting to 0.0. Nothing ties an IGST to its
 * taxable value or sums the pairs, so callers must set each of the six figures themselves.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class InterStateSupply {
    double cIgst;
    double cTaxableValue;
    String supply_state;
    double uIgst;
    double uTaxableValue;
    double uinIgst;
    double uinTaxableValue;

    /**
     * Accessors for the c and u pairs keep the field's lower-case first letter, as in getcIgst and
     * setuTaxableValue, so calls must use that exact casing.
     */
    public String getSupply_state() {
        return this.supply_state;
    }

    public double getUinIgst() {
        return this.uinIgst;
    }

    public double getUinTaxableValue() {
        return this.uinTaxableValue;
    }

    public double getcIgst() {
        return this.cIgst;
    }

    public double getcTaxableValue() {
        return this.cTaxableValue;
    }

    public double getuIgst() {
        return this.uIgst;
    }

    public double getuTaxableValue() {
        return this.uTaxableValue;
    }

    public void setSupply_state(String supply_state) {
        this.supply_state = supply_state;
    }

    public void setUinIgst(double uinIgst) {
        this.uinIgst = uinIgst;
    }

    public void setUinTaxableValue(double uinTaxableValue) {
        this.uinTaxableValue = uinTaxableValue;
    }

    public void setcIgst(double cIgst) {
        this.cIgst = cIgst;
    }

    public void setcTaxableValue(double cTaxableValue) {
        this.cTaxableValue = cTaxableValue;
    }

    public void setuIgst(double uIgst) {
        this.uIgst = uIgst;
    }

    public void setuTaxableValue(double uTaxableValue) {
        this.uTaxableValue = uTaxableValue;
    }
}
