/*
 * Groups GstInvoiceDetail lists with running tax totals for one report view: the AllInvoice,
 * AllReturnInvoice, GstInvoice and GstReturnInvoice lists, alongside taxable, CGST, SGST, IGST,
 * cess and overall totals. The totals are stored values rather than sums of the lists. For
 * example, adding a row with cgst_amount 9.0 to GstInvoice leaves getCgstTotal() unchanged until
 * setCgstTotal is called with the new sum.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GstrOneReportModel {
    /**
     * Lists are held by reference and start null. The four lists are independent, so the same
     * GstInvoiceDetail may sit in both AllInvoice and GstInvoice at once, and a change to it shows
     * in both.
     */
    List<GstInvoiceDetail> AllInvoice;
    List<GstInvoiceDetail> AllReturnInvoice;
    /**
     * Totals are plain doubles defaulting to 0.0, and TotalValue is not checked against
     * TaxableTotal plus the tax totals.
     */
    double CessTotal;
    double CgstTotal;
    List<GstInvoiceDetail> GstInvoice;
    List<GstInvoiceDetail> GstReturnInvoice;
    double IgstTotal;
    double SgstTotal;
    double TaxableTotal;
    double TotalValue;

    public List<GstInvoiceDetail> getAllInvoice() {
        return this.AllInvoice;
    }

    public List<GstInvoiceDetail> getAllReturnInvoice() {
        return this.AllReturnInvoice;
    }

    public double getCessTotal() {
        return this.CessTotal;
    }

    public double getCgstTotal() {
        return this.CgstTotal;
    }

    public List<GstInvoiceDetail> getGstInvoice() {
        return this.GstInvoice;
    }

    public List<GstInvoiceDetail> getGstReturnInvoice() {
        return this.GstReturnInvoice;
    }

    public double getIgstTotal() {
        return this.IgstTotal;
    }

    public double getSgstTotal() {
        return this.SgstTotal;
    }

    public double getTaxableTotal() {
        return this.TaxableTotal;
    }

    public double getTotalValue() {
        return this.TotalValue;
    }

    public void setAllInvoice(List<GstInvoiceDetail> allInvoice) {
        this.AllInvoice = allInvoice;
    }

    public void setAllReturnInvoice(List<GstInvoiceDetail> allReturnInvoice) {
        this.AllReturnInvoice = allReturnInvoice;
    }

    public void setCessTotal(double cessTotal) {
        this.CessTotal = cessTotal;
    }

    public void setCgstTotal(double cgstTotal) {
        this.CgstTotal = cgstTotal;
    }

    public void setGstInvoice(List<GstInvoiceDetail> gstInvoice) {
        this.GstInvoice = gstInvoice;
    }

    public void setGstReturnInvoice(List<GstInvoiceDetail> gstReturnInvoice) {
        this.GstReturnInvoice = gstReturnInvoice;
    }

    public void setIgstTotal(double igstTotal) {
        this.IgstTotal = igstTotal;
    }

    public void setSgstTotal(double sgstTotal) {
        this.SgstTotal = sgstTotal;
    }

    public void setTaxableTotal(double taxableTotal) {
        this.TaxableTotal = taxableTotal;
    }

    public void setTotalValue(double totalValue) {
        this.TotalValue = totalValue;
    }
}
