/*
 * Carries the fields of a payment status record for Gson, with each field bound to the JSON key in
 * its SerializedName tag and the paymentInstrument key decoded into a nested PaymentInstrument. No
 * field is checked or converted here; values are read back through getters just as they were set.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PGPaymentData {

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("merchantTransactionId")
    private String merchantTransactionId;

    @SerializedName("transactionId")
    private String transactionId;

    /**
     * amount is a boxed Integer, so a missing or null amount leaves it null rather than 0, and
     * callers that unbox it must handle that case.
     */
    @SerializedName("amount")
    private Integer amount;

    @SerializedName("state")
    private String state;

    @SerializedName("responseCode")
    private String responseCode;

    /**
     * A missing paymentInstrument key leaves this null, so getPaymentInstrument needs a null check
     * before its fields are read.
     */
    @SerializedName("paymentInstrument")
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
