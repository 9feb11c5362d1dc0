/*
 * Click listener for unit rows that routes a tap by a flag fixed at construction. It calls one of
 * the static handlers on UnitsAdapter's holders and passes the bound position, the Units item and
 * the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

// flag 0: edit icon, 1: delete icon, other: add row
public final class UnitClickHandler implements View.OnClickListener {
    public final int flag;
    public final int position;
    public final Units units;

    public UnitClickHandler(int position, Units units, int flag) {
        this.flag = flag;
        this.position = position;
        this.units = units;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // UnitsAdapter builds handlers with flags 0, 1 and 2; flag 2 reaches the default branch,
        // the add-row handler.
        switch (flag) {
            case 0 -> UnitsAdapter.UnitViewHolder.onEditClicked(position, units, v);
            case 1 -> UnitsAdapter.UnitViewHolder.onDeleteClicked(position, units, v);
            default -> UnitsAdapter.AddUnitViewHolder.onAddClicked(position, units, v);
        }
    }
}
