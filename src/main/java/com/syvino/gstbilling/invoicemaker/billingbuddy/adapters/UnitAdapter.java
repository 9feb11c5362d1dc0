package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

import java.util.List;

/**
 * Spinner of units, shown as "Kilogram (kg)". A placeholder unit with id 0 or -1 shows its name
 * only. The list is the caller's own, so it can be refilled in place and notified.
 */
public class UnitAdapter extends ArrayAdapter<Units> {

    private final List<Units> units;

    public UnitAdapter(Context context, List<Units> units) {
        super(context, android.R.layout.simple_spinner_item, units);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.units = units;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(label(units.get(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(label(units.get(position)));
        return view;
    }

    private static String label(Units unit) {
        if (unit.getUnit_id() == -1 || unit.getUnit_id() == 0) {
            return unit.getUnit_name();
        }
        return unit.getUnit_name() + " (" + unit.getUnit_short_name() + ")";
    }
}
