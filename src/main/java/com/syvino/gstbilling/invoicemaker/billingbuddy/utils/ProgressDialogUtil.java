package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared, non-cancelable progress dialog. show replaces any dialog still open, so at most one
 * is ever shown.
 */
public class ProgressDialogUtil {

    private static ProgressDialog progressDialog;

    public static void show(Context context, String message) {
        dismiss();
        // A finishing activity has no window left to show the dialog in.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void dismiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already gone with its activity.
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
