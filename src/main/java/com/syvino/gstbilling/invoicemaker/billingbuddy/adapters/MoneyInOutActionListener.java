/*
 * Callback for taps in the money in and money out list, given the row position, its entry and the
 * tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;

public interface MoneyInOutActionListener {

    void onItemClick(int position, MoneyInOut moneyInOut, View view);
}
