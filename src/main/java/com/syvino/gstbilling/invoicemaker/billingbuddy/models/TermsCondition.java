/*
 * Holds one terms text with its termId and company_id. Plain accessors store and return each value
 * as given, and terms is null on a new instance.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class TermsCondition {
    int termId;
    String terms;
    int company_id;

    public int getTermId() {
        return termId;
    }

    public String getTerms() {
        return terms;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }
}
