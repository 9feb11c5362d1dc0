/*
 * Shared click listener for many list adapters. Each view holder builds one with its listener as
 * the target, the row position, a kind number and the row item. On a tap, onClick hands those,
 * plus the tapped view, to the static dispatch method of the view holder that matches the kind.
 * Target and item are held as Object and cast only at click time, so a target or item of the wrong
 * type for its kind throws ClassCastException when the row is tapped, not when the listener is
 * built.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CalcItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportFilterClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportSearchAdapter;

public final class DispatchClickListener implements View.OnClickListener {

    /**
     * Must match the case the creating view holder expects; for example,
     * ExpenseCategoryTotalAdapter passes 9.
     */
    public final int kind;

    /**
     * The adapter's click listener; its runtime type must be the interface that the kind's case
     * casts to.
     */
    public final Object target;

    public final int position;

    /**
     * Row model, passed back to the listener unchanged.
     */
    public final Object item;

    /**
     * Argument order is target, position, kind, item. Because position and kind are both int,
     * swapping them still compiles but sends the click down the wrong case.
     */
    public DispatchClickListener(Object target, int position, int kind, Object item) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The kind selects which adapter's listener and item type this click belongs to
        switch (this.kind) {
            // Each case casts target and item to one adapter's listener and model types, then
            // calls that adapter's view holder.
            case 0:
                CalcItemAdapter.CalcItemViewHolder.dispatchItemClick((CalcItemClickListener) this.target, this.position, (CalcItem) this.item, view);
                return;
            case 1:
                PosCategoryAdapter.ProductCategoryViewHolder.onRowClicked((ProductCategoryClickListener) this.target, this.position, (ProductCategory) this.item, view);
                return;
            case 2:
                CompanyAdapter.CompanyViewHolder.dispatchClick((CompanyMenuClickListener) this.target, this.position, (Company) this.item, view);
                return;
            case 3:
                CompanyListAdapter.CompanyViewHolder.dispatchClick((CompanyClickListener) this.target, this.position, (Company) this.item, view);
                return;
            case 4:
                YearListAdapter.YearViewHolder.onYearClick((YearActionListener) this.target, this.position, (FinancialYear) this.item, view);
                return;
            case 5:
                LowStockProductAdapter.ProductViewHolder.dispatchClick((LowStockClickListener) this.target, this.position, (Product) this.item, view);
                return;
            case 6:
                PaymentModeAdapter.CashBankViewHolder.onNameClick((CashBankActionHandler) this.target, this.position, (CashBankModel) this.item, view);
                return;
            case 7:
                PrinterListAdapter.PrinterViewHolder.dispatchSelected((PrinterItemListener) this.target, this.position, (PrinterModel) this.item, view);
                return;
            case 8:
                PartyAdapter.PartyViewHolder.dispatchClick((PartySelectionListener) this.target, this.position, (Party) this.item, view);
                return;
            case 9:
                ExpenseCategoryTotalAdapter.ExpenseViewHolder.bindClickListener$lambda$0((ExpenseClickListener) this.target, this.position, (ExpenseItem) this.item, view);
                return;
            case 10:
                TransportSearchAdapter.TransportSearchViewHolder.notifyClick((TransportFilterClickListener) this.target, this.position, (TransportModel) this.item, view);
                return;
            // Covers kind 11 and every value not listed above, casting to TransportClickListener
            // and TransportModel.
            default:
                TransportListAdapter.TransportViewHolder.notifyClick((TransportClickListener) this.target, this.position, (TransportModel) this.item, view);
                return;
        }
    }
}
