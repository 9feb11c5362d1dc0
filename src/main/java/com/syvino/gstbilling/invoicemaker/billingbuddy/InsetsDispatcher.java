/*
 * Maps an integer fixed at construction to one static insets handler per screen, so many screens
 * can share this one OnApplyWindowInsetsListener class. The index sits in a final field and is
 * read on every insets dispatch. Each call hands the view and the insets unchanged to the matching
 * static method and returns whatever that method returns. Instances share no state; each one
 * carries only its index.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import android.view.View;

// Routes window insets to the activity selected by index
public final class InsetsDispatcher implements OnApplyWindowInsetsListener {
    /**
     * Selects the handler. Indexes 0 to 28 each reach one named screen, and every other value,
     * including negatives, reaches the default branch.
     */
    public final int index;

    /**
     * The index is not range-checked here. An out-of-range value only shows its effect later, when
     * insets arrive and the default branch runs.
     */
    public InsetsDispatcher(int index) {
        this.index = index;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // Each case number is tied to one screen, so reordering the cases changes where every
        // existing index goes. For example, index 9 reaches CalculatorBilling, and index 29 or -1
        // reaches SaleListActivity.
        switch (this.index) {
            case 0:
                return AddSaleOrderActivity.applyWindowInsets(view, windowInsetsCompat);
            case 1:
                return AddSaleReturnActivity.applyWindowInsets(view, windowInsetsCompat);
            case 2:
                return AddSalesEstimatesActivity.applyWindowInsets(view, windowInsetsCompat);
            case 3:
                return AddTermsConditions.onApplyWindowInsets(view, windowInsetsCompat);
            case 4:
                return AddUnitConversion.onApplyWindowInsets(view, windowInsetsCompat);
            case 5:
                return AddUnitsActivity.onApplyWindowInsets(view, windowInsetsCompat);
            case 6:
                return AddWifiPrinter.onApplyWindowInsets(view, windowInsetsCompat);
            case 7:
                return BankTransactionActivity.onApplyWindowInsets(view, windowInsetsCompat);
            case 8:
                return BusinessProfileActivity.onApplyWindowInsets(view, windowInsetsCompat);
            case 9:
                return CalculatorBilling.applyWindowInsets(view, windowInsetsCompat);
            case 10:
                return CashInHandActivity.applySystemBarInsets(view, windowInsetsCompat);
            case 11:
                return ChangeFinancialYear.applySystemBarInsets(view, windowInsetsCompat);
            case 12:
                return com.syvino.gstbilling.invoicemaker.billingbuddy.ChangeGreetingsActivity.applySystemBarInsets(view, windowInsetsCompat);
            case 13:
                return DepositeChequeActivity.applySystemPadding(view, windowInsetsCompat);
            case 14:
                return ExpenseListActivity.applyWindowInsets(view, windowInsetsCompat);
            case 15:
                return FileGallery.applyInsets(view, windowInsetsCompat);
            case 16:
                return InvoiceCopyNames.applyInsets(view, windowInsetsCompat);
            case 17:
                return MonyInOutActivity.applyWindowInsets(view, windowInsetsCompat);
            case 18:
                return POSOrderActivity.applyInsets(view, windowInsetsCompat);
            case 19:
                return PartyLedgerActivity.applyInsets(view, windowInsetsCompat);
            case 20:
                return PartyListActivity.applyWindowInsets(view, windowInsetsCompat);
            case 21:
                return PartyTransactionActivity.applyWindowInsets(view, windowInsetsCompat);
            case 22:
                return PermissionActivity.applyInsets(view, windowInsetsCompat);
            case 23:
                return ProductListActivity.applyWindowInsets(view, windowInsetsCompat);
            case 24:
                return PurchaseListActivity.applyWindowInsets(view, windowInsetsCompat);
            case 25:
                return PurchaseReturnActivity.handleWindowInsets(view, windowInsetsCompat);
            case 26:
                return ReportGsrt3BActivity.applyWindowInsets(view, windowInsetsCompat);
            case 27:
                return ReportGstrOneActivity.applyWindowInsets(view, windowInsetsCompat);
            case 28:
                return Reports.applyWindowInsets(view, windowInsetsCompat);
            // Catches every index outside 0 to 28, so a wrong number lands on SaleListActivity's
            // handler instead of failing.
            default:
                return SaleListActivity.applyInsets(view, windowInsetsCompat);
        }
    }
}
