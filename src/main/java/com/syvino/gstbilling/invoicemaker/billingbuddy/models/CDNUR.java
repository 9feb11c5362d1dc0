/*
 * Mutable record for one credit or debit note row: note number, date, type, state, an urtype
 * string, taxable amount, GST rate, cess and note amount. Values pass straight through getters and
 * setters with no checks, and noteAmount is not computed from the taxable amount, rate or cess.
 * @Keep preserves the class and member names against shrinking.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class CDNUR {
    double cessAmount;
    double gstRate;
    double noteAmount;
    /**
     * Dates and numbers of notes are kept as strings, so no format is enforced and ordering by
     * this field is textual.
     */
    String noteDate;
    String noteNumber;
    /**
     * The type string is not validated; callers decide which values are meaningful.
     */
    String noteType;
    String state;
    double taxableAmount;
    String urtype;

    public double getCessAmount() {
        return cessAmount;
    }

    public double getGstRate() {
        return gstRate;
    }

    public double getNoteAmount() {
        return noteAmount;
    }

    public String getNoteDate() {
        return noteDate;
    }

    public String getNoteNumber() {
        return noteNumber;
    }

    public String getNoteType() {
        return noteType;
    }

    public String getState() {
        return state;
    }

    public double getTaxableAmount() {
        return taxableAmount;
    }

    public String getUrtype() {
        return urtype;
    }

    public void setCessAmount(double cessAmount) {
        this.cessAmount = cessAmount;
    }

    public void setGstRate(double gstRate) {
        this.gstRate = gstRate;
    }

    public void setNoteAmount(double noteAmount) {
        this.noteAmount = noteAmount;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }

    public void setNoteNumber(String noteNumber) {
        this.noteNumber = noteNumber;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaxableAmount(double taxableAmount) {
        this.taxableAmount = taxableAmount;
    }

    public void setUrtype(String urtype) {
        this.urtype = urtype;
    }
}
