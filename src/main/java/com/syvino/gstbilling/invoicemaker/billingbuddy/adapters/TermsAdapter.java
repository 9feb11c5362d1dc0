/*
 * Lists terms-and-conditions texts, with an edit and a delete button on each row. onBindViewHolder
 * sets the text, and bind attaches TermsClickListener instances with mode 0 for edit and 1 for
 * delete. Those call the static dispatch methods here, which both end in the listener's
 * onItemClick. Because the call is the same for both buttons, the listener tells edit from delete
 * only by the View it is given.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;

import java.util.List;

public class TermsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * Held by reference; callers that change it must notify the adapter for rows to refresh.
     */
    public List<TermsCondition> terms;
    public TermsConditionClickListener listener;

    public TermsAdapter(Activity ctx, List<TermsCondition> terms, TermsConditionClickListener listener) {
        this.activity = ctx;
        this.terms = terms;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.terms_conditions_adapte_item, null);
        return new TermsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        TermsCondition model = terms.get(position);
        TermsViewHolder helper = (TermsViewHolder) holder;
        helper.termView.setText(model.getTerms());
        helper.bind(position, model, listener);
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }

    /**
     * Holder for terms rows; the view lookups run once per inflated row, and bind rewires the
     * buttons on each rebind.
     */
    public static class TermsViewHolder extends RecyclerView.ViewHolder {
        TextView termView;
        ImageView editButton, deleteButton;

        public TermsViewHolder(@NonNull View itemView) {
            super(itemView);

            termView = (TextView) itemView.findViewById(R.id.term_text);
            editButton = (ImageView) itemView.findViewById(R.id.edit_button);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
        }

        /**
         * Reached from the edit button (mode 0).
         */
        private static void forwardClick(TermsConditionClickListener listener, int position,
                                         TermsCondition model, View view) {
            listener.onItemClick(position, model, view);
        }

        /**
         * Reached from the delete button, or from any mode other than 0.
         */
        private static void forwardMenuClick(TermsConditionClickListener listener, int position,
                                             TermsCondition model, View view) {
            listener.onItemClick(position, model, view);
        }

        public static void dispatchClick(TermsConditionClickListener listener, int position,
                                         TermsCondition model, View view) {
            TermsViewHolder.forwardClick(listener, position, model, view);
        }

        public static void dispatchMenuClick(TermsConditionClickListener listener, int position,
                                             TermsCondition model, View view) {
            TermsViewHolder.forwardMenuClick(listener, position, model, view);
        }

        /**
         * New listeners on each bind capture the current position and model, so a recycled row
         * never reports the item it showed before.
         */
        public void bind(int position, TermsCondition model, TermsConditionClickListener listener) {
            editButton.setOnClickListener(new TermsClickListener(listener, position, model, 0));
            deleteButton.setOnClickListener(new TermsClickListener(listener, position, model, 1));
        }
    }
}
