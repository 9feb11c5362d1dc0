/*
 * Click handler for a tutorial row button. Mode 0 forwards to TutorialAdapter.dispatchWatch and
 * any other mode to dispatchShare, each with the adapter, the holder and the clicked view. It
 * keeps the holder rather than a position, so the adapter finds the tutorial at click time.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

public final class TutorialClickListener
    implements View.OnClickListener {

    public final int mode;

  public TutorialClickListener(TutorialAdapter owner, TutorialAdapter.TutorialViewHolder holder, int
      mode) {

        super();
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        switch (mode) {

            case 0:

                TutorialAdapter.dispatchWatch(owner, holder, view);
                return;

            default:

                TutorialAdapter.dispatchShare(owner, holder, view);

        }

    }

    public final TutorialAdapter owner;
    public final TutorialAdapter.TutorialViewHolder holder;
    
}
