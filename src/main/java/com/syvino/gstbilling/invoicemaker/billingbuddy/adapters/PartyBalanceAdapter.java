/*
 * Shows each party as a list row with its net balance, plus an add row for any entry whose
 * party_id is -100. getItemViewType picks type 2 for that sentinel and 1 otherwise,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills and colours the row.
 * Every tap on an edit, delete, share, row or add control goes to the single PartyActionListener
 * given to the constructor, with the bound position, the Party and the tapped view. The parties
 * list is stored as passed, so the caller changes it and notifies the adapter itself.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class PartyBalanceAdapter extends RecyclerView.Adapter {
    /**
     * Stored without copying; its size is the row count and each index maps directly to one row.
     */
    public List<Party> parties;
    public Activity activity;
    public PartyActionListener listener;

    public PartyBalanceAdapter(Activity activity, List<Party> parties, PartyActionListener listener) {
        this.activity = activity;
        this.parties = parties;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return parties.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns 1 or 2, so one of the cases below always assigns
        // holder.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_party_new, null);
                holder = new PartyViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_add_new, null);
                holder = new AddPartyViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A party_id of -100 marks the placeholder entry that renders as the add row instead of a
        // real party.
        if (parties.get(position).getParty_id() == -100){
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Party party = parties.get(position);
        // Recomputed from the same position, so the cast below matches the holder type created for
        // this row.
        switch (getItemViewType(position)) {
            case 1:
                PartyViewHolder partyViewHolder = (PartyViewHolder) holder;
                // The lambdas capture position and party at bind time, so a tap reports the index
                // and Party from the most recent bind of this holder.
                partyViewHolder.bindClickListeners(position, party, listener);
                partyViewHolder.nameText.setText(party.getParty_name());
                partyViewHolder.nameText.setSelected(true);
                // Net balance is credit minus debit. For example, credit 500 and debit 200 give
                // 300, shown as Receivable 300. Credit 100 and debit 250 give -150, which the next
                // branch negates and shows as Payable 150.
                double amount = party.getCredit_bal() - party.getDebit_bal();
                if (amount > 0) {
                    partyViewHolder.amountText.setText(FormatUtils.currencyFormat.format(amount));
                    partyViewHolder.typeText.setVisibility(View.VISIBLE);
                    partyViewHolder.amountText.setVisibility(View.VISIBLE);
                    partyViewHolder.typeText.setText("Receivable - ");
                    partyViewHolder.rowLayout.setBackgroundResource(R.drawable.bg_info_ntp);
                    partyViewHolder.typeText.setTextColor(Color.parseColor("#5bad42"));
                    partyViewHolder.amountText.setTextColor(Color.parseColor("#5bad42"));
                    // Share is enabled only for a positive, receivable balance; the payable and
                    // zero branches disable it.
                    partyViewHolder.shareIcon.setEnabled(true);
                } else if (amount < 0) {
                    partyViewHolder.amountText.setText(FormatUtils.currencyFormat.format(-amount));
                    partyViewHolder.typeText.setVisibility(View.VISIBLE);
                    partyViewHolder.amountText.setVisibility(View.VISIBLE);
                    partyViewHolder.typeText.setText("Payable - ");
                    partyViewHolder.rowLayout.setBackgroundResource(R.drawable.bg_warning_ntp);
                    partyViewHolder.typeText.setTextColor(Color.parseColor("#c68157"));
                    partyViewHolder.amountText.setTextColor(Color.parseColor("#c68157"));
                    partyViewHolder.shareIcon.setEnabled(false);
                } else {
                    // A zero balance hides the type and amount. Every branch sets visibility,
                    // background and share state explicitly because holders are recycled and would
                    // otherwise keep the previous party's look.
                    partyViewHolder.rowLayout.setBackgroundResource(R.drawable.bg_other_ntp);
                    partyViewHolder.typeText.setVisibility(View.GONE);
                    partyViewHolder.amountText.setVisibility(View.GONE);
                    partyViewHolder.shareIcon.setEnabled(false);
                }
                break;
            case 2:
                AddPartyViewHolder addPartyViewHolder = (AddPartyViewHolder) holder;
                addPartyViewHolder.bindClickListener(position, party, listener);
                break;
        }
    }

    public static class PartyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, amountText, typeText;
        ImageView editIcon, deleteIcon, shareIcon;
        RelativeLayout rowLayout;

        public PartyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameText);
            amountText = view.findViewById(R.id.amountText);
            typeText = view.findViewById(R.id.typeText);
            editIcon = view.findViewById(R.id.editIcon);
            deleteIcon = view.findViewById(R.id.deleteIcon);
            shareIcon = view.findViewById(R.id.shareIcon);
            rowLayout = view.findViewById(R.id.rowLayout);
        }

        /**
         * All four controls call the same listener method, so the listener can tell edit, delete,
         * share and row taps apart only through the View argument it receives.
         */
        public void bindClickListeners(int position, Party party, PartyActionListener listener) {
            editIcon.setOnClickListener(v -> onEditClicked(listener, position, party, v));
            deleteIcon.setOnClickListener(v -> onDeleteClicked(listener, position, party, v));
            shareIcon.setOnClickListener(v -> onShareClicked(listener, position, party, v));
            rowLayout.setOnClickListener(v -> onRowClicked(listener, position, party, v));
        }

        /**
         * The four static helpers differ only in name; each forwards its arguments unchanged to
         * listener.onPartyAction.
         */
        public static void onEditClicked(PartyActionListener listener, int position, Party party, View view) {
            listener.onPartyAction(position, party, view);
        }

        public static void onDeleteClicked(PartyActionListener listener, int position, Party party, View view) {
            listener.onPartyAction(position, party, view);
        }

        public static void onShareClicked(PartyActionListener listener, int position, Party party, View view) {
            listener.onPartyAction(position, party, view);
        }

        public static void onRowClicked(PartyActionListener listener, int position, Party party, View view) {
            listener.onPartyAction(position, party, view);
        }

    }

    /**
     * Holder for the sentinel row; only addText takes clicks, and it reports the sentinel Party to
     * the same listener.
     */
    public static class AddPartyViewHolder extends RecyclerView.ViewHolder {
        TextView addText;

        public AddPartyViewHolder(View view) {
            super(view);
            addText = view.findViewById(R.id.addText);
        }

        public void bindClickListener(int position, Party party, PartyActionListener listener) {
            addText.setOnClickListener(v -> onAddClicked(listener, position, party, v));
        }

        public static void onAddClicked(PartyActionListener listener, int position, Party party, View view) {
            listener.onPartyAction(position, party, view);
        }
    }
}
