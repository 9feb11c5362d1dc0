/*
 * Shows each product of the given list as a row with its name and stock, using Indian digit
 * grouping for the stock. onBindViewHolder fills a ProductViewHolder and calls its bind with the
 * position, product and listener. bind then attaches a new click handler to the row layout.
 * dispatchClick passes a click through forwardClick straight to
 * LowStockClickListener.onProductSelected.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Product rows showing name and stock. A row tap goes through DispatchClickListener.
 */
public class LowStockProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * The list is not copied, so edits the caller makes show only after a notify call on this
     * adapter.
     */
    public List<Product> products;
    public LowStockClickListener listener;
    NumberFormat quantityFormat;

    public LowStockProductAdapter(Activity ctx, List<Product> products, LowStockClickListener listener) {
        this.activity = ctx;
        this.products = products;
        this.listener = listener;

        // The en-IN format shows at most two decimals and drops trailing zeros, so a stock of
        // 1234.567 shows as "1,234.57" and 5.0 as "5".
        quantityFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        quantityFormat.setMaximumFractionDigits(2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.product_name_stock_adapter_item, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // position must lie within products.
        Product productModel = products.get(position);
        // The cast holds because onCreateViewHolder builds only ProductViewHolder and there is one
        // view type.
        ProductViewHolder helper = (ProductViewHolder) holder;
        helper.bind(position, productModel, listener);

        helper.nameView.setText(productModel.getProduct_name());
        helper.stockView.setText(quantityFormat.format(productModel.getStock()));

    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return products.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, stockView;
        RelativeLayout rowLayout;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);

            // These ids must exist in product_name_stock_adapter_item, and layout_linear must be a
            // RelativeLayout or the cast fails.
            nameView = (TextView) itemView.findViewById(R.id.product_name);
            stockView = (TextView) itemView.findViewById(R.id.product_stock);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.layout_linear);
        }

        private static void forwardClick(LowStockClickListener listener, int position,
                                         Product product, View view) {
            listener.onProductSelected(position, product, view);
        }

        /**
         * The public entry point for a row click; the listener must be non-null or the click
         * throws.
         */
        public static void dispatchClick(LowStockClickListener listener, int position,
                                         Product product, View view) {
            forwardClick(listener, position, product, view);
        }

        public void bind(int position, Product product, LowStockClickListener listener) {
            // Called on every bind, so a recycled row reports its current position and product.
            rowLayout.setOnClickListener(new DispatchClickListener(listener, position, 5, product));
        }
    }
}
