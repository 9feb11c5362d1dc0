package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class PGPaymentData {

    @a4.b_2("merchantId")
    private String merchantId;

    @a4.b_2("merchantTransactionId")
    private String merchantTransactionId;

    @a4.b_2("transactionId")
    private String transactionId;

    /**
     * amount is a boxed Integer, so it is null until set, and unboxing it into an int then throws
     * NullPointerException.
     */
    @a4.b_2("amount")
    private Integer amount;

    @a4.b_2("state")
    private String state;

    @a4.b_2("responseCode")
    private String responseCode;

    /**
     * The nested instrument stays null until set, so callers must check it before reading its type
     * or utr.
     */
    @a4.b_2("paymentInstrument")
    private PaymentInstrument paymentInstrument;

    public PGPaymentData() {
    }

    public Integer getAmount() {
        return amount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public PaymentInstrument getPaymentInstrument() {
        return paymentInstrument;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getState() {
        return state;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public void setPaymentInstrument(PaymentInstrument paymentInstrument) {
        this.paymentInstrument = paymentInstrument;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
