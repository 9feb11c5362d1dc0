/*
 * Lists subscription plans in a RecyclerView, showing each plan's name, struck-out MRP and final
 * price. Each row has an Add or Remove button that tracks one chosen plan in selectedProduct. A
 * button tap updates that choice first, then tells the ProductClickListener, which receives the
 * plan at the holder's current position.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SubscriptionPlan;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {
    Context context;
    List<SubscriptionPlan> products;
    public ProductClickListener listener;
    /**
     * The single chosen plan, or null when none is chosen; it is matched against rows by plan
     * name.
     */
    SubscriptionPlan selectedProduct = null;

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        Button addButton;
        TextView nameText;
        TextView priceText;
        TextView strikePriceText;

        public ProductViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(2131362932);
            this.strikePriceText = (TextView) view.findViewById(2131362930);
            this.priceText = (TextView) view.findViewById(2131362931);
            this.addButton = (Button) view.findViewById(2131361894);
        }
    }

    public ProductListAdapter(Context context, List<SubscriptionPlan> list, ProductClickListener productClickListener) {
        this.context = context;
        this.products = list;
        this.listener = productClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindProduct((ProductViewHolder) holder, i);
    }

    /**
     * Reads the list through getAdapterPosition rather than the position argument, so each lookup
     * uses the holder's current place.
     */
    public void bindProduct(ProductViewHolder viewHolder, int position) {
        viewHolder.nameText.setText(this.products.get(viewHolder.getAdapterPosition()).getPlan());
        viewHolder.strikePriceText.setText(FormatUtils.currencyFormat.format(this.products.get(viewHolder.getAdapterPosition()).getMrpPrice()));
        // ORs flag 16 into the existing paint flags, so the other flags on the MRP text stay set.
        viewHolder.strikePriceText.setPaintFlags(viewHolder.strikePriceText.getPaintFlags() | 16);
        viewHolder.priceText.setText(FormatUtils.currencyFormat.format(this.products.get(viewHolder.getAdapterPosition()).getFinalPrice()));
        // A row shows Remove only when three things hold: the plan's isSelected flag is true, a
        // plan is chosen, and the chosen plan's name equals this row's. For example, a chosen plan
        // with isSelected false still shows Add. Nothing in this class sets isSelected to true.
        if (!this.products.get(viewHolder.getAdapterPosition()).isSelected() || this.selectedProduct == null || !this.selectedProduct.getPlan().equals(this.products.get(viewHolder.getAdapterPosition()).getPlan())) {
            viewHolder.addButton.setText("Add");
            // The background is wrapped first so DrawableCompat can tint it.
            Drawable backgroundDrawable = DrawableCompat.wrap(viewHolder.addButton.getBackground());
            DrawableCompat.setTint(backgroundDrawable, ContextCompat.getColor(this.context, 2131100486));
            viewHolder.addButton.setBackground(backgroundDrawable);
        } else {
            viewHolder.addButton.setText("Remove");
            Drawable backgroundDrawable2 = DrawableCompat.wrap(viewHolder.addButton.getBackground());
            DrawableCompat.setTint(backgroundDrawable2, ContextCompat.getColor(this.context, 2131100487));
            viewHolder.addButton.setBackground(backgroundDrawable2);
        }
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the button's current label: Remove clears the choice, while Add
                // clears isSelected on every plan and chooses this row's plan.
                if (viewHolder.addButton.getText().equals("Remove")) {
                    ProductListAdapter.this.selectedProduct = null;
                } else {
                    for (SubscriptionPlan plan : ProductListAdapter.this.products) {
                        plan.setSelected(false);
                    }
                    ProductListAdapter.this.selectedProduct = (SubscriptionPlan) ProductListAdapter.this.products.get(viewHolder.getAdapterPosition());
                }
                // Called after selectedProduct changes, so the listener sees the updated choice;
                // the adapter itself does not redraw rows here.
                ProductListAdapter.this.listener.onProductClick(viewHolder.getAdapterPosition(), ProductListAdapter.this.products.get(viewHolder.getAdapterPosition()), v);
            }
        });
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ProductViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131558659, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }
}
