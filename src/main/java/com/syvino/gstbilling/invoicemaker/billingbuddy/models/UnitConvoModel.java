/*
 * Groups one unit, given by id, full name and short name, with the list of ConvoModel entries
 * attached to it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UnitConvoModel {
    int unit_id;
    String unit_name;
    String unit_short_name;
    /**
     * The getter returns this same list object, so changes a caller makes to it show up here. The
     * field stays null until it is set.
     */
    List<ConvoModel> conversions;

    public List<ConvoModel> getConversions() {
        return conversions;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_short_name() {
        return unit_short_name;
    }

    public void setConversions(List<ConvoModel> conversions) {
        this.conversions = conversions;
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
