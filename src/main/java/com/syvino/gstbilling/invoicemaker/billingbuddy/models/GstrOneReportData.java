/*
 * Bundles the lists behind one report: B2CL, B2CS and CDNUR lists, two GstProduct lists kept apart
 * for sale and sale-return items, and the GstInvoiceDetail rows. Each getter returns the stored
 * list itself rather than a copy, so adding to a returned list changes this object. Every list is
 * null until its setter runs.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GstrOneReportData {
    List<B2CL> b2CLList;
    List<B2CS> b2CSList;
    List<CDNUR> cdnurs;
    /**
     * Both product lists use the GstProduct type, so the only thing separating sale lines from
     * return lines is which field an item is placed in.
     */
    List<GstProduct> gstSaleItem;
    List<GstProduct> gstSaleReturnItem;
    List<GstInvoiceDetail> invoiceDetails;

    public List<B2CL> getB2CLList() {
        return this.b2CLList;
    }

    public List<B2CS> getB2CSList() {
        return this.b2CSList;
    }

    public List<CDNUR> getCdnurs() {
        return this.cdnurs;
    }

    public List<GstProduct> getGstSaleItem() {
        return this.gstSaleItem;
    }

    public List<GstProduct> getGstSaleReturnItem() {
        return this.gstSaleReturnItem;
    }

    public List<GstInvoiceDetail> getInvoiceDetails() {
        return this.invoiceDetails;
    }

    public void setB2CLList(List<B2CL> b2CLList) {
        this.b2CLList = b2CLList;
    }

    public void setB2CSList(List<B2CS> b2CSList) {
        this.b2CSList = b2CSList;
    }

    public void setCdnurs(List<CDNUR> cdnurs) {
        this.cdnurs = cdnurs;
    }

    public void setGstSaleItem(List<GstProduct> gstSaleItem) {
        this.gstSaleItem = gstSaleItem;
    }

    public void setGstSaleReturnItem(List<GstProduct> gstSaleReturnItem) {
        this.gstSaleReturnItem = gstSaleReturnItem;
    }

    public void setInvoiceDetails(List<GstInvoiceDetail> invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
    }
}
