/*
 * Shows cash and bank accounts in a RecyclerView, one row per CashBankModel with its name and
 * formatted balance. Rows are inflated from one layout into CashBankViewHolder, which looks up its
 * two text views once and has them refilled on each bind. The adapter reads the list it was given
 * at construction, so callers that change that list must notify the adapter themselves.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class CashBankBalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public List<CashBankModel> models;

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        CashBankModel model = models.get(position);

        // The cast holds because onCreateViewHolder only ever returns a CashBankViewHolder.
        CashBankViewHolder holder = (CashBankViewHolder) view;

        String bankName = "";
        // Falls back to an empty name when the model has no bank name.
        if(model.getBank_name() != null) bankName = model.getBank_name();


        holder.bankNameText.setText(bankName);
        // The balance goes through the shared currency formatter, so its symbol and grouping
        // follow FormatUtils.
        holder.balanceText.setText(""+FormatUtils.currencyFormat.format(model.getBalance()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = BillingHelpers.inflateLayout(parent, R.layout.cashbank_item_iv, null);

        return new CashBankViewHolder(view);
    }

    public static class CashBankViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameText, balanceText;



        /**
         * Finds the name and balance views once per inflated row so binds only set their text.
         */
        public CashBankViewHolder(View view) {
            super(view);

            bankNameText = view.findViewById(R.id.cash_bank_name);
            balanceText = view.findViewById(R.id.cash_bank_balance);

        }


    }

    public CashBankBalanceAdapter(Activity activity, List<CashBankModel> models) {
        this.activity = activity;
        this.models = models;
    }
}
