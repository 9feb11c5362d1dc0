package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.google.api.services.drive.model.File;

/**
 * Called for both row buttons; the view argument tells which one was tapped.
 */
public interface DriveBackupClickListener {
    void onDriveItemSelected(int position, File driveFile, View v);
}
