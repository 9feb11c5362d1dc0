package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;

/**
 * Receives the tapped row's position, its company and the clicked view.
 */
public interface CompanyMenuClickListener {
    void onItemClick(int position, Company model, View view);
}
