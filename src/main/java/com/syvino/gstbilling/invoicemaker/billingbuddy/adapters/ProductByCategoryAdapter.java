/*
 * Shows products grouped by category. Each outer row holds a label and a nested RecyclerView
 * listing that category's products. On every bind a new vertical LinearLayoutManager and a new
 * ProductStockValueAdapter are built from the category's product list. Each inner adapter gets the
 * NumberFormat passed to this adapter's constructor, so all inner lists format values the same
 * way.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;

import java.text.NumberFormat;
import java.util.List;

public class ProductByCategoryAdapter extends RecyclerView.Adapter {
    public List<ProductByCategory> categories;
    public Activity activity;
    /**
     * Passed on to every inner ProductStockValueAdapter rather than created per row.
     */
    NumberFormat formatter;

    public ProductByCategoryAdapter(Activity activity, List<ProductByCategory> categories,NumberFormat formatter) {
        this.activity = activity;
        this.categories = categories;
        this.formatter = formatter;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.item_category, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductByCategory category = categories.get(position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        // The label is a fixed prefix plus the name, so a category named Dairy shows as Category:
        // Dairy.
        categoryViewHolder.categoryText.setText("Category: " + category.getCategory_name());
        // A fresh layout manager and adapter on each bind replace whatever a recycled holder
        // showed for another category.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        categoryViewHolder.productsList.setLayoutManager(linearLayoutManager);
        // Not fixed size, because the inner list length varies with each category's product count.
        categoryViewHolder.productsList.setHasFixedSize(false);
        ProductStockValueAdapter productAdapter = new ProductStockValueAdapter(activity, category.getProducts(), formatter);
        categoryViewHolder.productsList.setAdapter(productAdapter);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView categoryText;
        RecyclerView productsList;

        public CategoryViewHolder(View view) {
            super(view);
            categoryText = view.findViewById(R.id.categoryText);
            productsList = view.findViewById(R.id.productsList);
        }
    }
}
