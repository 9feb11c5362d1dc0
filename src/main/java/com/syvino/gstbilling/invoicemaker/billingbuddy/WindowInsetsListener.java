/*
 * Lets one class serve as the window-insets listener for many screens and as a failure listener
 * for StartActivity tasks. The int given at construction is fixed, and each callback switches on
 * it to call a static method on the matching screen, returning that method's insets result
 * unchanged. The two switches read kind differently, so a value that picks a screen for insets
 * also picks one of two failure loggers.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.FullScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.HalfScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.importData.ImportPartyActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.importData.ImportProductActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.OrderHistory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.policy.PrivacyAndTermsActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.CustomerWiseSaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.DateWiseSaleReport;

// Shared callback that forwards window-inset and failure events to the screen selected by kind.
public final class WindowInsetsListener implements OnApplyWindowInsetsListener, OnFailureListener {
    /**
     * Chosen once by the caller; it must match the screen the listener is attached to, since
     * nothing checks it against the view.
     */
    public final int kind;

    /**
     * Stores the selector only; no screen reference is kept, because every target handler is
     * static.
     */
    public WindowInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Kinds 0, 1 and 3 through 28 each name one screen, and StartActivity has two entries, 3
        // and 4.
        switch(this.kind) {
            case 0:
                return SettingsActivity.applyWindowInsets(view, insets);
            case 1:
                return SplashActivity.applyInsets(view, insets);
            case  3:
                return StartActivity.applyInsetsPaddingCompat(view, insets);
            case  4:
                return StartActivity.applyInsetsPaddingDefault(view, insets);
            case  6:
                return ThemeSelection.applyWindowInsets(view, insets);
            case  7:
                return ThermalPrinterConfigurationActivity.applyWindowInsets(view, insets);
            case  8:
                return Tutorials.applyWindowInsets(view, insets);
            case  9:
                return ViewBankAccount.applyWindowInsets(view, insets);
            case  10:
                return ViewChequeActivity.applyWindowInsets(view, insets);
            case  11:
                return ViewCompanyActivity.applyWindowInsets(view, insets);
            case  12:
                return ViewDeliveryChallanList.onApplyWindowInsets(view, insets);
            case  13:
                return ViewEstimateList.onApplyWindowInsets(view, insets);
            case  14:
                return ViewMoneyInOut.applyInsets(view, insets);
            case  15:
                return ViewPdf.applyWindowInsets(view, insets);
            case  16:
                return ViewPurchaseOrderList.applyInsets(view, insets);
            case  17:
                return ViewPurchaseReturnList.applyWindowInsets(view, insets);
            case  18:
                return ViewSaleOrderList.applyWindowInsets(view, insets);
            case  19:
                return ViewSaleReturnList.applyWindowInsets(view, insets);
            case  20:
                return ViewUnitsActivity.applyWindowInsets(view, insets);
            case  21:
                return FullScannerActivity.applyWindowInsets(view, insets);
            case  22:
                return HalfScannerActivity.applyWindowInsets(view, insets);
            case  23:
                return ImportPartyActivity.applyInsets(view, insets);
            case  24:
                return ImportProductActivity.handleWindowInsets(view, insets);
            case  25:
                return OrderHistory.onApplyWindowInsets(view, insets);
            case  26:
                return SubscriptionActivity.applyWindowInsets(view, insets);
            case  27:
                return PrivacyAndTermsActivity.applyWindowInsets(view, insets);
            case  28:
                return CustomerWiseSaleReport.applyWindowInsets(view, insets);
            // Any kind without its own case lands here, including 2, 5, negative values and
            // anything above 28, so all of those use the DateWiseSaleReport handler.
            default:
                return DateWiseSaleReport.applyWindowInsets(view, insets);
        }
        
    }

    @Override
    public final void onFailure(Exception it) {
        // Kind 2 logs through logException; every other kind, including the values used for
        // insets, logs as a Drive error.
        switch(this.kind) {
            case 2:
                StartActivity.logException(it);
                return;
            default:
                StartActivity.logDriveError(it);
                return;
        }

    }
}
