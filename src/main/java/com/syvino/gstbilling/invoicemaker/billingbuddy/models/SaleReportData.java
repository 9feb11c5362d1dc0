/*
 * Carries four report values: a type string, a total, a balance and trancation_count. Plain
 * accessors store and return each value as given, with no checks.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class SaleReportData {
    /**
     * balance is not derived from total. A new instance starts with zeros and a null type.
     */
    double balance;
    double total;
    int trancation_count;
    String type;

    public double getBalance() {
        return balance;
    }

    public double getTotal() {
        return total;
    }

    public int getTrancation_count() {
        return trancation_count;
    }

    public String getType() {
        return type;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTrancation_count(int trancation_count) {
        this.trancation_count = trancation_count;
    }

    public void setType(String type) {
        this.type = type;
    }
}
