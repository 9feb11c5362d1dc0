/*
 * Callback that receives a tapped company, its list index and the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;

public interface CompanyClickListener {
    void onCompanyClick(int companyIndex, Company company, View view);
}
