/*
 * Shows product categories in a RecyclerView, where a category with id -100 becomes a header row
 * and any other category a row with its name and two buttons. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sets the name and binds
 * CategoryClickListener instances. The buttons get kind codes 0 and 1 and the header label gets 2.
 * The holders' static dispatch methods all end in the same
 * ProductCategoryActionListener.onCategoryClick call. The caller owns the list and calls refresh
 * after changing it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

import java.util.List;

public class ProductCategoryEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<ProductCategory> categories;
    /**
     * The send methods call it without a null check, so it must be set before any click.
     */
    public ProductCategoryActionListener listener;

    public ProductCategoryEditAdapter(Activity activity, List<ProductCategory> categories, ProductCategoryActionListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * Redraws the rows after the caller has changed the list in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Type 2 (id -100) is a header and type 1 a category row; both switches below rely on these
     * two codes.
     */
    @Override
    public int getItemViewType(int position) {
        ProductCategory category = this.categories.get(position);
        // id -100 marks a header row
        if (category.getCategory_id() == -100)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {

        ProductCategory category = this.categories.get(position);
        // Each case casts to the holder class created for the same code in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 2:
                CategoryHeaderViewHolder itemViewHolder = (CategoryHeaderViewHolder) genericHolder;
                // Header rows get only a click binding; the label text is not set here.
                itemViewHolder.bindClickListener(position, category, listener);
                break;
            case 1:
                CategoryViewHolder headerViewHolder = (CategoryViewHolder) genericHolder;
                // Rebinding on each bind keeps a recycled holder's listeners pointing at its
                // latest position and category.
                headerViewHolder.bindClickListeners(position, category, listener);
                headerViewHolder.nameView.setText(category.getCategory_name());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // Null only for a type outside 1 and 2, which getItemViewType never returns.
        RecyclerView.ViewHolder genericHolder = null;
        View row;

        switch (viewType) {
            case 1:
                // Inflating with a null parent skips the root layout params from the XML.
                row = mInflater.inflate(R.layout.activity_product_category_item, null);
                CategoryViewHolder vhItem = new CategoryViewHolder(row);
                genericHolder = vhItem;
                break;
            case 2:
                row = mInflater.inflate(R.layout.activity_category_header, null);
                CategoryHeaderViewHolder vhHeader = new CategoryHeaderViewHolder(row);
                genericHolder = vhHeader;
                break;
        }
        return genericHolder;
    }

    public static class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public CategoryHeaderViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.headerLabel);
        }

        /**
         * Static forwarder for header-label clicks; it passes its arguments to onCategoryClick
         * through sendClick unchanged.
         */
        public static void dispatchClick(ProductCategoryActionListener listener, int position, ProductCategory category, View view) {
            sendClick(listener, position, category, view);
        }

        private static void sendClick(ProductCategoryActionListener listener, int position, ProductCategory category, View view) {
            listener.onCategoryClick(position, category, view);
        }

        public void bindClickListener(int position, ProductCategory category, ProductCategoryActionListener listener) {
            label.setOnClickListener(new CategoryClickListener(listener, position, category, 2));
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageButton firstButton, secondButton;
        TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.categoryName);
            firstButton = (ImageButton) view.findViewById(R.id.btn_edit);
            secondButton = (ImageButton) view.findViewById(R.id.btn_delete);
        }

        /**
         * Both button forwarders reach the same onCategoryClick call, so the listener tells them
         * apart only by the view.
         */
        public static void dispatchFirstClick(ProductCategoryActionListener listener, int position, ProductCategory category, View view) {
            sendFirstClick(listener, position, category, view);
        }

        public static void dispatchSecondClick(ProductCategoryActionListener listener, int position, ProductCategory category, View view) {
            sendSecondClick(listener, position, category, view);
        }

        private static void sendFirstClick(ProductCategoryActionListener listener, int position, ProductCategory category, View view) {
            listener.onCategoryClick(position, category, view);
        }

        private static void sendSecondClick(ProductCategoryActionListener listener, int position, ProductCategory category, View view) {
            listener.onCategoryClick(position, category, view);
        }

        /**
         * Kind 0 goes to the first button and 1 to the second; the header uses 2.
         */
        public void bindClickListeners(int position, ProductCategory category, ProductCategoryActionListener listener) {
            firstButton.setOnClickListener(new CategoryClickListener(listener, position, category, 0));
            secondButton.setOnClickListener(new CategoryClickListener(listener, position, category, 1));
        }
    }
}
