/*
 * Handles clicks for two kinds of rows, set by which constructor is used: the listener constructor
 * routes to the expense footer's add hook, the File constructor to the local backup row's
 * dispatch.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import java.io.File;

public final class IndexedClickListener implements android.view.View.OnClickListener {
    public final int kind;
    /**
     * Holds either an ItemActionListener or a File; the casts in onClick hold only because kind is
     * fixed by the constructor that stored the target.
     */
    public final Object target;
    public final int position;

    public IndexedClickListener(ItemActionListener listener, int position) {
        this.kind = 0;
        this.target = listener;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                ExpenseBillItemAdapter.ExpenseFooterViewHolder.onAddClick((ItemActionListener) this.target, this.position, view);
                return;
            }
            default: {
                LocalBackupAdapter.LocalBackupViewHolder.dispatchClick(this.position, (File) this.target, view);
                return;
            }
        }
    }

    public IndexedClickListener(final File file, final int n) {
        this.kind = 1;
        this.position = n;
        this.target = file;
    }
}
