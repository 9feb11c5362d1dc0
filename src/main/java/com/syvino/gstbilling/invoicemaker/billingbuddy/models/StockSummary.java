/*
 * Holds one stock summary row from JSON: a name, a quantity, and purchase, sale and profit totals.
 * Gson binds each field to a short key through @SerializedName. Accessors only pass values
 * through, and profit is stored as given rather than computed from the sale and purchase totals.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import com.google.gson.annotations.SerializedName;

public class StockSummary {
    @SerializedName("name")
    private String name;

    @SerializedName("qty")
    private double qty;

    /**
     * Gson reads this field from the "tpurchase" key, so renaming the Java field does not change
     * which JSON key it maps to.
     */
    @SerializedName("tpurchase")
    private double purchaseTotal;

    @SerializedName("tsale")
    private double saleTotal;

    @SerializedName("tprofit")
    private double profit;

    public String getName() {
        return name;
    }

    public double getQty() {
        return qty;
    }

    public double getProfit() {
        return profit;
    }

    public double getPurchaseTotal() {
        return purchaseTotal;
    }

    public double getSaleTotal() {
        return saleTotal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setPurchaseTotal(double purchaseTotal) {
        this.purchaseTotal = purchaseTotal;
    }

    public void setSaleTotal(double saleTotal) {
        this.saleTotal = saleTotal;
    }
}
