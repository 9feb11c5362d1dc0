/*
 * Shows parties in a RecyclerView with an add footer, using the same -100 id rule as the estimate
 * list. An item with party id -100 is type 2 and uses the footer layout; all others are type 1
 * party rows. A party row shows the name and the net of credit minus debit balance, labelled and
 * coloured by the direction of that balance. Clicks on a row or on the footer text are wrapped in
 * PartyClickListener and reach the shared OnPartyClickListener with the position, the party and
 * the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class PartyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Read directly for count, type and bind, so the footer must be an item of this list.
     */
    public List<Party> parties;
    public OnPartyClickListener callback;

    public PartyListAdapter(Activity activity, List<Party> parties, OnPartyClickListener callback) {
        this.activity = activity;
        this.parties = parties;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return this.parties.size();
    }

    @Override
    public int getItemViewType(int position) {
        Party party = this.parties.get(position);

        // an id of -100 marks the "add" footer row
        if (party.getParty_id() == -100) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int defaultPosition) {
        Party party = this.parties.get(defaultPosition);

        int viewType = getItemViewType(defaultPosition);

        switch (viewType) {
            case 1:
                PartyViewHolder partyViewHolder = (PartyViewHolder) holder;
                // The click is rebound on every bind, so the recycled holder's listener carries
                // this row's position and party.
                partyViewHolder.bindClick(defaultPosition, party, this.callback);

                partyViewHolder.nameText.setText(party.getParty_name());

                // A positive result means credit exceeds debit. Example: credit 500 and debit 200
                // give 300, shown as "You'll Get" in green. Credit 100 and debit 250 give -150,
                // shown as 150 with "You'll Give" in red.
                double balance = party.getCredit_bal() - party.getDebit_bal();

                if (balance > 0) {
                    partyViewHolder.balanceText.setText(FormatUtils.currencyFormat.format(balance));
                    // Both signed branches make the label visible again, because a zero balance on
                    // the holder's previous row may have hidden it.
                    partyViewHolder.balanceText.setVisibility(View.VISIBLE);
                    partyViewHolder.balanceLabelText.setVisibility(View.VISIBLE);
                    partyViewHolder.balanceLabelText.setText("You'll Get");
                    partyViewHolder.balanceText.setTextColor(Color.parseColor("#008000"));
                    partyViewHolder.balanceLabelText.setTextColor(Color.parseColor("#008000"));

                } else if (balance < 0) {
                    // Math.abs drops the sign; the label and colour carry the direction instead.
                    partyViewHolder.balanceText.setText(FormatUtils.currencyFormat.format(Math.abs(balance)));
                    partyViewHolder.balanceText.setVisibility(View.VISIBLE);
                    partyViewHolder.balanceLabelText.setVisibility(View.VISIBLE);
                    partyViewHolder.balanceLabelText.setText("You'll Give");
                    partyViewHolder.balanceText.setTextColor(Color.parseColor("#FF0000"));
                    partyViewHolder.balanceLabelText.setTextColor(Color.parseColor("#FF0000"));


                } else{
                    // At exactly zero only the label is hidden and the amount is formatted as 0.0;
                    // the amount's visibility is not set here and its colour returns to the layout's.
                    partyViewHolder.balanceLabelText.setVisibility(View.GONE);
                    partyViewHolder.balanceText.setText(FormatUtils.currencyFormat.format(0.0));
                    partyViewHolder.balanceText.setTextColor(partyViewHolder.balanceDefaultColors);
                }


                break;

            case 2:
                AddPartyViewHolder addPartyViewHolder = (AddPartyViewHolder) holder;
                addPartyViewHolder.bindAddClick(defaultPosition, party, this.callback);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same null-root inflation as the estimate list. A type other than 1 or 2 would return
        // null, which getItemViewType never produces.
        View v = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.party_row_layout, null);
                holder = new PartyViewHolder(v);
                break;

            case 2:
                v = inflater.inflate(R.layout.sales_add_footer_layout, null);
                holder = new AddPartyViewHolder(v);
                break;
        }
        return holder;

    }

    /**
     * Party row holder; only the row layout is given a click listener.
     */
    public static class PartyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, balanceLabelText, balanceText;
        ColorStateList balanceDefaultColors;
        View divider;
        RelativeLayout rowLayout;


        public PartyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.party_name);
            balanceLabelText = view.findViewById(R.id.party_balance_label);
            balanceText = view.findViewById(R.id.party_balance);
            // Captured right after lookup, before any bind recolours the text. It therefore holds
            // the layout's own colours, which the zero-balance case restores.
            balanceDefaultColors = balanceText.getTextColors();
            divider = view.findViewById(R.id.party_item_divider);
            rowLayout = view.findViewById(R.id.party_row);
        }

        /**
         * Type 0 routes the click to dispatchClick, and the position becomes the first argument of
         * onPartyAction.
         */
        public void bindClick(int defaultPosition, Party party, OnPartyClickListener partyClickListener){
            PartyClickListener listener = new PartyClickListener(partyClickListener, defaultPosition, party, 0);
            rowLayout.setOnClickListener(listener);

        }

        /**
         * notifyClick and the footer's notifyAdd make the same onPartyAction call, so the callback
         * can separate row and footer clicks only by the party or view passed.
         */
        private static void notifyClick(OnPartyClickListener partyClickListener, int defaultPosition, Party party, View actionView){
            partyClickListener.onPartyAction(defaultPosition, party, actionView);
        }

        public static void dispatchClick(OnPartyClickListener partyClickListener, int position, Party party, View actionView){
            notifyClick(partyClickListener, position, party, actionView);
        }


    }


    public static class AddPartyViewHolder extends RecyclerView.ViewHolder {

        TextView addText;

        public AddPartyViewHolder(View view) {
            super(view);
            addText = view.findViewById(R.id.sales_add_text);
        }

        /**
         * Type 1 reaches the default branch of PartyClickListener and so dispatchAdd. The footer
         * item with id -100 is passed as the party.
         */
        public void bindAddClick(int defaultPosition, Party party, OnPartyClickListener partyClickListener){
            PartyClickListener listener = new PartyClickListener(partyClickListener, defaultPosition, party, 1);
            addText.setOnClickListener(listener);
        }

        private static void notifyAdd(OnPartyClickListener partyClickListener, int defaultPosition, Party party, View actionView){
            partyClickListener.onPartyAction(defaultPosition, party, actionView);
        }

        public static void dispatchAdd(OnPartyClickListener partyClickListener, int position, Party party, View actionView){
            notifyAdd(partyClickListener, position, party, actionView);
        }

    }


}
