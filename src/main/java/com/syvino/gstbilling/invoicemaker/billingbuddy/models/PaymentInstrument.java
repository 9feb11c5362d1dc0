/*
 * Holds the nested paymentInstrument object of PGPaymentData, with each field tied to its JSON key
 * by SerializedName and read back through getters.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PaymentInstrument {

    @SerializedName("type")
    private String type;

    @SerializedName("utr")
    private String utr;

    /**
     * cardNetwork is typed Object, so Gson fills it with whatever JSON shape arrives: a String, a
     * Double for numbers, a Boolean, a map for an object, a list for an array, or null.
     */
    @SerializedName("cardNetwork")
    private Object cardNetwork;

    @SerializedName("accountType")
    private String accountType;

    public PaymentInstrument() {
    }

    public String getAccountType() {
        return accountType;
    }

    public Object getCardNetwork() {
        return cardNetwork;
    }

    public String getType() {
        return type;
    }

    public String getUtr() {
        return utr;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCardNetwork(Object cardNetwork) {
        this.cardNetwork = cardNetwork;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUtr(String utr) {
        this.utr = utr;
    }
}
