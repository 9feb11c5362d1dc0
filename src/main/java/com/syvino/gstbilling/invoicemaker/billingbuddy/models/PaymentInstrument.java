package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class PaymentInstrument {

    @a4.b_2("type")
    private String type;

    @a4.b_2("utr")
    private String utr;

    /**
     * cardNetwork is typed Object, so any value shape is held as is. Callers must test its runtime
     * type before casting.
     */
    @a4.b_2("cardNetwork")
    private Object cardNetwork;

    @a4.b_2("accountType")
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
