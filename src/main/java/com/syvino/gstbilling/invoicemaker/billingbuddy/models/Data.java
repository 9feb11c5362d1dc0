/*
 * Receives one JSON object via Gson, with each field bound to a short key through @SerializedName,
 * and exposes the values through getters and setters.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Data {


    /**
     * Gson matches the key in the annotation, not the Java field name, so renaming a field is
     * harmless but changing the key string stops that value from being read.
     */
    @SerializedName("amt")
    private String amt;

    @SerializedName("edate")
    private String edate;

    @SerializedName("oid")
    private String oid;

    @SerializedName("pln")
    private String pln;

    @SerializedName("prid")
    private String prid;

    /**
     * Every field is a String, so amounts and dates arrive as raw text and callers must parse
     * them; a key missing from the JSON leaves its field null.
     */
    @SerializedName("sdate")
    private String sdate;

    public String getAmt() {
        return amt;
    }

    public String getEdate() {
        return edate;
    }

    public String getOid() {
        return oid;
    }

    public String getPln() {
        return pln;
    }

    public String getPrid() {
        return prid;
    }

    public String getSdate() {
        return sdate;
    }


    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setPln(String pln) {
        this.pln = pln;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }



}
