/*
 * Fills a product picker row by row. onCreateViewHolder inflates one layout per row and
 * ProductViewHolder looks up its views once. onBindViewHolder then writes the product's name and
 * sale price, shows or hides the image area, and scans salesItems to overlay the bill's quantity
 * and rate on products already in the bill. It finally wires taps on the row and on the selection
 * badge to the SalesItemSelectionListener. PosProductByCategoryAdapter builds one of these for
 * each category and hands each the same salesItems list and listener.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.SalesItemSelectionListener;

import java.util.List;

/**
 * Product picker list. Products already in the current sales bill are highlighted and show the
 * bill's quantity and rate in place of the defaults.
 */
public class PosProductAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public List<Product> products;
    /**
     * Read on every bind and never copied, so the caller's later changes to the bill appear once
     * the rows are bound again.
     */
    List<SalesBillItem> salesItems;
    SalesItemSelectionListener listener;
    /**
     * Set once at construction and applied the same way to every row.
     */
    boolean showImages;

    /**
     * Both lists are kept by reference and must be non-null: getItemCount reads products and every
     * bind iterates salesItems.
     */
    public PosProductAdapter(Activity activity, List<Product> products, List<SalesBillItem> items, SalesItemSelectionListener listener, boolean showImages) {
        this.activity = activity;
        this.products = products;
        this.salesItems = items;
        this.listener = listener;
        this.showImages = showImages;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the two click listeners below capture this row's product, and a tap
        // reports the product that was bound.
        final Product product = products.get(holder.getAdapterPosition());
        ((ProductViewHolder) holder).nameText.setText(product.getProduct_name());
        ((ProductViewHolder) holder).rateText.setText("0.0");
        ((ProductViewHolder) holder).priceText.setText(FormatUtils.currencyFormat.format(product.getSale_price()));
        // With images off, the image holder is removed and the name gets extra top and bottom
        // padding instead.
        if (showImages) {
            ((ProductViewHolder) holder).imageLayout.setVisibility(View.VISIBLE);
            ((ProductViewHolder) holder).nameText.setPadding(0, 0, 0, 0);
            if (product.getProduct_image() != null) {
                // Stored image bytes are decoded on every bind. A product with no image gets the
                // blank product drawable.
                Bitmap bitmap = BitmapFactory.decodeByteArray(product.getProduct_image(), 0, product.getProduct_image().length);
                ((ProductViewHolder) holder).productImage.setImageBitmap(bitmap);
            } else {
                ((ProductViewHolder) holder).productImage.setImageResource(R.drawable.blank_product);
            }
        } else {
            ((ProductViewHolder) holder).nameText.setPadding(0, 20, 0, 5);
            ((ProductViewHolder) holder).imageLayout.setVisibility(View.GONE);
        }
        ((ProductViewHolder) holder).highlightLayout.setBackgroundColor(activity.getResources().getColor(2131100551));
        ((ProductViewHolder) holder).selectedLayout.setVisibility(View.GONE);
        // Recycled rows are first reset to the default background, a hidden selection badge and
        // rate "0.0", because this loop only changes them on a match.
        for (SalesBillItem item : salesItems) {
            // Products match bill items by id. Only the first matching item is shown, and later
            // duplicates are ignored.
            if (item.getProduct_id() == product.getProduct_id()) {
                ((ProductViewHolder) holder).highlightLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorHighlightBg));
                ((ProductViewHolder) holder).rateText.setText("" + item.getQty());
                ((ProductViewHolder) holder).priceText.setText(FormatUtils.currencyFormat.format(item.getSale_rate()));
                ((ProductViewHolder) holder).selectedLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        ((ProductViewHolder) holder).rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, and taps are then ignored.
                if (listener != null) {
                    // A tap anywhere on the row reports the product, whether or not it is already
                    // in the bill.
                    listener.onProductSelected(product);
                }
            }
        });
        ((ProductViewHolder) holder).selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The badge is visible only for products found in salesItems, so only those
                    // products can send a rate click. A GONE view takes no taps.
                    listener.onProductRateClicked(product);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored because every row uses the same layout.
        View v = BillingHelpers.inflateLayout(parent, R.layout.product_row_2, null);
        ProductViewHolder cvh = new ProductViewHolder(v);
        return cvh;
    }

    /**
     * Each field is found once, when the holder is created, and onBindViewHolder reuses it on
     * every later bind. The casts assume the layout's views have these types.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView productImage;
        TextView priceText;
        TextView rateText;
        RelativeLayout rowLayout;
        RelativeLayout highlightLayout;
        RelativeLayout selectedLayout;
        RelativeLayout imageLayout;

        public ProductViewHolder(View v) {
            super(v);
            this.productImage = (ImageView) v.findViewById(R.id.product_image);
            this.nameText = (TextView) v.findViewById(R.id.product_name);
            this.rateText = (TextView) v.findViewById(R.id.product_rate);
            this.priceText = (TextView) v.findViewById(R.id.sell_price);
            this.rowLayout = (RelativeLayout) v.findViewById(R.id.row_layout);
            this.highlightLayout = (RelativeLayout) v.findViewById(R.id.highlight_layout);
            this.selectedLayout = (RelativeLayout) v.findViewById(R.id.selected_layout);
            this.imageLayout = (RelativeLayout) v.findViewById(R.id.product_image_holder);
        }
    }
}
