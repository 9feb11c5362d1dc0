/*
 * Passes every focus change on a view, along with whether it gained or lost focus, to
 * AddPartyActivity.hideKeyboard.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.view.View;

public final class AddPartyFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AddPartyActivity.hideKeyboard(view, hasFocus);
    }
}
