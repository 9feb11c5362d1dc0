/*
 * Lists measurement units as rows showing a name and a short name, plus an add row for any entry
 * whose unit_id is -100. It follows the same pattern as the party list: getItemViewType returns 2
 * for that sentinel and 1 otherwise, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills the texts and attaches click handlers. Taps are handled by
 * UnitClickHandler instances whose flag picks edit, delete or add, and which call the static
 * onEditClicked, onDeleteClicked or onAddClicked methods here.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

import java.util.List;

public class UnitsAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed; the caller owns changes to the list and must notify the adapter.
     */
    public List<Units> units;
    public Activity activity;
    public SimpleCallback listener;

    public UnitsAdapter(Activity activity, List<Units> units, SimpleCallback listener) {
        this.activity = activity;
        this.units = units;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 1 or 2, so one of the cases below always assigns holder.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_unit_new, null);
                holder = new UnitViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_add_new, null);
                holder = new AddUnitViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // -100 is the sentinel id for the placeholder entry that becomes the add row; every other
        // id is treated as a real unit.
        if (units.get(position).getUnit_id() == -100){
            return 2;
        }else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Units unit = units.get(position);
        switch (getItemViewType(position)) {
            case 1:
                UnitViewHolder UnitViewHolder = (UnitViewHolder) holder;
                UnitViewHolder.bindClickListeners(position, unit, listener);
                // Both texts are set on every bind, since a recycled holder would otherwise keep
                // the previous unit's names.
                UnitViewHolder.nameText.setText(unit.getUnit_name());
                UnitViewHolder.shortNameText.setText(unit.getUnit_short_name());
                break;
            case 2:
                AddUnitViewHolder addUnitViewHolder = (AddUnitViewHolder) holder;
                addUnitViewHolder.bindClickListener(position, unit, listener);
                break;
        }
    }

    /**
     * Holder for a real unit row, caching its name views and its edit and delete icons.
     */
    public static class UnitViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, shortNameText, titleText;
        ImageView editIcon, deleteIcon;

        public UnitViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameText);
            shortNameText = view.findViewById(R.id.shortNameText);
            editIcon = view.findViewById(R.id.unitEditIcon);
            deleteIcon = view.findViewById(R.id.unitDeleteIcon);
        }

        public void bindClickListeners(int position, Units unit, SimpleCallback listener) {
            // Each bind creates new handlers that capture this position and unit; flag 0 means
            // edit and 1 means delete, matching UnitClickHandler's switch.
            editIcon.setOnClickListener(new UnitClickHandler(position, unit, 0));
            deleteIcon.setOnClickListener(new UnitClickHandler(position, unit, 1));
        }

        public static void onEditClicked(int position, Units unit, View view) {
            dispatchEdit(null, position, unit, view);
        }

        public static void onDeleteClicked(int position, Units unit, View view) {
            dispatchDelete(null, position, unit, view);
        }

        private static void dispatchEdit(SimpleCallback listener, int position, Units unit, View view) {
           listener.onComplete();
        }

        private static void dispatchDelete(SimpleCallback listener, int position, Units unit, View view) {
            listener.onComplete();
        }
    }

    public static class AddUnitViewHolder extends RecyclerView.ViewHolder {
        TextView addText;

        public AddUnitViewHolder(View view) {
            super(view);
            addText = view.findViewById(R.id.addText);
        }

        public void bindClickListener(int position, Units unit, SimpleCallback listener) {
            // Flag 2 falls to the default branch of UnitClickHandler's switch, which calls
            // onAddClicked.
            addText.setOnClickListener(new UnitClickHandler(position, unit, 2));
        }
        public static void onAddClicked(int position, Units unit, View view) {
            dispatchAdd(null, position, unit, view);
        }
        private static void dispatchAdd(SimpleCallback listener, int position, Units unit, View view) {
            listener.onComplete();
        }
    }
}
