package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;

/**
 * One callback serves every clickable view in a row, and the view argument tells which one was
 * clicked.
 */
public interface TransactionActionHandler {
    /** Called when a view of a transaction row is clicked; position is the adapter position. */
    void onTransactionAction(int position, EachTransaction transaction, View view);
}
