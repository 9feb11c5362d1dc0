/*
 * Shows products in a RecyclerView, where a product with id -100 becomes a header row and any
 * other product a detail row with its name, prices, stock quantity and stock value.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it and binds ProductClickHandler instances. Each click ends in
 * ProductActionListener.onProductClick with the row's position, product and clicked view, so the
 * listener tells the two buttons apart by the view. The adapter reads the caller's list directly;
 * after changing that list, the caller calls refresh.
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
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<Product> products;
    public ProductActionListener listener;
    /**
     * Formatter for quantities using locale en-IN, rounding to at most two decimals with no forced
     * trailing zeros, so 7.5 shows as "7.5".
     */
    NumberFormat numberFormat;
    public ProductAdapter(Activity activity, List<Product> products, ProductActionListener listener) {
        this.activity = activity;
        this.products = products;
        this.listener = listener;
        numberFormat = NumberFormat.getInstance(new Locale("en","IN"));
        numberFormat.setMaximumFractionDigits(2);

    }

    /**
     * Redraws the rows after the caller has changed the list in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    /**
     * Type 2 (id -100) is a header and type 1 a detail row; both switches below use these codes.
     */
    @Override
    public int getItemViewType(int position) {
        Product product = this.products.get(position);
        // id -100 marks a header row
        if (product.getProduct_id() == -100)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {

        Product product = this.products.get(position);
        // Each case casts to the holder type that onCreateViewHolder created for the same code.
        switch (getItemViewType(position)) {
            case 2:
                ProductHeaderViewHolder itemViewHolder = (ProductHeaderViewHolder) genericHolder;
                // Header rows get only a click binding; their title text is not set here.
                itemViewHolder.bindClickListener(position, product, listener);
                break;
            case 1:
                ProductViewHolder headerViewHolder = (ProductViewHolder) genericHolder;
                // Listeners are rebound on every bind, so a recycled holder reports its latest
                // position and product.
                headerViewHolder.bindClickListeners(position, product, listener);
                headerViewHolder.nameView.setText(product.getProduct_name());
                headerViewHolder.salePriceView.setText(FormatUtils.currencyFormat.format(product.getSale_price()));
                // Stock on hand is credit minus debit quantity, so credit 10 and debit 2.5 show
                // "7.5".
                headerViewHolder.quantityView.setText(numberFormat.format(product.getCredit_qty()-product.getDebit_qty()));
                // Stock value is that quantity times the purchase price, so 7.5 at 20 gives 150,
                // formatted by FormatUtils.currencyFormat.
                headerViewHolder.stockValueView.setText(FormatUtils.currencyFormat.format((product.getCredit_qty()-product.getDebit_qty()) * product.getPurchase_price()));
                headerViewHolder.purchasePriceView.setText(FormatUtils.currencyFormat.format(product.getPurchase_price()));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // It stays null only for a type other than 1 or 2, which getItemViewType never returns.
        RecyclerView.ViewHolder genericHolder = null;
        View row;

        switch (viewType) {
            case 1:
                // A null parent means the root layout params in the XML are not applied to the
                // row.
                row = mInflater.inflate(R.layout.activity_product_item, null);
                ProductViewHolder vhItem = new ProductViewHolder(row);
                genericHolder = vhItem;
                break;
            case 2:
                row = mInflater.inflate(R.layout.activity_category_header, null);
                ProductHeaderViewHolder vhHeader = new ProductHeaderViewHolder(row);
                genericHolder = vhHeader;
                break;
        }
        return genericHolder;
    }

    public static class ProductHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ProductHeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.headerLabel);
        }

        /**
         * Static entry reached from ProductClickHandler for header clicks (kind 2, the default
         * branch); it forwards unchanged through sendClick.
         */
        public static void dispatchClick(ProductActionListener listener, int position, Product product, View view) {
            sendClick(listener, position, product, view);
        }

        private static void sendClick(ProductActionListener listener, int position, Product product, View view) {
            listener.onProductClick(position, product, view);
        }

        public void bindClickListener(int position, Product product, ProductActionListener listener) {
            titleView.setOnClickListener(new ProductClickHandler(listener, position, product, 2));
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageButton firstButton, secondButton;
        TextView nameView, salePriceView, quantityView, stockValueView, purchasePriceView;

        public ProductViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.itemname);
            salePriceView = (TextView) view.findViewById(R.id.textview_sale_price);
            quantityView = (TextView) view.findViewById(R.id.quantity);
            stockValueView = (TextView) view.findViewById(R.id.stockvalue);
            purchasePriceView = (TextView) view.findViewById(R.id.textview_purchase_price);
            firstButton = (ImageButton) view.findViewById(R.id.btn_edit);
            secondButton = (ImageButton) view.findViewById(R.id.btn_delete);
        }

        /**
         * Both dispatch methods go through their send method to the same onProductClick call; only
         * the view passed differs between the two buttons.
         */
        public static void dispatchFirstClick(ProductActionListener listener, int position, Product product, View view) {
            sendFirstClick(listener, position, product, view);
        }

        public static void dispatchSecondClick(ProductActionListener listener, int position, Product product, View view) {
            sendSecondClick(listener, position, product, view);
        }

        private static void sendFirstClick(ProductActionListener listener, int position, Product product, View view) {
            listener.onProductClick(position, product, view);
        }

        private static void sendSecondClick(ProductActionListener listener, int position, Product product, View view) {
            listener.onProductClick(position, product, view);
        }

        /**
         * Kind 0 is the first button and 1 the second; ProductClickHandler.onClick maps each kind
         * to the matching dispatch method.
         */
        public void bindClickListeners(int position, Product product, ProductActionListener listener) {
            firstButton.setOnClickListener(new ProductClickHandler(listener, position, product, 0));
            secondButton.setOnClickListener(new ProductClickHandler(listener, position, product, 1));
        }
    }
}
