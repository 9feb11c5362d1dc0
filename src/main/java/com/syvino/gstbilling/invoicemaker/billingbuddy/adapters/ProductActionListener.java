/*
 * Callback for product list clicks; it receives the row position, its product and the clicked
 * view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;

public interface ProductActionListener {
    public void onProductClick(int position, Product product, View view);
}
