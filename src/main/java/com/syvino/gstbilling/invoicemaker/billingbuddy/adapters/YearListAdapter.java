/*
 * Shows financial years in a RecyclerView, one row per FinancialYear with its name, start and end
 * dates and an active badge. onBindViewHolder fills the row and wires the single icon through a
 * DispatchClickListener created with kind 4, carrying the row's position and year. onYearClick
 * passes its arguments straight to the YearActionListener.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;

import java.util.List;

public class YearListAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public YearActionListener listener;
    public List<FinancialYear> years;

    public static class YearViewHolder extends RecyclerView.ViewHolder {
        TextView activeBadge;
        TextView endDateText;
        ImageView editIcon;
        TextView startDateText;
        TextView yearNameText;

        public YearViewHolder(View view) {
            super(view);
            yearNameText = view.findViewById(R.id.year_name);
            activeBadge = view.findViewById(R.id.btn_active);
            startDateText = view.findViewById(R.id.start_date);
            endDateText = view.findViewById(R.id.end_date);
            editIcon = view.findViewById(R.id.delete_layout);
        }

        public void bindYearListener(int position, FinancialYear year, YearActionListener listener) {
            // Only the icon is clickable, and a new listener per bind carries this row's position
            // and year into the tap.
            editIcon.setOnClickListener(new DispatchClickListener(listener, position, 4, year));
        }

        public static void onYearClick(YearActionListener listener, int position, FinancialYear year, View v) {
            listener.onYearAction(position, year, v);
        }
    }

    public YearListAdapter(Activity activity, List<FinancialYear> list, YearActionListener yearActionListener) {
        this.activity = activity;
        this.years = list;
        this.listener = yearActionListener;
    }

    @Override
    public int getItemCount() {
        return this.years.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The year is looked up by the holder's adapter position here, while the listener bound
        // below receives the position argument.
        FinancialYear year = years.get(holder.getAdapterPosition());
        YearViewHolder yearViewHolder = (YearViewHolder) holder;

        yearViewHolder.yearNameText.setText(year.getYearName());

        if (year.isActive()) {
            yearViewHolder.activeBadge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so the rest of the row does not shift whether or
            // not the year is active.
            yearViewHolder.activeBadge.setVisibility(View.INVISIBLE);
        }

        yearViewHolder.startDateText.setText("Start Date: " + year.getStartDate());
        yearViewHolder.endDateText.setText("End Date: " + year.getEndDate());
        yearViewHolder.bindYearListener(position, year, this.listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row type, so viewType is ignored.
        return new YearViewHolder(BillingHelpers.inflateLayout(parent, R.layout.financial_year_list_item, null));
    }
}
