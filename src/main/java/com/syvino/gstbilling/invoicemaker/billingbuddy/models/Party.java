/*
 * Holds one party record with a company id and name, billing and delivery details, balances and a
 * set of validation results. Most fields have no SerializedName tag, so under Gson's default
 * naming their snake_case names are also their JSON keys, while the error fields map from tagged
 * keys; @Keep preserves those names through code shrinking. State is only read and written through
 * getters and setters, with toString giving the display text.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Party {

    /**
     * company_id and company_name are stored inside each party record, so the company is known
     * from the party alone without a separate object.
     */
    int company_id;
    String company_name;
    int party_id;
    String party_type;
    String party_name;
    String party_phone;
    String party_address;
    String party_gst_type;
    String party_gst_number;
    /**
     * Distance, pincode and station are kept as String, so any text, including empty text, passes
     * through unchanged and nothing here parses them as numbers.
     */
    String party_distance;
    String party_pincode;
    String party_station;
    String party_state;
    /**
     * The opening, debit and credit balances are primitive doubles, so an absent value reads as
     * 0.0 and cannot be told apart from a real zero; none of them is derived from the others here.
     */
    double party_opening_bal;
    double debit_bal;
    double credit_bal;
    /**
     * party_open_bal_type and party_payment_term are free strings with no allowed set enforced by
     * this class.
     */
    String party_open_bal_type;
    String party_payment_term;
    String party_delivery_address;
    String party_delivery_pincode;
    String party_delivery_state;
    /**
     * has_delivery_address and same_as_billing are ints rather than booleans, so any integer can
     * be stored and callers decide which values count as set.
     */
    int has_delivery_address;
    int same_as_billing;
    /**
     * active has no SerializedName tag, unlike the error fields that follow.
     */
    private boolean active;
    /**
     * The error fields are independent: setting nameError, gstError or gstTypeError does not
     * change hasError, so code that records an error must set the flag itself.
     */
    @SerializedName("has_error")
    private boolean hasError;
    @SerializedName("name_error")
    private String nameError;
    @SerializedName("gst_error")
    private String gstError;
    @SerializedName("gst_type_error")
    private String gstTypeError;

    /**
     * The empty constructor leaves strings null and numbers zero, and gives Gson a way to create
     * the object before filling its fields.
     */
    public Party() {
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public double getCredit_bal() {
        return credit_bal;
    }

    public double getDebit_bal() {
        return debit_bal;
    }

    public String getGstError() {
        return gstError;
    }

    public String getGstTypeError() {
        return gstTypeError;
    }

    public int getHas_delivery_address() {
        return has_delivery_address;
    }

    public String getNameError() {
        return nameError;
    }

    public String getParty_address() {
        return party_address;
    }

    public String getParty_delivery_address() {
        return party_delivery_address;
    }

    public String getParty_delivery_pincode() {
        return party_delivery_pincode;
    }

    public String getParty_delivery_state() {
        return party_delivery_state;
    }

    public String getParty_distance() {
        return party_distance;
    }

    public String getParty_gst_number() {
        return party_gst_number;
    }

    public String getParty_gst_type() {
        return party_gst_type;
    }

    public int getParty_id() {
        return party_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public String getParty_open_bal_type() {
        return party_open_bal_type;
    }

    public double getParty_opening_bal() {
        return party_opening_bal;
    }

    public String getParty_payment_term() {
        return party_payment_term;
    }

    public String getParty_phone() {
        return party_phone;
    }

    public String getParty_pincode() {
        return party_pincode;
    }

    public String getParty_state() {
        return party_state;
    }

    public String getParty_station() {
        return party_station;
    }

    public String getParty_type() {
        return party_type;
    }

    public int getSame_as_billing() {
        return same_as_billing;
    }

    /**
     * active is a primitive boolean, so a party whose data never sets it reads as inactive.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCredit_bal(double credit_bal) {
        this.credit_bal = credit_bal;
    }

    public void setDebit_bal(double debit_bal) {
        this.debit_bal = debit_bal;
    }

    public void setGstError(String gstError) {
        this.gstError = gstError;
    }

    public void setGstTypeError(String gstTypeError) {
        this.gstTypeError = gstTypeError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public void setHas_delivery_address(int has_delivery_address) {
        this.has_delivery_address = has_delivery_address;
    }

    public void setNameError(String nameError) {
        this.nameError = nameError;
    }

    public void setParty_address(String party_address) {
        this.party_address = party_address;
    }

    public void setParty_delivery_address(String party_delivery_address) {
        this.party_delivery_address = party_delivery_address;
    }

    public void setParty_delivery_pincode(String party_delivery_pincode) {
        this.party_delivery_pincode = party_delivery_pincode;
    }

    public void setParty_delivery_state(String party_delivery_state) {
        this.party_delivery_state = party_delivery_state;
    }

    public void setParty_distance(String party_distance) {
        this.party_distance = party_distance;
    }

    public void setParty_gst_number(String party_gst_number) {
        this.party_gst_number = party_gst_number;
    }

    public void setParty_gst_type(String party_gst_type) {
        this.party_gst_type = party_gst_type;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setParty_open_bal_type(String party_open_bal_type) {
        this.party_open_bal_type = party_open_bal_type;
    }

    public void setParty_opening_bal(double party_opening_bal) {
        this.party_opening_bal = party_opening_bal;
    }

    public void setParty_payment_term(String party_payment_term) {
        this.party_payment_term = party_payment_term;
    }

    public void setParty_phone(String party_phone) {
        this.party_phone = party_phone;
    }

    public void setParty_pincode(String party_pincode) {
        this.party_pincode = party_pincode;
    }

    public void setParty_state(String party_state) {
        this.party_state = party_state;
    }

    public void setParty_station(String party_station) {
        this.party_station = party_station;
    }

    public void setParty_type(String party_type) {
        this.party_type = party_type;
    }

    public void setSame_as_billing(int same_as_billing) {
        this.same_as_billing = same_as_billing;
    }

    /**
     * Shows the name, then the phone in parentheses when the phone is non-null and non-empty: name
     * Shop A with phone 98765 gives Shop A (98765), and an empty phone gives just Shop A. A null
     * name is concatenated as the text null.
     */
    @Override
    public String toString() {
        return (party_name + (party_phone != null && party_phone.length() > 0 ? " (" + party_phone + ")" : ""));
    }
}
