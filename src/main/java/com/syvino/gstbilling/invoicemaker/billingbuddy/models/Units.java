/*
 * A mutable holder for one measurement unit, with a getter and setter for each field and no
 * checks, so either name may be null.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

/**
 * A measurement unit (measurements_tbl row): id, full name and short name.
 */
@Keep
public class Units {
    int unit_id;
    String unit_name;
    /**
     * Stored apart from unit_name; neither name is derived from the other.
     */
    String unit_short_name;

    public int getUnit_id() {
        return this.unit_id;
    }

    public String getUnit_name() {
        return this.unit_name;
    }

    public String getUnit_short_name() {
        return this.unit_short_name;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUnit_short_name(String unit_short_name) {
        this.unit_short_name = unit_short_name;
    }
}
