/*
 * Backs an expandable list in which each group is a unit and its children are that unit's
 * conversions, read straight from the UnitConvoModel list passed in. Group and child views are
 * inflated once and then reused, but on every bind they are refilled and given fresh click
 * handlers, so a recycled row never keeps the previous row's handlers. Every button forwards to
 * the one UnitConvoClickListener with the group position, a child position, the unit, the
 * conversion and the clicked view. The listener tells the buttons apart by the view it receives.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvoModel;

import java.util.List;

/**
 * Units with their conversions beneath them. A unit row offers edit and add-conversion buttons, a
 * conversion row an edit button; clicks reach the listener with the group and child positions
 * (child -1 and a null conversion for a unit row).
 */
public class UnitConvoAdapter extends BaseExpandableListAdapter {

    public List<UnitConvoModel> units;
    public Activity activity;
    public UnitConvoClickListener listener;

    public UnitConvoAdapter(List<UnitConvoModel> units, Activity activity, UnitConvoClickListener listener) {
        this.units = units;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A unit without conversions has a null list.
        List<ConvoModel> conversions = units.get(groupPosition).getConversions();
        return conversions == null ? 0 : conversions.size();
    }

    @Override
    public UnitConvoModel getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public ConvoModel getChild(int groupPosition, int childPosition) {
        // Expects a non-null conversion list. For a null list getChildrenCount reports 0 children,
        // so the list view asks for none.
        return units.get(groupPosition).getConversions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are unit ids and child ids are conversion ids. Because hasStableIds returns
        // false, the list view does not rely on them staying the same across data changes.
        return units.get(groupPosition).getUnit_id();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getUnit_convo_id();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and its text and handlers are all set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_unit_convo_group, parent, false);
        UnitConvoModel unit = units.get(groupPosition);
        TextView nameText = view.findViewById(R.id.unitNameText);
        nameText.setText(unit.getUnit_name() + " (" + unit.getUnit_short_name() + ")");
        // Both unit buttons send child -1 and a null conversion, so the listener has to check the
        // clicked view's id to tell edit from add.
        view.findViewById(R.id.editUnitBtn).setOnClickListener(v -> listener.onConvoAction(groupPosition, -1, unit, null, v));
        view.findViewById(R.id.addUnitConvoBtn).setOnClickListener(v -> listener.onConvoAction(groupPosition, -1, unit, null, v));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_unit_convo_child, parent, false);
        UnitConvoModel unit = units.get(groupPosition);
        ConvoModel conversion = getChild(groupPosition, childPosition);
        TextView rateText = view.findViewById(R.id.convoRateText);
        // Example: "1 Kilogram (kg) = 1000.0 Gram (g)".
        rateText.setText("1 " + conversion.getPrimary_unit_name() + " = " + conversion.getConvo_rate() + " " + conversion.getSecond_unit_name());
        // The handler captures this bind's positions, unit and conversion, and it is replaced
        // whenever the row is bound again.
        view.findViewById(R.id.editUnitConvoBtn).setOnClickListener(v -> listener.onConvoAction(groupPosition, childPosition, unit, conversion, v));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
