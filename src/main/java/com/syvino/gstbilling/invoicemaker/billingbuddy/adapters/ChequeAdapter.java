/*
 * Feeds a RecyclerView with cheque rows plus a footer row, all taken from the same list.
 * getItemViewType tells the two apart by a sentinel cheque id, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it and wires its clicks. Each clickable view
 * forwards the row position, its ChequeModel and the clicked view to one ChequeActionHandler,
 * which tells the actions apart by the view it receives. The list is held by reference, so the
 * caller edits it and then notifies the adapter.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class ChequeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Held by reference, not copied; cheque rows and the footer entry sit here in display order.
     */
    public List<ChequeModel> cheques;
    public String statusFilter;
    /**
     * Receives every click from both row and footer holders.
     */
    public ChequeActionHandler listener;

    public ChequeAdapter(Activity activity, List<ChequeModel> cheques, ChequeActionHandler listener) {
        this.activity = activity;
        this.cheques = cheques;
        this.statusFilter = statusFilter;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (cheques.size() == 0)
            return 0;
        else {
            return cheques.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -100 marks the footer row
        int type = cheques.get(position).getCheque_id() == -100 ? 2 : 1;
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ChequeModel dto = cheques.get(position);

        int type;
        // Recomputed from the same list, so the cast below matches the holder that
        // onCreateViewHolder built for this position.
        type = getItemViewType(position);

        switch (type) {
            case 1:
                ChequeViewHolder holder1 = (ChequeViewHolder) holder;
                holder1.partyText.setText(dto.getParty_name());
                holder1.dateText.setText(dto.getReceive_date());
                holder1.amountText.setText(FormatUtils.currencyFormat.format(dto.getAmount()) + " /-");
                holder1.refText.setText(dto.getRef_obj());
                if (dto.getCheque_no() != null) {
                    holder1.referenceText.setText("Reference No - " + dto.getCheque_no());
                } else {
                    holder1.referenceText.setText("");
                }
                // Status must be non-null here, and so must ref_obj for OPEN cheques, because
                // equals is called on them.
                if (dto.getStatus().equals("OPEN")) {
                    // Open cheques whose ref_obj is one of the five listed values get a Withdraw
                    // action, and every other source gets Deposit; for example, ref_obj PURCHASE
                    // with status OPEN shows Withdraw on an accent-coloured button.
                    if (dto.getRef_obj().equals("SALERETURN") || dto.getRef_obj().equals("PURCHASE")
                            || dto.getRef_obj().equals("MONEYOUT") || dto.getRef_obj().equals("PURCHASEORDER")
                            || dto.getRef_obj().equals("EXPENSE")) {
                        holder1.statusText.setText(dto.getStatus());
                        holder1.actionButton.setText("Withdraw");
                    } else {
                        holder1.statusText.setText(dto.getStatus());
                        holder1.actionButton.setText("Deposit");
                    }
                    holder1.actionButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.theme_accent));
                } else {
                    // Any status other than OPEN shows the deposit account name in brackets, so
                    // status S with account A reads "S (A)", and the button offers Re-Open in
                    // gray.
                    holder1.statusText.setText(dto.getStatus() + " (" + dto.getDeposite_account_name() + ")");
                    holder1.actionButton.setText("Re-Open");
                    holder1.actionButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.theme_gray));
                }

                // The position is captured at bind time, so a click reports the index the row had
                // when it was last bound.
                holder1.bindListeners(position, dto, listener);
                break;
            case 2:
                ChequeFooterViewHolder holder2 = (ChequeFooterViewHolder) holder;
                holder2.bindFooter(position, dto, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View v1;

        switch (viewType) {
            case 1:
                // Inflated without a parent, so the inflater does not apply the layout params
                // declared on the XML root.
                v1 = inflater.inflate(R.layout.adapter_cheque, null);
                viewHolder = new ChequeViewHolder(v1);
                break;
            case 2:
                v1 = inflater.inflate(R.layout.adapter_header_footer, null);
                viewHolder = new ChequeFooterViewHolder(v1);
                break;
            default:
                break;
        }
        // Stays null only for a view type other than 1 or 2, which getItemViewType does not
        // produce.
        return viewHolder;
    }

    public static class ChequeViewHolder extends RecyclerView.ViewHolder {

        TextView partyText;
        TextView statusText;
        TextView dateText;
        TextView amountText;
        TextView refText;
        TextView referenceText;

        CardView cardView;
        Button actionButton;

        public ChequeViewHolder(@NonNull View itemView) {
            super(itemView);
            partyText = itemView.findViewById(R.id.adapter_item_name);
            statusText = itemView.findViewById(R.id.cheque_adapter_status);
            dateText = itemView.findViewById(R.id.adapter_item_date);
            amountText = itemView.findViewById(R.id.cheque_adapter_amount);
            refText = itemView.findViewById(R.id.cheque_adapter_ref);
            referenceText = itemView.findViewById(R.id.cheque_adapter_reference_no);
            cardView = itemView.findViewById(R.id.cheque_list_card_view);
            actionButton = itemView.findViewById(R.id.action_button);
        }

        public void bindListeners(int position, ChequeModel model, ChequeActionHandler listener) {
            // The card and the button send the same arguments, and the handler tells them apart by
            // the view passed in.
            cardView.setOnClickListener(v -> listener.onChequeAction(position, model, v));
            actionButton.setOnClickListener(v -> listener.onChequeAction(position, model, v));
        }
    }

    public static class ChequeFooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public ChequeFooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.adapter_header_footer);
        }

        public void bindFooter(int position, ChequeModel model, ChequeActionHandler listener) {
            // The footer passes its own sentinel model, so a footer click reaches the handler with
            // cheque id -100.
            footerText.setOnClickListener(v -> listener.onChequeAction(position, model, v));
        }
    }

}
