package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

public class StockSummary {
    @a4.b_2("name")
    private String name;

    /**
     * qty is a double, so fractional quantities such as 2.5 are kept as given.
     */
    @a4.b_2("qty")
    private double qty;

    @a4.b_2("tpurchase")
    private double purchaseTotal;

    @a4.b_2("tsale")
    private double saleTotal;

    /**
     * profit is stored as given. Nothing here checks it against saleTotal minus purchaseTotal, so
     * the three can disagree if set separately.
     */
    @a4.b_2("tprofit")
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
