/*
 * Lists products with their stock on hand and the value of that stock, one row per Product. Stock
 * is credit quantity minus debit quantity, formatted with the NumberFormat the caller passes in.
 * The value is that stock times the purchase price, in currency format. Rows with negative stock
 * turn red and show a value of zero; all others are green.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.text.NumberFormat;
import java.util.List;

public class ProductStockValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Product> products;
    public Activity activity;
    NumberFormat numberFormat;

    public ProductStockValueAdapter(Activity activity, List<Product> products, NumberFormat numberFormat) {
        this.activity = activity;
        this.products = products;
        this.numberFormat = numberFormat;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = BillingHelpers.inflateLayout(parent, R.layout.array_stockitem, null);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = products.get(position);
        ProductViewHolder v = (ProductViewHolder) holder;
        // For example, credit 10 and debit 4 give 6 on hand.
        double available_qty = product.getCredit_qty() - product.getDebit_qty();

        v.productName.setText(product.getProduct_name());
        v.stockText.setText(numberFormat.format(available_qty));
        // A purchase price of zero or less counts as 1, so such a product's value equals its
        // quantity; 6 units at 25 give 150, and 6 units at 0 give 6.
        double totalPrice = (product.getPurchase_price() > 0 ? product.getPurchase_price() : 1) * available_qty;
        v.valueText.setText(FormatUtils.currencyFormat.format(totalPrice));

        // Text color is set in both branches because holders are recycled; negative stock also
        // replaces the value just set with a formatted zero.
        if (available_qty < 0) {
            v.stockText.setTextColor(activity.getResources().getColor(R.color.redButtonColor));
            v.valueText.setText(FormatUtils.currencyFormat.format(0.0));
        } else {
            v.stockText.setTextColor(activity.getResources().getColor(R.color.greenbadge));
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView productName,stockText,valueText;

        public ProductViewHolder(View Viewitem) {
            super(Viewitem);
            productName = (TextView) Viewitem.findViewById(R.id.productName);
            stockText = (TextView) Viewitem.findViewById(R.id.stockText);
            valueText = (TextView) Viewitem.findViewById(R.id.value);
        }
    }
}
