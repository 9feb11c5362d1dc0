/*
 * Holds the row position, category and action listener captured when a category row is bound. On a
 * click it forwards all three, plus the clicked view, to one of the edit adapter's static dispatch
 * methods.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

// Shared click handler for category rows; kind selects which view holder action runs.
public final class CategoryClickListener implements View.OnClickListener {
    public final int kind;

    public final ProductCategoryActionListener actionListener;
    /**
     * Position as captured at bind time; it is not looked up again when the click happens.
     */
    public final int position;
    public final ProductCategory category;

    public CategoryClickListener(ProductCategoryActionListener actionListener, int position, ProductCategory category, int kind) {
        this.kind = kind;
        this.actionListener = actionListener;
        this.position = position;
        this.category = category;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 go to the two category row dispatchers; every other kind goes to the
        // header row dispatcher.
        switch(this.kind) {
            case 0:
                ProductCategoryEditAdapter.CategoryViewHolder.dispatchFirstClick(this.actionListener, this.position, this.category, view);
                return;
            case 1:
                ProductCategoryEditAdapter.CategoryViewHolder.dispatchSecondClick(this.actionListener, this.position, this.category, view);
                return;
            default:
                ProductCategoryEditAdapter.CategoryHeaderViewHolder.dispatchClick(this.actionListener, this.position, this.category, view);
                return;
        }

    }
}
