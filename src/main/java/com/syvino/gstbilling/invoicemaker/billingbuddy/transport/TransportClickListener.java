/*
 * Callback for a click on a transport list row.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import android.view.View;

public interface TransportClickListener {
    void onItemClick(int pos, TransportModel transportModel, View view);
}
