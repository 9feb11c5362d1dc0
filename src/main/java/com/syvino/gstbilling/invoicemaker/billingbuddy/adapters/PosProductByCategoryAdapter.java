/*
 * RecyclerView adapter for the point-of-sale product screen. Each category becomes a titled row
 * with its own three-column grid of products, and an entry with category id -100 becomes an
 * invisible spacer row. On every bind a category row gets a fresh PosProductAdapter, so every grid
 * gets the same sales item list, selection listener and selectable flag from this adapter.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.SalesItemSelectionListener;

import java.util.List;

public class PosProductByCategoryAdapter extends RecyclerView.Adapter {

    public Activity activity;

    /**
     * Spacer entries with id -100 are kept in this list, so they count toward getItemCount and
     * take up positions.
     */
    public List<ProductByCategory> categories;

    /**
     * Passed on to each PosProductAdapter; this adapter never reads it itself.
     */
    List<SalesBillItem> salesItems;

    /**
     * Passed unchanged to every product grid, so selections from all categories reach one
     * listener.
     */
    SalesItemSelectionListener listener;

    /**
     * Passed unchanged to each product grid built on bind.
     */
    boolean selectable;


    public PosProductByCategoryAdapter(Activity activity, List<ProductByCategory> categories, List<SalesBillItem> salesItems, SalesItemSelectionListener listener, boolean selectable) {
        this.activity = activity;
        this.categories = categories;
        this.salesItems = salesItems;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    // A category id of -100 marks a spacer row
    @Override
    public int getItemViewType(int position) {
        return this.categories.get(position).getCategory_id() == -100 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the type and the item come from holder.getAdapterPosition(), not from the position argument, so the
        // two lookups use the same index.
        int itemViewType = getItemViewType(holder.getAdapterPosition());
        if (itemViewType != 1) {
            if (itemViewType == 2) {
                ((SpacerViewHolder) holder).spacer.setVisibility(View.INVISIBLE);
            }
        } else {
            ProductByCategory productByCategory = this.categories.get(holder.getAdapterPosition());
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.titleText.setText(productByCategory.getCategory_name());
            // A category whose product list is null or empty gets no adapter, which also clears
            // any grid left over from a recycled holder.
            if (productByCategory.getProducts() == null || productByCategory.getProducts().size() <= 0) {
                categoryViewHolder.productList.setAdapter(null);
                return;
            }
            // A new layout manager and adapter are made on every bind, so a recycled row never
            // shows the previous category's grid. The prefetch count is the whole product list, so
            // a category with 7 products asks for all 7 to be prefetched.
            LinearLayoutManager layoutManager = new GridLayoutManager(this.activity, 3);
            layoutManager.setInitialPrefetchItemCount(productByCategory.getProducts().size());
            PosProductAdapter productAdapter4 = new PosProductAdapter(this.activity, productByCategory.getProducts(), this.salesItems, this.listener, this.selectable);
            categoryViewHolder.productList.setLayoutManager(layoutManager);
            categoryViewHolder.productList.setAdapter(productAdapter4);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType 1 builds a category row and 2 builds a spacer row, matching getItemViewType.
        return viewType != 1 ? viewType != 2 ? null : new SpacerViewHolder(layoutInflater.inflate(R.layout.layout_spacer, null)) : new CategoryViewHolder(layoutInflater.inflate(R.layout.layout_product_category, null));
    }

    /**
     * Holds the category title and the nested product grid, which onBindViewHolder sets up again
     * on each bind.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        RecyclerView productList;

        TextView titleText;

        public CategoryViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.textCategoryName);
            this.productList = (RecyclerView) view.findViewById(R.id.categoryProductList);
        }
    }

    /**
     * Holds only the spacer container, which is hidden on bind.
     */
    public static class SpacerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout spacer;

        public SpacerViewHolder(View view) {
            super(view);
            this.spacer = (RelativeLayout) view.findViewById(R.id.spacerContainer);
        }
    }
}
