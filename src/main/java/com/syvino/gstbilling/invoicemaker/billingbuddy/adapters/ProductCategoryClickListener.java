/*
 * Callback that receives a tapped category's list position, the ProductCategory and the tapped
 * view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

public interface ProductCategoryClickListener {
    void onCategoryAction(int position, ProductCategory category, View view);
}
