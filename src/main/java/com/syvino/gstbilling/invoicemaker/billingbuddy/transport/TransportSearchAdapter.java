/*
 * Searchable RecyclerView adapter listing transports by name and GSTIN. It holds the full list and
 * a filtered view of it; both start as the same list object. getFilter swaps the filtered view for
 * a case-insensitive name match, while refresh restores the full list. Rows bind a
 * DispatchClickListener on their clickable area, carrying the filter click listener, the position
 * and the model.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.DispatchClickListener;

import java.util.ArrayList;
import java.util.List;

public class TransportSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * filteredTransports is what the rows show; it is either the same object as transports or a
     * new list built by the filter.
     */
    public List<TransportModel> transports, filteredTransports;
    public Activity context;
    public String query;

    public TransportFilterClickListener clickListener;


    public TransportSearchAdapter(Activity context, List<TransportModel> transports, TransportFilterClickListener clickListener) {
        this.context = context;
        this.transports = transports;
        this.filteredTransports = transports;

        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null source list yields no rows; otherwise the count follows the filtered list.
        if (transports != null)
            return filteredTransports.size();

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, 2131558679, null);
        return new TransportSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransportModel model = filteredTransports.get(position);
        TransportSearchViewHolder searchViewHolder = (TransportSearchViewHolder) holder;

        searchViewHolder.titleText.setText(model.getTransport_name());

        // A null or empty GSTIN shows this placeholder; a value made only of spaces is not trimmed
        // and is printed as it is.
        String gstin = "Not Available";
        if (model.getTransport_gst() != null && model.getTransport_gst().length() > 0)
            gstin = model.getTransport_gst();

        searchViewHolder.gstText.setText("GSTIN.: " + gstin);

        searchViewHolder.bindClickListener(position, model, clickListener);
    }

    /**
     * Shows the full source list again, after the caller has refilled it in place.
     */
    public void refresh() {
        // Drops any active filter result and rebinds every row.
        filteredTransports = transports;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Under the Filter contract, performFiltering runs on a
        // worker thread and publishResults on the main thread, so the source list is read off the
        // main thread.
        return new Filter() {
            @Override
            public Filter.FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<TransportModel> result;

                // An empty query returns the source list itself rather than a copy.
                if (charString.isEmpty()) {
                    result = transports;
                } else {
                    ArrayList<TransportModel> filteredList = new ArrayList<>();
                    for (TransportModel transport : transports) {
                        // The match is case-insensitive and can fall anywhere in the name: the
                        // query ROAD keeps a transport named Road Carriers. The GSTIN is not
                        // searched.
                        if (transport.getTransport_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(transport);
                        }
                    }

                    result = filteredList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }


            @Override
            public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Swapping the list and calling notifyDataSetChanged redraws all rows with the new
                // matches.
                filteredTransports = (ArrayList<TransportModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public static class TransportSearchViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, gstText;

        RelativeLayout rowLayout;

        public TransportSearchViewHolder(View itemView) {
            super(itemView);

            gstText = itemView.findViewById(R.id.party_gst_text);
            titleText = itemView.findViewById(R.id.party_name_text);
            rowLayout = itemView.findViewById(R.id.parties_clickable_area);
        }

        /**
         * Static helper that forwards to the listener through invokeClick.
         */
        public static void notifyClick(TransportFilterClickListener clickListener, int pos, TransportModel model, View view) {
            invokeClick(clickListener, pos, model, view);
        }

        private static void invokeClick(TransportFilterClickListener c, int i, TransportModel m, View v) {
            c.onItemClick(i, m, v);
        }

        public void bindClickListener(int pos, TransportModel model, final TransportFilterClickListener clickListener) {
            // 10 is the dispatcher's case for this row click
            DispatchClickListener listener = new DispatchClickListener(clickListener, pos, 10, model);
            // The whole clickable area, not a single icon, reports the click.
            rowLayout.setOnClickListener(listener);
        }
    }
}
