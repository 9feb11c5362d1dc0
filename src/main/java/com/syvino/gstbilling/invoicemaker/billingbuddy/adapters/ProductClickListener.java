/*
 * Callback that receives the subscription plan whose button was tapped, along with its list index
 * and view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SubscriptionPlan;

public interface ProductClickListener {
    void onProductClick(int productIndex, SubscriptionPlan subscriptionPlan, View view);
}
