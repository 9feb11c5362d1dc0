/*
 * Records one conversion between two units: its own id, the ids of a primary unit and a second
 * unit, and the rate relating them. The fields carry no annotations, so any mapping relies on the
 * names as written.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class UnitConvo {
    int unit_convo_id;
    int primary_unit;
    int second_unit;
    /**
     * The rate is held as a double with no range check, so zero or negative values pass through
     * the setter unchanged.
     */
    double convo_rate;

    public double getConvo_rate() {
        return convo_rate;
    }

    public int getPrimary_unit() {
        return primary_unit;
    }

    public int getSecond_unit() {
        return second_unit;
    }

    public int getUnit_convo_id() {
        return unit_convo_id;
    }

    public void setConvo_rate(double convo_rate) {
        this.convo_rate = convo_rate;
    }

    public void setPrimary_unit(int primary_unit) {
        this.primary_unit = primary_unit;
    }

    public void setSecond_unit(int second_unit) {
        this.second_unit = second_unit;
    }

    public void setUnit_convo_id(int unit_convo_id) {
        this.unit_convo_id = unit_convo_id;
    }
}
