/*
 * Lists products with their name and stock quantity, one product_stock_row per entry.
 * onCreateViewHolder builds a ProductStockViewHolder, and onBindViewHolder fills it from products
 * at the given position. Stock is formatted with this adapter's en-IN formatter.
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
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ProductStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Product> products;
    public Activity activity;
    NumberFormat numberFormat;

    /**
     * Keeps the caller's list by reference. The stock formatter allows at most two decimals with
     * no minimum, so 10.0 shows as 10 and 7.25 as 7.25.
     */
    public ProductStockAdapter(Activity activity, List<Product> products) {
        this.activity = activity;
        this.products = products;
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = BillingHelpers.inflateLayout(parent, R.layout.product_stock_row, null);
        RecyclerView.ViewHolder viewHolder = new ProductStockViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = products.get(position);
        ProductStockViewHolder viewHolder = (ProductStockViewHolder) holder;

        viewHolder.productName.setText(product.getProduct_name());
        // Stock is formatted on every bind, and a value such as 0.333 rounds to 0.33 under the
        // two-decimal limit.
        viewHolder.stockView.setText(numberFormat.format(product.getStock()));

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductStockViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView stockView;
        RelativeLayout rowLayout;

        /**
         * Finds the name, quantity and row views once, for reuse across binds.
         */
        public ProductStockViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.stock_product_name);
            stockView = view.findViewById(R.id.stock_quantity);
            rowLayout = view.findViewById(R.id.stock_row_layout);
        }
    }
}
