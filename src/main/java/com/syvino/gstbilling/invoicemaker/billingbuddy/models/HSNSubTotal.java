/*
 * Holds one subtotal row keyed by an HSN string, pairing each of CGST, SGST and IGST with its own
 * rate and amount, alongside the taxable amount and total. Rates and amounts are set separately.
 * So setting CGSTRate to 9 with a TaxableAmount of 1000 does not make CGSTAmount 90; it keeps
 * whatever was last set, and the caller must compute and store both.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class HSNSubTotal {
    /**
     * Field names are capitalized while accessor parameters are lower-case, so tools that read
     * fields directly see the capitalized names and bean tools see the names derived from the
     * accessors.
     */
    double CGSTAmount;
    double CGSTRate;
    String HSN;
    double IGSTAmount;
    double IGSTRate;
    double SGSTAmount;
    double SGSTRate;
    double TaxableAmount;
    double Total;

    public double getCGSTAmount() {
        return this.CGSTAmount;
    }

    public double getCGSTRate() {
        return this.CGSTRate;
    }

    public String getHSN() {
        return this.HSN;
    }

    public double getIGSTAmount() {
        return this.IGSTAmount;
    }

    public double getIGSTRate() {
        return this.IGSTRate;
    }

    public double getSGSTAmount() {
        return this.SGSTAmount;
    }

    public double getSGSTRate() {
        return this.SGSTRate;
    }

    public double getTaxableAmount() {
        return this.TaxableAmount;
    }

    public double getTotal() {
        return this.Total;
    }

    public void setCGSTAmount(double cgstAmount) {
        this.CGSTAmount = cgstAmount;
    }

    public void setCGSTRate(double cgstRate) {
        this.CGSTRate = cgstRate;
    }

    public void setHSN(String hsn) {
        this.HSN = hsn;
    }

    public void setIGSTAmount(double igstAmount) {
        this.IGSTAmount = igstAmount;
    }

    public void setIGSTRate(double igstRate) {
        this.IGSTRate = igstRate;
    }

    public void setSGSTAmount(double sgstAmount) {
        this.SGSTAmount = sgstAmount;
    }

    public void setSGSTRate(double sgstRate) {
        this.SGSTRate = sgstRate;
    }

    public void setTaxableAmount(double taxableAmount) {
        this.TaxableAmount = taxableAmount;
    }

    public void setTotal(double total) {
        this.Total = total;
    }
}
