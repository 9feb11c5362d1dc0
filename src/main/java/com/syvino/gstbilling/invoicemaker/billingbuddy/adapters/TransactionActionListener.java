package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;

/**
 * Clicks in CashBankTransactionAdapter rows; the view tells which one was clicked.
 */
public interface TransactionActionListener {
    void onTransactionAction(int position, Transaction transaction, View view);
}
