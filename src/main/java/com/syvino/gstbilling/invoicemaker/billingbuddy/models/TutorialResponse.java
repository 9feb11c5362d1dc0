/*
 * Wraps a tutorials reply. Gson fills a status code, a message and the list of Tutorials entries
 * from the "code", "msg" and "tutorials" keys.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class TutorialResponse {

    /**
     * The code is kept as a string, so callers compare it as text, and it stays null when the key
     * is absent.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("tutorials")
    private List<Tutorials> tutorials;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Tutorials> getTutorials() {
        return tutorials;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTutorials(List<Tutorials> tutorials) {
        this.tutorials = tutorials;
    }
}
