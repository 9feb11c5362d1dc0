/*
 * Shows a searchable list of parties with name and phone, and reports a tapped row to a
 * PartySelectionListener. parties holds the full list and filteredParties holds the list on
 * screen; both start as the same reference. The Filter replaces filteredParties with a new list of
 * matches, or with parties again when the query is empty. Binding reads from filteredParties, so
 * the positions handed to the listener are positions in the filtered list, not in the full list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

import java.util.ArrayList;
import java.util.List;

public class PartyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public String label;
    public Activity activity;
    /**
     * Full list used as the search source; the filter never reassigns it.
     */
    public List<Party> parties;
    /**
     * Rows currently shown; this is the same object as parties when no query is active.
     */
    public List<Party> filteredParties;
    public PartySelectionListener listener;

    public PartyAdapter(Activity ctx, List<Party> parties, PartySelectionListener listener) {
        this.activity = ctx;
        this.parties = parties;
        this.filteredParties = parties;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.party_adapter_item, null);
        return new PartyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Party partyModel = filteredParties.get(position);
        PartyViewHolder helper = (PartyViewHolder) holder;

        helper.nameView.setText(partyModel.getParty_name());
        // A null or empty phone shows "Not Available", so the row never shows a bare "M.: "
        // prefix.
        String phoneNumber = "Not Available";
        if ((partyModel.getParty_phone() != null) && (partyModel.getParty_phone().length() > 0)) {
            phoneNumber = partyModel.getParty_phone();
        }
        helper.phoneView.setText("M.: "+phoneNumber);

        helper.bind(position, partyModel, listener);

    }

    @Override
    public int getItemCount() {
        if (parties != null) {
            return filteredParties.size();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                // performFiltering runs on a worker thread under Filter's contract. The constraint
                // must be non-null, and an empty string restores the full list.
                String charString = constraint.toString();
                List<Party> shownList;

                if (charString.isEmpty()) {
                    shownList = parties;
                } else {
                    List<Party> filteredList = new ArrayList<>();

                    // Matching is a case-insensitive substring test on the name first, then on the
                    // phone. The continue stops a party that matches both from being added twice.
                    // For example, query "ar" matches the name "Garden Supplies" and the phone is
                    // not checked.
                    for (Party party : parties) {
                        if (party.getParty_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(party);
                            continue;
                        }
                        // Names must be non-null, while a null phone is skipped; for example,
                        // phone "98765" matches query "876".
                        if ((party.getParty_phone()!=null)&&(party.getParty_phone().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(party);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so the swap and redraw happen there. The cast expects
                // an ArrayList, and with an empty query the values are parties itself, so parties
                // must be an ArrayList too.
                filteredParties = (ArrayList<Party>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Holder for party rows; the whole row layout is the tap target.
     */
    public static class PartyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, phoneView;
        RelativeLayout itemLayout;

        public PartyViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.party_name);
            phoneView = (TextView) itemView.findViewById(R.id.party_phone);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_layout);
        }


        private static void forwardClick(final PartySelectionListener listener, int position,
                                         Party party, View view) {
            listener.onPartySelected(position, party, view);
        }

        /**
         * Static entry point that forwards the tap to onPartySelected with the row's filtered-list
         * position and party.
         */
        public static void dispatchClick(final PartySelectionListener listener, int position,
                                         Party party, View view) {
            PartyViewHolder.forwardClick(listener, position, party, view);
        }

        public void bind(int position, Party partyModel, PartySelectionListener listener) {
            // Rebuilt on each bind so the listener carries the current position and party; mode 8
            // is the value handed to DispatchClickListener.
            itemLayout.setOnClickListener(new DispatchClickListener(listener, position, 8, partyModel));
        }
    }
}
