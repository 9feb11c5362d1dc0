/*
 * Describes one subscription plan: a name, a type, three prices and a selection flag. It is filled
 * either through the constructor or by Gson using the @SerializedName keys. The three prices are
 * independent fields, and nothing here derives the final price from the MRP and the discount, so
 * callers must keep them consistent.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import com.google.gson.annotations.SerializedName;

public class SubscriptionPlan {
    @SerializedName("plan")
    private String plan;

    @SerializedName("type")
    private String type;

    @SerializedName("mrp_price")
    private double mrpPrice;

    @SerializedName("discount_price")
    private double discountPrice;

    @SerializedName("final_price")
    private double finalPrice;

    /**
     * This flag has no logic attached, so setting it on one plan does not clear it on any other
     * instance.
     */
    @SerializedName("selected")
    private boolean selected;

    /**
     * Takes every field at once, in the order plan, type, MRP, discount, final price and selected.
     * The three doubles sit next to each other and are easy to swap by mistake.
     */
    public SubscriptionPlan(String plan, String type, double mrpPrice, double discountPrice, double finalPrice, boolean selected) {
        this.plan = plan;
        this.type = type;
        this.mrpPrice = mrpPrice;
        this.discountPrice = discountPrice;
        this.finalPrice = finalPrice;
        this.selected = selected;
    }

    public double getDiscountPrice() {
        return this.discountPrice;
    }

    public double getFinalPrice() {
        return this.finalPrice;
    }

    public double getMrpPrice() {
        return this.mrpPrice;
    }

    public String getPlan() {
        return this.plan;
    }

    public String getType() {
        return this.type;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setMrpPrice(double mrpPrice) {
        this.mrpPrice = mrpPrice;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }
}
