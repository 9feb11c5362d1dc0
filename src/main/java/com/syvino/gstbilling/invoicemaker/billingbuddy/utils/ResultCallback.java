/*
 * A callback with one hook for an operation's success and one for its failure.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
