/*
 * Shows the products being imported as cards and marks the fields and cards that failed
 * validation. onCreateViewHolder inflates product_list_item into a ProductViewHolder, and
 * onBindViewHolder fills it from products at the given position. Any field with a non-empty error
 * string is blanked and painted in the error color. Prices go through the shared
 * FormatUtils.currencyFormat, while stock uses this adapter's own en-IN formatter.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ImportProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Product> products;
    public Activity activity;
    NumberFormat numberFormat;

    /**
     * The stock formatter keeps at most two decimals and sets no minimum, so trailing zeros drop.
     * For example, 3.0 shows as 3, 2.5 as 2.5, and 1.456 rounds to 1.46.
     */
    public ImportProductAdapter(Activity activity, List<Product> products) {
        this.activity = activity;
        this.products = products;
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = BillingHelpers.inflateLayout(parent, R.layout.product_list_item, null);
        RecyclerView.ViewHolder viewHolder = new ProductViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each checked field resets both its text and its color on every bind, because a recycled
        // holder would otherwise carry colors or text from the previous product.
        Product product = products.get(position);
        ProductViewHolder viewHolder = (ProductViewHolder) holder;

        // A non-empty name error blanks the name and colors the field as an error. A null or empty
        // error string counts as no error.
        if (product.getNameError() != null && !product.getNameError().isEmpty()) {
            viewHolder.productName.setText("");
            viewHolder.productName.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            viewHolder.productName.setText(product.getProduct_name());
            viewHolder.productName.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
        }

        // A sale price error blanks the tax label as well, because that label describes a price
        // that is not being shown.
        if (product.getSalePriceError() != null && !product.getSalePriceError().isEmpty()) {
            viewHolder.salePrice.setText("");
            viewHolder.salePrice.setTextColor(ContextCompat.getColor(activity, R.color.error));
            viewHolder.taxLabel.setText("");
        } else {
            // The sale price goes through the shared currency formatter, not the stock formatter
            // built in the constructor.
            viewHolder.salePrice.setText(FormatUtils.currencyFormat.format(product.getSale_price()));
            viewHolder.salePrice.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
            // A sale_tax_excluding of 0 labels the price With GST, and any other value, such as 1,
            // labels it Without GST.
            viewHolder.taxLabel.setText((product.getSale_tax_excluding() == 0) ? "With GST" : "Without GST");
        }

        if (product.getUnitError() != null && !product.getUnitError().isEmpty()) {
            viewHolder.unitView.setText("");
            viewHolder.unitView.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            // Measurements fall back to an empty string when null or empty.
            viewHolder.unitView.setText((product.getMeasurements() == null || product.getMeasurements().isEmpty()) ? "" : product.getMeasurements());
            viewHolder.unitView.setTextColor(ContextCompat.getColor(activity,R.color.primary_text));
        }

        if (product.getGstError() != null && !product.getGstError().isEmpty()) {
            viewHolder.gstName.setText("");
            viewHolder.gstName.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            // The GST name is written into the view found by the gst_number id.
            viewHolder.gstName.setText((product.getGstName() == null || product.getGstName().isEmpty()) ? "" : product.getGstName());
            viewHolder.gstName.setTextColor(ContextCompat.getColor(activity,R.color.primary_text));
        }

        // Stock, purchase price, product code, category and HSN code have no error checks. Their
        // color is never set here, so they keep whatever color the layout gives them.
        viewHolder.stock.setText(numberFormat.format(product.getStock()));

        viewHolder.purchasePrice.setText(FormatUtils.currencyFormat.format(product.getPurchase_price()));
        viewHolder.productCode.setText((product.getProduct_code() == null || product.getProduct_code().isEmpty()) ? "" : product.getProduct_code());
        viewHolder.categoryName.setText((product.getCategoryName() == null || product.getCategoryName().isEmpty()) ? "" : product.getCategoryName());
        viewHolder.hsnCode.setText((product.getHsn_code() == null || product.getHsn_code().isEmpty()) ? "" : product.getHsn_code());

        // Card colors follow isHasError alone, not the field error strings checked above.
        if (product.isHasError()) {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.cardview_error_bg));
            viewHolder.cardView.setStrokeColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_bg));
            viewHolder.cardView.setStrokeColor(ContextCompat.getColor(activity, R.color.stroke_color));
        }

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView salePrice;
        TextView stockLabel;
        TextView stock;
        TextView priceLabel;
        TextView purchasePrice;
        TextView gstName;
        TextView taxLabel;
        TextView productCode;
        TextView categoryName;
        TextView hsnCode;
        TextView sectionLabel;
        TextView unitView;
        MaterialCardView cardView;

        /**
         * Caches the views that onBindViewHolder writes to, so each bind reuses them without
         * further lookups.
         */
        public ProductViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            productName = view.findViewById(R.id.product_name);
            salePrice = view.findViewById(R.id.sale_price);
            stock = view.findViewById(R.id.stock);
            purchasePrice = view.findViewById(R.id.purchase_price);
            taxLabel = view.findViewById(R.id.tax_label);
            unitView = view.findViewById(R.id.unit_view);
            productCode = view.findViewById(R.id.product_code);
            categoryName = view.findViewById(R.id.category_name);
            hsnCode = view.findViewById(R.id.product_hsn);
            gstName = view.findViewById(R.id.gst_number);

        }
    }
}
