/*
 * Click listener that stores a row's listener, position and model. On a tap it picks a static
 * dispatcher in CashBankAdapter by mode: 0 goes to the account card path, 1 to the account
 * dispatchClick, and any other value to the header dispatchClick.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

public final class CashBankClickListener implements View.OnClickListener {
    public final int mode;
    public final CashBankItemListener holder;
  public final int position;
  public final CashBankModel model;
    public CashBankClickListener(final CashBankItemListener holder, final int position,
                                 final CashBankModel model, final int mode) {
        this.mode = mode;
    this.holder = holder;
    this.position = position;
    this.model = model;
  }

  @Override
  public final void onClick(final View v) {
    switch (this.mode) {
      case 0: {
          CashBankModel item = this.model;
          CashBankAdapter.CashBankViewHolder.dispatchMenuClick(this.holder, this.position, item, v);
        break;
      }
      case 1: {
          CashBankModel item = this.model;
          CashBankAdapter.CashBankViewHolder.dispatchClick(this.holder, this.position, item, v);
        break;
      }
      // Every mode other than 0 and 1 falls here, so the adapter's header mode 2 lands in this
      // branch.
      default:
        CashBankModel item = this.model;
          CashBankAdapter.CashBankHeaderViewHolder.dispatchClick(this.holder, this.position, item, v);
        break;
    }
  }
}
