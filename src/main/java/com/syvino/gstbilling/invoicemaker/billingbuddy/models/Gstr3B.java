/*
 * A mutable holder for one GSTR-3B report, with a getter and setter for each field. The period
 * arrives as four separate strings and the two supply sections as nested objects, all returned as
 * stored, with no checks.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

/**
 * GSTR-3B report for a period: the period bounds as display text, the outward supplies and the
 * inter-state supplies.
 */
@Keep
public class Gstr3B {
    /**
     * The period bounds are plain strings, so this class does no date arithmetic on them and
     * checks neither their order nor their format.
     */
    String start_year;
    String end_year;
    String start_month;
    String end_month;
    OutwordSupply outwordSupply;
    /**
     * The setter stores the list reference itself, so later changes the caller makes to that list
     * show through the getter. A null list stays null.
     */
    List<InterStateSupply> interStateSupplies;

    public String getStart_year() {
        return this.start_year;
    }

    public String getEnd_year() {
        return this.end_year;
    }

    public String getStart_month() {
        return this.start_month;
    }

    public String getEnd_month() {
        return this.end_month;
    }

    public OutwordSupply getOutwordSupply() {
        return this.outwordSupply;
    }

    public List<InterStateSupply> getInterStateSupplies() {
        return this.interStateSupplies;
    }

    public void setStart_year(String start_year) {
        this.start_year = start_year;
    }

    public void setEnd_year(String end_year) {
        this.end_year = end_year;
    }

    public void setStart_month(String start_month) {
        this.start_month = start_month;
    }

    public void setEnd_month(String end_month) {
        this.end_month = end_month;
    }

    public void setOutwordSupply(OutwordSupply outwordSupply) {
        this.outwordSupply = outwordSupply;
    }

    public void setInterStateSupplies(List<InterStateSupply> interStateSupplies) {
        this.interStateSupplies = interStateSupplies;
    }
}
