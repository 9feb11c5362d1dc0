/*
 * Callback for a click on a transport search row.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import android.view.View;

public interface TransportFilterClickListener {
    void onItemClick(int pos, TransportModel model, View view);
}
