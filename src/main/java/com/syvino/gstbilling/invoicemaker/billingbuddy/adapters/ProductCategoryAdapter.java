/*
 * Supplies product categories to a list view and filters them by name prefix. The list passed in
 * is shared with ArrayAdapter, so clear and add in publishResults change the same list that
 * getItem, getCount and getView read. To keep the full set, the first filter run copies it into
 * filteredCategories, and every later run filters that copy rather than the shown list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryAdapter extends ArrayAdapter implements Filterable {
    private Activity activity;
    private List<ProductCategory> categories;
    private CategoryFilter categoryFilter;
    private ArrayList<ProductCategory> filteredCategories;

    /**
     * Static accessors let the inner filter read and replace the private fields through an
     * explicit adapter reference.
     */
    public static ArrayList<ProductCategory> getFilteredCategories(ProductCategoryAdapter adapter) {
        return adapter.filteredCategories;
    }

    public static ArrayList<ProductCategory> setFilteredCategories(ProductCategoryAdapter adapter, ArrayList<ProductCategory> list) {
        adapter.filteredCategories = list;
        return list;
    }

    public static List<ProductCategory> getAllCategories(ProductCategoryAdapter adapter) {
        return adapter.categories;
    }

    public static class CategoryViewHolder {
        public TextView badgeText;
        public TextView idText;
        public TextView nameText;
    }

    public ProductCategoryAdapter(Activity activity, int textViewResourceId, ArrayList<ProductCategory> objects) {
        super(activity, textViewResourceId, objects);
        this.categories = objects;
        this.activity = activity;
    }

    public ProductCategory getItem(int position) {
        return this.categories.get(position);
    }

    public int getCount() {
        return this.categories != null ? this.categories.size() : 0;
    }

    public Filter getFilter() {
        // Created lazily once and reused, so every caller shares the same filter.
        if (this.categoryFilter == null) {
            this.categoryFilter = new CategoryFilter((FilterArgsMarker) null);
        }
        return this.categoryFilter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = new CategoryViewHolder();
        // Each call inflates a fresh row and replaces convertView, so the holder set as the tag is
        // new every time.
        convertView = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(2131558682, (ViewGroup) null);
        holder.nameText = (TextView) convertView.findViewById(2131362760);
        holder.idText = (TextView) convertView.findViewById(2131362547);
        convertView.setTag(holder);
        ProductCategory group = this.categories.get(position);
        if (group != null) {
            holder.nameText.setText(group.getCategory_name());
            // Concatenating with an empty string turns the numeric id into text for setText.
            holder.idText.setText("" + group.getCategory_id());
        }
        return convertView;
    }

    public String toString() {
        return getClass().getName();
    }

    public class CategoryFilter extends Filter {
        private CategoryFilter() {
        }

        public CategoryFilter(FilterArgsMarker marker) {
            this();
        }

        public CharSequence convertResultToString(Object obj) {
            return ((ProductCategory) obj).getCategory_name();
        }

        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults Result = new FilterResults();
            // Filtering runs off the UI thread. This snapshot is taken on the first run, before
            // any publishResults has cleared the shared list, and is kept for all later runs.
            if (ProductCategoryAdapter.getFilteredCategories(ProductCategoryAdapter.this) == null) {
                ProductCategoryAdapter.setFilteredCategories(ProductCategoryAdapter.this, new ArrayList(ProductCategoryAdapter.getAllCategories(ProductCategoryAdapter.this)));
            }
            // For a non-empty constraint, the result starts with a synthetic All entry with id -1,
            // followed by every snapshot category whose lowercased name starts with the lowercased
            // constraint. For example, constraint ba over Bakery, Snacks and bags gives All,
            // Bakery, bags.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<ProductCategory> FilteredArrList = new ArrayList<>();
                ProductCategory group = new ProductCategory();
                group.setCategory_id(-1);
                group.setCategory_name("All");
                FilteredArrList.add(group);
                for (int i = 0; i < ProductCategoryAdapter.getFilteredCategories(ProductCategoryAdapter.this).size(); i++) {
                    if (((ProductCategory) ProductCategoryAdapter.getFilteredCategories(ProductCategoryAdapter.this).get(i)).getCategory_name().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        FilteredArrList.add((ProductCategory) ProductCategoryAdapter.getFilteredCategories(ProductCategoryAdapter.this).get(i));
                    }
                }
                Result.values = FilteredArrList;
                Result.count = FilteredArrList.size();
            } else {
                // A null or empty constraint restores a copy of the whole snapshot, without the
                // All entry.
                ArrayList<ProductCategory> FilteredArrList2 = new ArrayList<>(ProductCategoryAdapter.getFilteredCategories(ProductCategoryAdapter.this));
                Result.values = FilteredArrList2;
                Result.count = FilteredArrList2.size();
            }
            return Result;
        }

        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and rebuilds the shown list from the results.
            ProductCategoryAdapter.this.clear();
            ArrayList<ProductCategory> FilteredArrList = (ArrayList) results.values;
            if (FilteredArrList != null) {
                for (int i = 0; i < FilteredArrList.size(); i++) {
                    ProductCategoryAdapter.this.add((ProductCategory) FilteredArrList.get(i));
                }
                // A non-empty constraint always yields at least the All entry, so invalidation
                // only follows an empty constraint over an empty snapshot.
                if (results.count > 0) {
                    ProductCategoryAdapter.this.notifyDataSetChanged();
                } else {
                    ProductCategoryAdapter.this.notifyDataSetInvalidated();
                }
            }
        }

    }
}
