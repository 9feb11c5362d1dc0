/*
 * Holds five lists of Double values named inward, nil, nongst, nonzero and zero, exposed only
 * through plain getters and setters, and @Keep keeps the class through code shrinking.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class OutwordSupply {
    /**
     * No list is created by the constructor, so each getter returns null until its setter runs;
     * setters store the caller's list itself, and its boxed Double elements may be null.
     */
    List<Double> inward;
    List<Double> nil;
    List<Double> nongst;
    List<Double> nonzero;
    List<Double> zero;

    public OutwordSupply() {
    }

    public List<Double> getInward() {
        return inward;
    }

    public List<Double> getNil() {
        return nil;
    }

    public List<Double> getNongst() {
        return nongst;
    }

    public List<Double> getNonzero() {
        return nonzero;
    }

    public List<Double> getZero() {
        return zero;
    }

    public void setInward(List<Double> inward) {
        this.inward = inward;
    }

    public void setNil(List<Double> nil) {
        this.nil = nil;
    }

    public void setNongst(List<Double> nongst) {
        this.nongst = nongst;
    }

    public void setNonzero(List<Double> nonzero) {
        this.nonzero = nonzero;
    }

    public void setZero(List<Double> zero) {
        this.zero = zero;
    }
}
