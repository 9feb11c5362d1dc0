/*
 * Wraps a call to `StartActivity.showDriveBackupPicker` in a Runnable, so it can be passed
 * wherever a Runnable is expected.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

public class ShowDriveBackupPickerRunnable implements Runnable {
    public ShowDriveBackupPickerRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showDriveBackupPicker();
    }

    final StartActivity activity;
}
