/*
 * Callback for taps in the financial year list; it gets the row position, its FinancialYear and
 * the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;

public interface YearActionListener {
    void onYearAction(int position, FinancialYear year, View view);
}
