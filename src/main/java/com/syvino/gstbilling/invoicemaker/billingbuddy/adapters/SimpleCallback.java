/*
 * Declares one callback, onComplete, with no arguments and no result, for callers to implement.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

public interface SimpleCallback {
    void onComplete();
}
