/*
 * Carries one unit convo record: an id, two units each given as both an int id and a display name,
 * and a double convo rate between them. Getters and setters only store and return values; nothing
 * here links a unit id to its name or computes with the rate.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class ConvoModel {
    public int getUnit_convo_id() {
        return unit_convo_id;
    }

    public int getPrimary_unit() {
        return primary_unit;
    }

    public String getPrimary_unit_name() {
        return primary_unit_name;
    }

    /**
     * A double, so the rate can be fractional; it reads 0.0 until set, and nothing here rejects
     * zero or negative values.
     */
    public double getConvo_rate() {
        return convo_rate;
    }

    public int getSecond_unit() {
        return second_unit;
    }

    public String getSecond_unit_name() {
        return second_unit_name;
    }

    public void setUnit_convo_id(int unit_convo_id) {
        this.unit_convo_id = unit_convo_id;
    }

    public void setPrimary_unit(int primary_unit) {
        this.primary_unit = primary_unit;
    }

    public void setPrimary_unit_name(String primary_unit_name) {
        this.primary_unit_name = primary_unit_name;
    }

    public void setConvo_rate(double convo_rate) {
        this.convo_rate = convo_rate;
    }

    public void setSecond_unit(int second_unit) {
        this.second_unit = second_unit;
    }

    public void setSecond_unit_name(String second_unit_name) {
        this.second_unit_name = second_unit_name;
    }

    int unit_convo_id;
    int primary_unit;
    String primary_unit_name;
    double convo_rate;
    int second_unit;
    String second_unit_name;
}
