package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;

/**
 * Taps on a POS product tile: the tile itself, or its selected quantity/rate badge.
 */
public interface SalesItemSelectionListener {
    void onProductSelected(Product product);

    void onProductRateClicked(Product product);
}
