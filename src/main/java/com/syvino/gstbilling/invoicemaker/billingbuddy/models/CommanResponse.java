/*
 * Gson-mapped wrapper for a server reply with code, msg, a Data payload and days_left.
 * @SerializedName ties each field to its JSON key, so the Java names can change without breaking
 * parsing. @Keep stops shrinking from renaming or removing the fields Gson fills.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CommanResponse {
    /**
     * The code is a String, so callers compare it as text rather than as a number.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private Data data;
    /**
     * If the key is absent from the JSON, this int stays at 0.
     */
    @SerializedName("days_left")
    private int days_left;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public int getDays_left() {
        return days_left;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setDays_left(int days_left) {
        this.days_left = days_left;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
