/*
 * Click listener that holds a MoneyInOut entry with its position and action listener. On a tap it
 * picks a static dispatcher by mode: 0 share, 1 delete, 2 edit and 3 open on
 * MoneyInOutAdapter.MoneyInOutViewHolder. Any other mode goes to the summary holder's total-click
 * dispatcher.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;

public final class MoneyInOutClickListener implements View.OnClickListener {
    public final int mode;
    public final MoneyInOutActionListener holder;
  public final int position;
  public final MoneyInOut model;
  public MoneyInOutClickListener(final MoneyInOutActionListener holder, final int position,
                                 final MoneyInOut model, final int mode) {
    this.mode = mode;
    this.holder = holder;
    this.position = position;
    this.model = model;
  }

  @Override
  public final void onClick(final View v) {
    // The mode is fixed when the listener is built, so one instance serves one button. A new mode
    // number needs its own case here, or it falls through to the summary path.
    switch (this.mode) {
      case 0: {
          MoneyInOut item = this.model;
          MoneyInOutAdapter.MoneyInOutViewHolder.dispatchShare(this.holder, this.position, item, v);
        break;
      }
      case 1: {
          MoneyInOut item = this.model;
          MoneyInOutAdapter.MoneyInOutViewHolder.dispatchDelete(this.holder, this.position, item, v);
        break;
      }
      case 2: {
          MoneyInOut item = this.model;
          MoneyInOutAdapter.MoneyInOutViewHolder.dispatchEdit(this.holder, this.position, item, v);
        break;
      }
      case 3: {
          MoneyInOut item = this.model;
          MoneyInOutAdapter.MoneyInOutViewHolder.dispatchOpen(this.holder, this.position, item, v);
        break;
      }
      default:
          MoneyInOut item = this.model;
          MoneyInOutAdapter.SummaryViewHolder.dispatchTotalClick(this.holder, this.position, item, v);
        break;
    }
  }
}
