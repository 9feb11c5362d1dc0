/*
 * Adapts Google Play services task results to StartActivity's static handlers for Drive backup and
 * restore, passing the stored activity to each handler.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.util.Pair;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.FileList;

// Shared task callback for StartActivity; kind selects which handler receives the result.
public final class StartActivityCallback implements OnSuccessListener, OnFailureListener {
    public final int kind;

    public final StartActivity activity;

    public StartActivityCallback(StartActivity receiver, int kind) {
        this.kind = kind;
        this.activity = receiver;
    }

    @Override
    public final void onFailure(Exception it) {
        // Only kind 1 routes failures to the backup error handler; every other kind, 0 included,
        // reports a restore error.
        switch(this.kind) {
            case  1:
                StartActivity.onBackupErrorFor(this.activity, it);
                return;
            default:
                StartActivity.onRestoreErrorFor(this.activity, it);
                return;
        }
        
    }

    @Override
    public final void onSuccess(Object it) {
        // Kind 0 expects the task result to be a Pair and restores from it; any other kind casts
        // the result to a Drive FileList, so a mismatched kind throws ClassCastException.
        switch(this.kind) {
            case 0:
                StartActivity.restoreFromPairFor(this.activity, (Pair) it);
                return;
            default:
                StartActivity.showDriveBackupsFor(this.activity, (FileList) it);
                return;
        }
        
    }
}
