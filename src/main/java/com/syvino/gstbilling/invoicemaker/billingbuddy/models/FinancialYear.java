/*
 * Describes one financial year, with an id, a name, start and end dates as strings, and whether it
 * is active, through plain accessors.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class FinancialYear {
    public int getFinancialId() {
        return financialId;
    }

    public String getYearName() {
        return yearName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setFinancialId(int financialId) {
        this.financialId = financialId;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The parameter is named active, so the field can be assigned without this; its getter is
     * isActive().
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    int financialId;
    String yearName;
    String startDate;
    /**
     * Dates are kept as text and never parsed here, so nothing checks that the start comes before
     * the end.
     */
    String endDate;
    boolean isActive;
}
