/*
 * Click listener that stores a terms row's listener, position and model. On a tap it sends mode 0
 * to TermsViewHolder.dispatchClick and every other mode to dispatchMenuClick.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;

public final class TermsClickListener implements View.OnClickListener {
    public final int mode;
    public final TermsConditionClickListener holder;
  public final int position;
  public final TermsCondition condition;
  public TermsClickListener(final TermsConditionClickListener holder, final int position,
                              final TermsCondition condition, final int mode) {
    this.mode = mode;
    this.holder = holder;
    this.position = position;
    this.condition = condition;
  }

  @Override
  public final void onClick(final View v) {
    switch (this.mode) {
      case 0: {
          TermsCondition item = this.condition;
          TermsAdapter.TermsViewHolder.dispatchClick(this.holder, this.position, item, v);
        break;
      }
      // TermsAdapter uses mode 1 for the delete button, which lands here; both branches end in
      // onItemClick.
      default:
          TermsCondition item = this.condition;
          TermsAdapter.TermsViewHolder.dispatchMenuClick(this.holder, this.position, item, v);
        break;
    }
  }
}
