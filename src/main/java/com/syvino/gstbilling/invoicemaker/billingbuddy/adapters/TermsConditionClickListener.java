/*
 * Callback for a tapped terms and conditions row, given the row position, the terms item and the
 * tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;

public interface TermsConditionClickListener {

    void onItemClick(int position, TermsCondition termsCondition, View view);
}
