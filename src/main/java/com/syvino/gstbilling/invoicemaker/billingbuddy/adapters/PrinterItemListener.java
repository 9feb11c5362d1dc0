/*
 * Callback for choosing a printer, giving the row position, its PrinterModel and the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;

public interface PrinterItemListener {
    void onPrinterSelected(int position, PrinterModel printerModel, View view);
}
