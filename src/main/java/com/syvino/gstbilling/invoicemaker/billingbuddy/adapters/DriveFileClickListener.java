/*
 * Routes a tap on a Drive backup row to one of two static dispatchers on
 * DriveBackupAdapter.DriveBackupViewHolder, handing over the listener, position and file that were
 * captured when this listener was built.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.google.api.services.drive.model.File;

public final class DriveFileClickListener implements View.OnClickListener {
    public final int actionType;
    public final int position;
    public final DriveBackupClickListener listener;
    public final File file;

    /**
     * The arguments arrive as listener, position, file and action code, so the trailing int is the
     * action code and the first int is the position.
     */
    public DriveFileClickListener(DriveBackupClickListener driveBackupClickListener, int i, File file, int i2) {
        this.actionType = i2;
        this.listener = driveBackupClickListener;
        this.position = i;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 dispatches a plain click, and any other value dispatches a menu click.
        switch (this.actionType) {
            case 0:
                DriveBackupAdapter.DriveBackupViewHolder.dispatchClick(this.listener, this.position, this.file, view);
                return;
            default:
                DriveBackupAdapter.DriveBackupViewHolder.dispatchMenuClick(this.listener, this.position, this.file, view);
                return;
        }
    }
}
