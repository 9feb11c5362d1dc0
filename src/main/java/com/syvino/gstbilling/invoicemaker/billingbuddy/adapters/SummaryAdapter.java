/*
 * Shows a per-item stock summary as a table of rows with name, quantity, purchase total, sale
 * total and profit, and shades every other row. onCreateViewHolder builds a SummaryViewHolder from
 * summary_list_item_2, and onBindViewHolder fills it from summaries at the given position.
 * Quantities use this adapter's fixed two-decimal en-IN formatter, and money columns use the
 * shared FormatUtils.currencyFormat.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.StockSummary;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<StockSummary> summaries;
    public Activity activity;
    public String label;
    NumberFormat numberFormat;

    /**
     * Minimum and maximum fraction digits are both 2, so quantities always show two decimals: 3
     * becomes 3.00 and 2.5 becomes 2.50.
     */
    public SummaryAdapter(Activity activity, List<StockSummary> sales) {
        this.activity = activity;
        this.summaries = sales;
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.summary_list_item_2, null);
        RecyclerView.ViewHolder viewHolder = new SummaryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The row is looked up by the position argument, and the shading
        // below uses the same value.
        StockSummary summaryItem = summaries.get(position);
        SummaryViewHolder viewHolder = (SummaryViewHolder) holder;

        // Alternate row shading
        if (position % 2 == 1) {
            // Odd positions get a partly transparent black wash and even positions get plain
            // white, so position 0 is white, 1 is shaded and 2 is white. Both branches set a
            // color, so a recycled row never keeps the wrong shade.
            viewHolder.rowContainer.setBackgroundColor(Color.parseColor("#2D000000"));
        } else {
            viewHolder.rowContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        viewHolder.rowLabel.setText(summaryItem.getName());
        viewHolder.quantityView.setText(numberFormat.format(summaryItem.getQty()));
        // The column views carry names that differ from what they show: taxableView shows the
        // purchase total, taxView the sale total and totalView the profit.
        viewHolder.taxableView.setText(FormatUtils.currencyFormat.format(summaryItem.getPurchaseTotal()));
        viewHolder.taxView.setText(FormatUtils.currencyFormat.format(summaryItem.getSaleTotal()));
        viewHolder.totalView.setText(FormatUtils.currencyFormat.format(summaryItem.getProfit()));

    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView rowLabel;
        TextView quantityView;
        TextView taxableView;
        TextView taxView;
        TextView totalView;
        LinearLayout rowContainer;

        /**
         * Caches the five text views and the row container that are written on each bind.
         */
        public SummaryViewHolder(View view) {
            super(view);

            rowLabel = view.findViewById(R.id.row_label);
            quantityView = view.findViewById(R.id.quantity_view);
            taxableView = view.findViewById(R.id.taxable_view);
            taxView = view.findViewById(R.id.tax_view);
            totalView = view.findViewById(R.id.total_view);
            rowContainer = view.findViewById(R.id.row_container);
        }
    }
}
