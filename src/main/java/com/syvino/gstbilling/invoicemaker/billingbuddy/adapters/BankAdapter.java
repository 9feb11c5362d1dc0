/*
 * Shows a scrolling list of bank accounts, one row per CashBankModel with its name and its balance
 * in currency format. RecyclerView asks for the row count, inflates rows through BankViewHolder,
 * then binds each row by position from the shared list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so after the caller changes this list it must notify the
     * adapter before the rows reflect it.
     */
    public List<CashBankModel> banks;
    public Activity activity;

    public BankAdapter(Activity activity, List<CashBankModel> banks) {
        this.activity = activity;
        this.banks = banks;
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View itemView = BillingHelpers.inflateLayout(parent, R.layout.array_bank, null);
        return new BankViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CashBankModel bank = banks.get(position);
        BankViewHolder v = (BankViewHolder) holder;

        v.bankName.setText(bank.getBank_name());
        // Concatenating with an empty string only turns the formatted balance into a String.
        v.balanceText.setText("" + FormatUtils.currencyFormat.format(bank.getBalance()));

    }

    public static class BankViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per holder, so binding a recycled row only sets text.
         */
        TextView bankName, balanceText;
        RelativeLayout rowLayout;

        public BankViewHolder(View Viewitem) {
            super(Viewitem);
            bankName = (TextView) Viewitem.findViewById(R.id.bankName);
            balanceText = (TextView) Viewitem.findViewById(R.id.balanceText);
            rowLayout = (RelativeLayout) Viewitem.findViewById(R.id.rowLayout);
        }
    }
}
