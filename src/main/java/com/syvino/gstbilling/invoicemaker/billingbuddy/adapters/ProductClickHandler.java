/*
 * Click listener that keeps a position, a product and a kind code, and on click hands them with
 * the clicked view to one of ProductAdapter's static dispatch methods, chosen by kind.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;

public final class ProductClickHandler implements View.OnClickListener {
    /**
     * Kinds 0 and 1 come from the detail-row buttons and 2 from the header; any value other than 0
     * or 1 takes the header route.
     */
    public final int kind;

    public final ProductActionListener listener;
    public final int position;
    public final Product product;

    public ProductClickHandler(ProductActionListener listener, int position, Product product, int kind){
        this.kind = kind;
        this.listener = listener;
        this.position = position;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  // ProductViewHolder.bindClickListeners: firstButton
                ProductAdapter.ProductViewHolder.dispatchFirstClick(listener, position, product, view);
                return;
            case 1:  // ProductViewHolder.bindClickListeners: secondButton
                ProductAdapter.ProductViewHolder.dispatchSecondClick(listener, position, product, view);
                return;
            default: // ProductHeaderViewHolder.bindClickListener: titleView
                ProductAdapter.ProductHeaderViewHolder.dispatchClick(listener, position, product, view);
                return;
        }
    }
}
