/*
 * Lists companies in a RecyclerView, showing name, number, email and a badge for the default
 * company. Each row is built from one layout into CompanyViewHolder. Binding fills the texts and
 * wires the row's action icon to a DispatchClickListener that carries the caller's
 * CompanyMenuClickListener, the position and the company. The static dispatchClick and
 * invokeListener helpers pass a click straight to that listener's onItemClick.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public List<Company> companies;
    public String label;
    public CompanyMenuClickListener listener;

    @Override
    public int getItemCount() {
        return companies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompanyViewHolder hold = (CompanyViewHolder) holder;
        // Only an is_default value of 1 shows the badge. Any other value hides it with GONE, which
        // also resets a recycled row that showed it before.
        if(companies.get(holder.getAdapterPosition()).getIs_default() == 1){
            hold.defaultBadge.setVisibility(View.VISIBLE);
        }else{
            hold.defaultBadge.setVisibility(View.GONE);
        }
        // Data is read at getAdapterPosition, while the listener below receives the position
        // passed to this bind.
        hold.nameText.setText(companies.get(holder.getAdapterPosition()).getCompany_name());
        hold.numberText.setText(companies.get(holder.getAdapterPosition()).getCompany_number());
        hold.emailText.setText(companies.get(holder.getAdapterPosition()).getCompany_email());

        hold.bindClickListener(position, companies.get(holder.getAdapterPosition()), listener );

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.company_item, null);
        return new CompanyViewHolder(view);
    }
    public static class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView actionIcon;
        TextView nameText, numberText, emailText;
        RelativeLayout defaultBadge;


        public CompanyViewHolder(View view) {
            super(view);

            actionIcon = view.findViewById( R.id.item_action );
            nameText = view.findViewById(R.id.company_name);
            numberText = view.findViewById(R.id.company_phone);
            emailText = view.findViewById(R.id.company_email);

            defaultBadge = view.findViewById(R.id.defaultHeader);

        }


        public void bindClickListener(int position, Company product, CompanyMenuClickListener listener) {

            // Replaces any earlier listener on the icon, so a recycled holder reports only its
            // latest company.
            actionIcon.setOnClickListener(new DispatchClickListener(listener, position, 2, product));

        }

        /**
         * Delivers an action-icon click. The listener must be non-null because it is called
         * directly.
         */
        public static void dispatchClick(CompanyMenuClickListener listener, int position, Company product, View view) {
            invokeListener(listener, position, product, view);
        }

        private static void invokeListener(CompanyMenuClickListener listener, int position, Company product, View view) {
            listener.onItemClick(position, product, view);
        }
    }

    public CompanyAdapter(Activity activity, List<Company> companies, CompanyMenuClickListener listener) {
        this.activity = activity;
        this.companies = companies;
        this.listener = listener;
    }
}
