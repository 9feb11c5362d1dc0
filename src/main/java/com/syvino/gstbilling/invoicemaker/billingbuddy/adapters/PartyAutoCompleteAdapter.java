/*
 * Backs a party auto-complete field: it filters parties by name or phone and puts a blank header
 * row above any search results. getFilter hands out one lazily built PartyFilter. On its first
 * pass, performFiltering copies the party list, and every pass matches against that copy.
 * publishResults then clears the adapter and adds the matches back in order. getView and
 * getItemViewType tell the header, marked by party id -1, apart from ordinary rows, and
 * convertResultToString puts a picked party's name into the field.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

import java.util.ArrayList;
import java.util.List;

public class PartyAutoCompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * The same list handed to the ArrayAdapter constructor; getItem, getCount, getItemViewType and
     * getView all read from it.
     */
    private List<Party> parties;
    /**
     * Copy of parties taken on the first filtering pass and kept from then on, so every later
     * filter searches that copy.
     */
    private ArrayList<Party> filteredParties;
    private PartyFilter filter;
    private Activity activity;

    public PartyAutoCompleteAdapter(Activity activity, int resource, ArrayList<Party> parties) {
        super(activity, resource, parties);
        this.parties = parties;
        this.activity = activity;
    }

    public Party getItem(int position) {
        return parties.get(position);
    }

    /**
     * Returns 0 when no list was given, so a null list shows no rows.
     */
    public int getCount() {
        if (parties != null) {
            return parties.size();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so repeated getFilter calls share one PartyFilter.
        if (filter == null) {
            filter = new PartyFilter();
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows (party id -1, added by the filter) get type 2; every other party gets type
        // 1.
        if (parties.get(position).getParty_id() == -1) {
            return 2;
        } else {
            return 1;
        }
    }

    public static class PartyViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public TextView idText;
        public TextView headerText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is not reused: each call inflates a fresh header or row layout below
        // and overwrites vi.
        View vi = convertView;
        if (parties.get(position).getParty_id() == -1) {
            vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.party_header_2, null);
            PartyViewHolder holder = new PartyViewHolder();
            holder.headerText = (TextView) vi.findViewById(2131361898);
            vi.setTag(holder);
        } else {
            vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.party_row, null);
            PartyViewHolder holder = new PartyViewHolder();
            holder.nameText = (TextView) vi.findViewById(R.id.party_name_text);
            holder.phoneText = (TextView) vi.findViewById(R.id.party_phone_text);
            holder.idText = (TextView) vi.findViewById(R.id.party_id_text);
            vi.setTag(holder);
        }
        Party party = parties.get(position);
        if (party != null) {
            // Only ids above zero are filled in, so the header row, and any row whose id is zero
            // or below, keeps the layout's default text.
            if (party.getParty_id() > 0) {
                PartyViewHolder holder = (PartyViewHolder) vi.getTag();
                holder.nameText.setText(party.getParty_name());
                // A null or empty phone hides the view; otherwise it reads, for example, "(Mo.:
                // 9876543210)".
                if (party.getParty_phone() != null && !party.getParty_phone().isEmpty()) {
                    holder.phoneText.setVisibility(View.VISIBLE);
                    holder.phoneText.setText("(Mo.: " + party.getParty_phone() + ")");
                } else {
                    holder.phoneText.setVisibility(View.GONE);
                }
                holder.idText.setText("" + party.getParty_id());
            }
        }

        return vi;
    }

    public String toString() {
        return this.getClass().getName();
    }

    public class PartyFilter extends Filter {
        private PartyFilter() {
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Party) resultValue).getParty_name();
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();

            // Taken only on the first pass, so later passes search this copy rather than the
            // adapter's current contents.
            if (filteredParties == null)
                //temporary holder
                filteredParties = new ArrayList<Party>(parties);

            // A non-empty constraint yields the header plus any matches; a null or empty one
            // yields a copy of the whole snapshot with no header.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<Party> results = new ArrayList<Party>();

                // The header placeholder always comes first. So with a constraint, count is at
                // least 1 and publishResults calls notifyDataSetChanged even when nothing matched.
                Party party = new Party();
                party.setParty_id(-1);
                party.setParty_type("NONE");
                party.setParty_name("");
                results.add(party);
                for (int i = 0; i < filteredParties.size(); i++) {

                    // Case-insensitive substring match on the name, or on the phone when it is not
                    // null. For example, "98" matches any party whose phone contains 98, whatever
                    // its name.
                    if ((filteredParties.get(i).getParty_name().toLowerCase())
                            .contains((constraint.toString().toLowerCase()))
                            ||
                            (filteredParties.get(i).getParty_phone() != null &&
                                    (filteredParties.get(i).getParty_phone().toLowerCase())
                                            .contains((constraint.toString().toLowerCase())))

                            ) {

                        results.add(filteredParties.get(i));
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {

                ArrayList<Party> tempParties = new ArrayList<Party>(filteredParties);
                oReturn.values = tempParties;
                oReturn.count = tempParties.size();
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Empties the adapter before adding the new results in order; a null values list
            // leaves it empty with no notify call.
            clear();
            @SuppressWarnings("unchecked") final ArrayList<Party> list = (ArrayList<Party>) results.values;
            if (list != null) {
                int count = list.size();

                for (int i = 0; i < count; i++) {
                    add(list.get(i));
                }

                // With results the list is refreshed. An empty result, only possible with no
                // constraint and an empty snapshot, marks the data invalid instead.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        }
    }
}
