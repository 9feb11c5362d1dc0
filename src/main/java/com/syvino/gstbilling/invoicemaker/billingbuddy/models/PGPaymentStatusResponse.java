package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The payment gateway's status answer: success, a code such as "PAYMENT_SUCCESS", and the payment
 * data. success is false when the key is missing.
 */
@Keep
public class PGPaymentStatusResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("code")
    private String code;

    @SerializedName("data")
    private PGPaymentData data;

    public boolean getSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public PGPaymentData getData() {
        return data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(PGPaymentData data) {
        this.data = data;
    }
}
