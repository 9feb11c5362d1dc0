/*
 * Binds a list of product categories to a BaseAdapter-based view, showing each category's name and
 * id in a row layout that is reused as rows scroll.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

import java.util.List;

/**
 * List adapter showing product categories, using the ViewHolder pattern with setTag/getTag.
 */
public class ProductCategorySpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<ProductCategory> categories;

    public ProductCategorySpinnerAdapter(Context context, List<ProductCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override public int getCount() { return categories.size(); }
    @Override public Object getItem(int position) { return categories.get(position); }
    /**
     * Returns the position, not the category id; callers that need the id read it from getItem.
     */
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        CategoryViewHolder holder;
        View v;

        // Inflates and caches the child views only for a fresh row; a recycled convertView already
        // carries its holder in the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new CategoryViewHolder();
            v = inflater.inflate(R.layout.adapter_product_category, null);
            holder.nameText = v.findViewById(R.id.adapter_item_name);
            holder.idText = v.findViewById(R.id.adapter_product_category_id);
            v.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
            v = convertView;
        }

        holder.nameText.setText(categories.get(position).getCategory_name());
        // Concatenating with an empty string passes the id as text, because an int passed straight
        // to setText would be read as a string resource id.
        holder.idText.setText("" + categories.get(position).getCategory_id());

        return v;
    }

    public static class CategoryViewHolder {
        public TextView nameText;
        public TextView idText;
    }
}
