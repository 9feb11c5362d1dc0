/*
 * Groups a Party and its Company with a list of PartyLedgerItem entries and three balance totals
 * for one ledger. The totals are stored as set; nothing here sums the items or checks them against
 * the balances.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PartyLedger {
    Party party;
    Company company;
    double endingBal;
    double creditBal;
    double debitBal;
    /**
     * items stays null until setItems is called; the list passed in is kept and returned as is, so
     * changes to it show through getItems.
     */
    List<PartyLedgerItem> items;

    public PartyLedger() {
    }

    public Company getCompany() {
        return company;
    }

    public double getCreditBal() {
        return creditBal;
    }

    public double getDebitBal() {
        return debitBal;
    }

    public double getEndingBal() {
        return endingBal;
    }

    public List<PartyLedgerItem> getItems() {
        return items;
    }

    public Party getParty() {
        return party;
    }


    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCreditBal(double creditBal) {
        this.creditBal = creditBal;
    }

    public void setDebitBal(double debitBal) {
        this.debitBal = debitBal;
    }

    public void setEndingBal(double endingBal) {
        this.endingBal = endingBal;
    }

    public void setItems(List<PartyLedgerItem> items) {
        this.items = items;
    }

    public void setParty(Party party) {
        this.party = party;
    }
}
