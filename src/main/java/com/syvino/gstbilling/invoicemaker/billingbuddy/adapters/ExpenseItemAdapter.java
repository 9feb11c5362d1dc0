/*
 * Adapter for a filterable list of expense items, built on ArrayAdapter, whose own filter narrows
 * rows by name prefix. The first filtering copies the full list into allItems, and each later pass
 * filters that copy. publishResults clears the adapter and adds the matches back, which changes
 * items too because ArrayAdapter holds the same list. A non-empty search puts a blank header item
 * with id -1 first, and getView and getItemViewType draw that item as a header.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;

import java.util.ArrayList;
import java.util.List;

public class ExpenseItemAdapter extends ArrayAdapter  implements Filterable {
    private Activity activity;
    private List<ExpenseItem> items;

    private ExpenseItemFilter filter;
    private ArrayList<ExpenseItem> allItems;

    public ExpenseItemAdapter(Activity activity, int textViewResourceId, ArrayList<ExpenseItem> objects) {
        super(activity, textViewResourceId, objects);
        // ArrayAdapter keeps this same list, so its clear() and add() calls in publishResults also
        // change items.
        this.items = objects;
        this.activity = activity;
    }

    @Override
    public ExpenseItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public static class ExpenseItemRowHolder {
        public TextView headerView;
        public TextView nameView, idView;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused, so allItems is shared by every filtering pass.
        if(filter == null){
            filter = new ExpenseItemFilter();
        }
        return filter;
    }

    public class ExpenseItemFilter extends Filter {

        private ExpenseItemFilter() {}

        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // Returns the item name as the text for a picked result.
            String str = ((ExpenseItem) resultValue).getItem_name();
            return str;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            // The snapshot is taken on the first pass, before any clear(); later passes all filter
            // this copy, so items added to the list afterward are not searched.
            if (allItems == null){
                allItems = new ArrayList<ExpenseItem>(items); // keeps the unfiltered list
            }

            // An empty or null query returns a copy of every item with no header row.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<ExpenseItem> list = new ArrayList<ExpenseItem>(allItems);
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                // a header row (id -1) followed by items whose name starts with the constraint
                ArrayList<ExpenseItem> newlist = new ArrayList<ExpenseItem>();
                ExpenseItem heading = new ExpenseItem();
                heading.setItem_id(-1);
                heading.setHsn_code("NONE");
                heading.setItem_name("");
                newlist.add(heading);
                for (int i = 0; i < allItems.size(); i++) {
                    // Case-insensitive prefix match: "pa" keeps "Paper" and "PAINT" but not
                    // "Spare".
                    if (allItems.get(i).getItem_name().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        newlist.add(allItems.get(i));                    }
                }
                // set the Filtered result to return
                filterResults.values = newlist;
                // The count includes the header, so any non-empty query yields at least 1.
                filterResults.count = newlist.size();
            }

            return filterResults;

        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            ArrayList<ExpenseItem> content = (ArrayList<ExpenseItem>) results.values;
            if (content == null)
                return;
            for (int i=0; i<content.size(); i++){
                ExpenseItemAdapter.this.add(content.get(i));
            }
            // Invalidated only when the count is 0, which happens only for an empty query over an
            // empty list.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    } // End of My Filter Class

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the id -1 header item, type 1 every other item.
        ExpenseItem item = items.get(position);

        if (item.getItem_id() == -1)
            return 2;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ExpenseItemRowHolder holder;
        ExpenseItem item = items.get(position);

        // A new row is inflated on every call; convertView is never reused.
        if (item.getItem_id() == -1)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(2131558510, null);
            holder = new ExpenseItemRowHolder();

            holder.headerView = (TextView) rowView.findViewById(2131361898);
            rowView.setTag(holder);
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_party_search_item, null);
            holder = new ExpenseItemRowHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.partyName);
            holder.idView = (TextView) rowView.findViewById(R.id.party_id);
            rowView.setTag(holder);
        }

        // Returning here for ids of 0 or less keeps the header row, whose holder has no nameView,
        // from being filled; an item with id 0 also shows blank.
        if (item == null || item.getItem_id() <= 0)
            return rowView;

        holder.nameView.setText(item.getItem_name());
        // The id is shown as text, so 42 becomes "42".
        holder.idView.setText(item.getItem_id() + "");

        return rowView;
    }
}
