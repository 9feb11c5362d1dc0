/*
 * Holds one company's profile as a mutable record: name, contact details, address parts, tax
 * number, logo bytes and a default marker, each read and written through plain accessors. No
 * method checks or converts a value, so every field holds exactly what the last setter or direct
 * assignment put there. The fields are package-private, so code in the same package can also read
 * or change them without going through the setters.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class Company {
    public int getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_email() {
        return company_email;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes its bytes changes this
     * object's logo; it is null until a logo is set.
     */
    public byte[] getCompany_logo() {
        return company_logo;
    }

    public String getCompany_address() {
        return company_address;
    }

    public String getCompany_city() {
        return company_city;
    }

    public String getCompany_state() {
        return company_state;
    }

    public String getCompany_pincode() {
        return company_pincode;
    }

    public String getGst_number() {
        return gst_number;
    }

    public String getCompany_about() {
        return company_about;
    }

    public String getContact_person_name() {
        return contact_person_name;
    }

    public String getCompany_number() {
        return company_number;
    }

    /**
     * Kept as an int rather than a boolean; it reads 0 until set, and callers decide which values
     * mark the default company.
     */
    public int getIs_default() {
        return is_default;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public void setCompany_logo(byte[] company_logo) {
        this.company_logo = company_logo;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public void setCompany_city(String company_city) {
        this.company_city = company_city;
    }

    public void setCompany_state(String company_state) {
        this.company_state = company_state;
    }

    public void setCompany_pincode(String company_pincode) {
        this.company_pincode = company_pincode;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    public void setCompany_about(String company_about) {
        this.company_about = company_about;
    }

    public void setContact_person_name(String contact_person_name) {
        this.contact_person_name = contact_person_name;
    }

    public void setCompany_number(String company_number) {
        this.company_number = company_number;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    /**
     * Int fields default to 0 and String fields to null, so a freshly built Company cannot tell an
     * unset id from an id of 0.
     */
    int company_id;
    String company_name;
    String company_email;
    byte[] company_logo;
    String company_address;
    String company_city;
    String company_state;
    String company_pincode;
    String gst_number;
    String company_about;
    String contact_person_name;
    String company_number;
    int is_default;
}
