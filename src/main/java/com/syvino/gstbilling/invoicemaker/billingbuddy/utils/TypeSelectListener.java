package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

/**
 * Told when the printer is ready for a print type ("Bill" or "Kot").
 */
public interface TypeSelectListener {
    void onTypeSelected(String type);
}
