package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.Context;

import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

/**
 * View and sort choices, the invoice copy flags and the trial checks of the settings screen: the
 * same preferences file as PrintStatusCallback, under the name these screens use.
 */
public class PrefManager extends PrintStatusCallback {

    public PrefManager(Context context) {
        super(context);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    /**
     * The trial licence: set only when the backend has answered the trial request. A fresh install
     * reads false.
     */
    public boolean isLicenseValid() {
        return hasStartedTrial();
    }

    /**
     * True while the backend's last answer for this device said the trial has days left.
     */
    public boolean isDeviceRegistered() {
        return isTrialRunning();
    }
}
