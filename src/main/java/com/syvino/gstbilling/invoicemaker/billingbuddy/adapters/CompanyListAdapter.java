/*
 * Shows companies in a RecyclerView, one row per entry, with a badge on the default company. A tap
 * on a row is handed to the given CompanyClickListener. The adapter keeps the list reference it
 * was given, so changes to that list show once the caller notifies the adapter.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;

import java.util.List;

public class CompanyListAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<Company> companies;
    public CompanyClickListener listener;
    public String searchQuery;

    public static class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView defaultBadge;
        LinearLayout itemLayout;
        TextView nameText;

        public CompanyViewHolder(View view) {
            super(view);
            this.defaultBadge = (ImageView) view.findViewById(2131362205);
            this.itemLayout = (LinearLayout) view.findViewById(2131362166);
            this.nameText = (TextView) view.findViewById(2131362168);
        }

        public void setClickListener(final int index, final Company company, final CompanyClickListener listener) {
            // Builds a new dispatch listener on each bind, so a recycled row never keeps the
            // previous company; 3 is the selector passed to it.
            this.itemLayout.setOnClickListener(new DispatchClickListener(listener, index, 3, company));
        }

        /**
         * Static entry point that reaches the listener through invokeClick, giving onCompanyClick
         * the index and company captured at bind time.
         */
        public static void dispatchClick(CompanyClickListener listener, int index, Company company, View view) {
            invokeClick(listener, index, company, view);
        }

        private static void invokeClick(CompanyClickListener listener, int index, Company company, View view) {
            listener.onCompanyClick(index, company, view);
        }
    }

    public CompanyListAdapter(Activity activity, List<Company> companies, CompanyClickListener listener) {
        this.activity = activity;
        this.companies = companies;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new CompanyViewHolder(BillingHelpers.inflateLayout((ViewGroup) parent, 2131558533, (ViewGroup) null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int i) {
        Company obj = companies.get(i);
        CompanyViewHolder holder = (CompanyViewHolder) holder1;
        // A getIs_default() value of 1 marks the default company. The badge is set to visible (0)
        // or gone (8) on every bind, since a recycled holder keeps its last state.
        if (companies.get(holder1.getAdapterPosition()).getIs_default() == 1) {
            holder.defaultBadge.setVisibility(0);
        } else {
            holder.defaultBadge.setVisibility(8);
        }
        holder.nameText.setText(companies.get(holder1.getAdapterPosition()).getCompany_name());
        holder.setClickListener(i, obj, listener);
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }
}
