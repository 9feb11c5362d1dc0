/*
 * Callback for category list clicks; it receives the row position, its category and the clicked
 * view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

public interface ProductCategoryActionListener {
    public void onCategoryClick(int position, ProductCategory category, View view);
}
