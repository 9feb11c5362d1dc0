package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;

/**
 * Picker for an AutoCompleteTextView or spinner: each row shows the item's name. The filter keeps
 * every item, so a position always indexes the caller's list, and a picked item fills the field
 * with its name.
 */
public abstract class NamePickerAdapter<T> extends ArrayAdapter<T> {

    private final List<T> items;
    private final int resource;
    private int dropDownResource;

    private final Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @Override
        @SuppressWarnings("unchecked")
        public CharSequence convertResultToString(Object resultValue) {
            return nameOf((T) resultValue);
        }
    };

    protected NamePickerAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
        this.items = items;
        this.resource = resource;
        this.dropDownResource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, dropDownResource);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /** The name a row shows and a picked item leaves in the field. */
    protected abstract String nameOf(T item);

    /**
     * The row is the layout's root TextView, or its android.R.id.text1 child.
     */
    private View bindName(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView nameText = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (nameText != null) nameText.setText(nameOf(items.get(position)));
        return view;
    }
}
