/*
 * Shows the parties being imported, one card per Party, and marks the fields and cards that carry
 * validation errors. onCreateViewHolder inflates party_list_item and caches its views in a
 * PartyViewHolder. onBindViewHolder then fills those views from parties at the given position. The
 * caller's list is kept by reference, so changes to it appear only after the RecyclerView is told
 * to rebind.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ImportPartyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Party> parties;
    public Activity activity;
    NumberFormat numberFormat;

    /**
     * Stores the given list by reference, and getItemCount and every bind read it on each call, so
     * it must not be null.
     */
    public ImportPartyAdapter(Activity activity, List<Party> parties) {
        this.activity = activity;
        this.parties = parties;
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = BillingHelpers.inflateLayout(parent, R.layout.party_list_item, null);
        RecyclerView.ViewHolder viewHolder = new PartyViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every branch below sets both the text and the color because holders are recycled.
        // Without that, a row bound after an error row would keep the error color.
        Party party = parties.get(position);
        PartyViewHolder viewHolder = (PartyViewHolder) holder;

        // Any non-empty name error blanks the name and switches it to the error color. A null or
        // empty error string counts as no error and shows the party name in the normal text color.
        if (party.getNameError() != null && !party.getNameError().isEmpty()) {
            viewHolder.partyName.setText("");
            viewHolder.partyName.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            viewHolder.partyName.setText(party.getParty_name());
            viewHolder.partyName.setTextColor(ContextCompat.getColor(activity,R.color.primary_text));
        }
        // A null or empty party type shows as Customer, so a row without a type still reads as a
        // customer.
        viewHolder.partyType.setText((party.getParty_type() == null || party.getParty_type().isEmpty()) ? "Customer" : party.getParty_type());
        viewHolder.partyPhone.setText((party.getParty_phone() == null || party.getParty_phone().isEmpty()) ? "" : party.getParty_phone());

        // GST type and GST number follow the same rule as the name. Each has its own error string,
        // checked separately, so one can be blanked while the other still shows.
        if (party.getGstTypeError() != null && !party.getGstTypeError().isEmpty()) {
            viewHolder.gstType.setText("");
            viewHolder.gstType.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            viewHolder.gstType.setText(party.getParty_gst_type());
            viewHolder.gstType.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
        }

        if (party.getGstError() != null && !party.getGstError().isEmpty()) {
            viewHolder.gstNumber.setText("");
            viewHolder.gstNumber.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            viewHolder.gstNumber.setText(party.getParty_gst_number());
            viewHolder.gstNumber.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
        }

        // Optional text fields fall back to an empty string, so a recycled row never keeps another
        // party's value.
        viewHolder.partyState.setText((party.getParty_state() == null || party.getParty_state().isEmpty()) ? "" : party.getParty_state());
        viewHolder.partyAddress.setText((party.getParty_address() == null || party.getParty_address().isEmpty()) ? "" : party.getParty_address());
        viewHolder.partyPincode.setText((party.getParty_pincode() == null || party.getParty_pincode().isEmpty()) ? "" : party.getParty_pincode());

        // Card styling reads the isHasError flag rather than the field error strings above. A
        // flagged card gets the error background and stroke, and any other card gets the normal
        // ones.
        if (party.isHasError()) {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.cardview_error_bg));
            viewHolder.cardView.setStrokeColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_bg));
            viewHolder.cardView.setStrokeColor(ContextCompat.getColor(activity, R.color.stroke_color));
        }

    }

    @Override
    public int getItemCount() {
        return parties.size();
    }

    public static class PartyViewHolder extends RecyclerView.ViewHolder {
        TextView partyName;
        TextView partyType;
        TextView partyPhone;
        TextView partyState;
        TextView partyAddress;
        TextView partyPincode;
        TextView gstType;
        TextView gstNumber;
        TextView balanceView;
        MaterialCardView cardView;

        /**
         * Looks up each view once per holder, so later binds reuse them without repeated
         * findViewById calls.
         */
        public PartyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            partyName = view.findViewById(R.id.party_name);
            partyType = view.findViewById(R.id.party_type);
            partyPhone = view.findViewById(R.id.party_phone);
            gstType = view.findViewById(R.id.gst_type);
            partyState = view.findViewById(R.id.party_state);
            partyAddress = view.findViewById(R.id.party_address);
            partyPincode = view.findViewById(R.id.party_pincode);
            gstNumber = view.findViewById(R.id.gst_number);
            balanceView = view.findViewById(R.id.balance_label);
        }
    }
}
