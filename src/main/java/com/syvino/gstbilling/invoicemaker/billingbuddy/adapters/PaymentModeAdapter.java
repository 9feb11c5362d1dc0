/*
 * Shows cash and bank accounts as selectable name entries in a RecyclerView. onBindViewHolder sets
 * each name and picks a selected or unselected background from the model's current flag. bindClick
 * then attaches a DispatchClickListener to the name, carrying the handler, the position, the model
 * and a fixed code. The item list is kept by reference and read directly for both the count and
 * the binding.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import java.util.List;

public class PaymentModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String currentName;
    public Activity activity;
    public List<CashBankModel> items;
    public CashBankActionHandler listener;

    /**
     * Stores the list by reference, so adding or removing entries needs a notify call before the
     * view changes.
     */
    public PaymentModeAdapter(Activity activity, List<CashBankModel> items, CashBankActionHandler listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CashBankModel dto = items.get(position);
        CashBankViewHolder holder1 = (CashBankViewHolder) holder;

        holder1.nameText.setText(dto.getCash_bank_name());
        // Both branches set a background because a recycled holder keeps the previous row's
        // drawable. The flag comes from the model, so changing the selection means updating the
        // models and notifying the adapter.
        if (dto.isSetCurrent())
            holder1.nameText.setBackground(activity.getDrawable(R.drawable.taxrate_layout_bg_selected));
        else
            holder1.nameText.setBackground(activity.getDrawable(R.drawable.taxrate_layout_bg_unselected));

        holder1.bindClick(position, dto, listener);

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.adapter_cash_and_bank, null);
        return new CashBankViewHolder(view);
    }


    public static class CashBankViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        public CashBankViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cash_bank_adapter_name);
        }

        // Forwards a click on the name to the handler
        public static void onNameClick(CashBankActionHandler listener, int position, CashBankModel model, View view) {
            handleNameClick(listener, position, model, view);
        }

        private static void handleNameClick(CashBankActionHandler listener, int position, CashBankModel model, View view) {
            listener.onItemClick(position, model, view);
        }

        public void bindClick(int position, CashBankModel model, CashBankActionHandler listener) {
            // A new listener is built on each bind, so the captured position and model always
            // belong to the row just bound.
            nameText.setOnClickListener(new DispatchClickListener(listener, position, 6, model));
        }
    }

}
