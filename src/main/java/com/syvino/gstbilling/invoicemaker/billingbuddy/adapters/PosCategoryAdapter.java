/*
 * Lists product categories as rows that show the category name, each inflated from one layout
 * through BillingHelpers.inflateLayout. onBindViewHolder sets the name and wires a click on the
 * name text. The click reports the position, the ProductCategory and the tapped view to the
 * ProductCategoryClickListener given at construction. The category list is kept as passed, so its
 * size and order define the rows.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

import java.util.List;

public class PosCategoryAdapter extends RecyclerView.Adapter {
    public List<ProductCategory> categories;
    public Activity activity;
    public ProductCategoryClickListener listener;

    public PosCategoryAdapter(Activity activity, List<ProductCategory> categories, ProductCategoryClickListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.item_category_new, null);
        RecyclerView.ViewHolder holder = new ProductCategoryViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductCategory category = categories.get(position);
        ProductCategoryViewHolder categoryHolder = (ProductCategoryViewHolder) holder;
        // The listener is rebound on every bind, so a recycled holder reports the category it now
        // shows, not an earlier one.
        categoryHolder.bindClickListener(position, category, listener);
        categoryHolder.nameText.setText(category.getCategory_name());
    }

    public static class ProductCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RelativeLayout rowLayout;

        public ProductCategoryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.categoryNameText);
            rowLayout = view.findViewById(R.id.categoryRowLayout);
        }

        public void bindClickListener(int position, ProductCategory category, ProductCategoryClickListener listener) {
            // Only the name text takes clicks; rowLayout gets no listener here, so a tap registers
            // only on the name.
            nameText.setOnClickListener(v -> onRowClicked(listener, position, category, v));
        }

        public static void onRowClicked(ProductCategoryClickListener listener, int position, ProductCategory category, View view) {
            listener.onCategoryAction(position, category, view);
        }

    }
}
