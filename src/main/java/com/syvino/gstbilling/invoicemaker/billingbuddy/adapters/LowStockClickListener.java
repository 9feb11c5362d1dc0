/*
 * Callback for a tapped product row, giving its position, the Product and the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;

public interface LowStockClickListener {
    void onProductSelected(int position, Product product, View v);
}
