/*
 * Builds and shows printer-setup dialogs that are not cancellable and offer the user a way into
 * the thermal printer configuration screen. Both methods run the same steps and differ only in the
 * layout they inflate: create a themed Dialog, find the close icon, cancel button and update
 * button, optionally hide the update button, show the dialog, then attach the click handlers.
 * Close and cancel only dismiss the dialog. Update starts ThermalPrinterConfigurationActivity and
 * then dismisses. No state is kept between calls; each call creates its own dialog bound to the
 * given context.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.ThermalPrinterConfigurationActivity;

public class AlertDialogHelper {

    /**
     * Shows the dialog_printer_configuration layout. Passing isConfiguration as true leaves the
     * user only the close and cancel actions.
     */
    public void showPrinterSetupPrompt(Context context, boolean isConfiguration) {
        Dialog alertDialog = new Dialog(context, R.style.Dialog_Theme);
        alertDialog.setContentView(R.layout.dialog_printer_configuration);
        // With cancelable off, Back and taps outside do not close the dialog, so one of the wired
        // views must be used.
        alertDialog.setCancelable(false);
        ImageView imgCancel = alertDialog.findViewById(R.id.imgCancel);
        Button btnCancel = alertDialog.findViewById(R.id.btnCancel);
        Button btnUpdate = alertDialog.findViewById(R.id.btnUpdate);

        // GONE also frees the button's space in the layout, not just its visibility.
        if (isConfiguration) {
            btnUpdate.setVisibility(View.GONE);
        }

        alertDialog.show();

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check limits dismiss to a dialog that is still on screen.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own context is used to launch the screen, so it must be one that
                // can start activities.
                Intent i = new Intent(context, ThermalPrinterConfigurationActivity.class);
                // setFlags replaces any other flags. CLEAR_TOP means that if the configuration
                // activity is already in the task, the activities above it are finished and that
                // instance is brought forward rather than stacked again.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                // The activity is started before the dismiss, so the dialog closes even though the
                // launch has already been requested.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same flow as showPrinterSetupPrompt but inflates dialog_printer_alert; the layout must hold
     * views with ids imgCancel, btnCancel and btnUpdate, or the listener setup fails on a null
     * view.
     */
    public void showPrinterSetupAlert(Context context, boolean isConfiguration) {
        Dialog alertDialog = new Dialog(context, R.style.Dialog_Theme);
        alertDialog.setContentView(R.layout.dialog_printer_alert);
        alertDialog.setCancelable(false);

        ImageView imgCancel = alertDialog.findViewById(R.id.imgCancel);
        Button btnCancel = alertDialog.findViewById(R.id.btnCancel);
        Button btnUpdate = alertDialog.findViewById(R.id.btnUpdate);

        if (isConfiguration) {
            btnUpdate.setVisibility(View.GONE);
        }

        alertDialog.show();

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ThermalPrinterConfigurationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }
}
