/*
 * No-argument callback that LocalBackupAdapter runs when a backup row's menu button is tapped.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

public interface ActionCallback {
    void onAction();
}
