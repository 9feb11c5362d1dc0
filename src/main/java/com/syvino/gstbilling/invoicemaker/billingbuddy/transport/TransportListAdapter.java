/*
 * RecyclerView adapter that shows each transport as a row with its name and GSTIN, plus mobile and
 * address lines shown only when they have text. It keeps the list it is given by reference and
 * reads it on each bind, so the owner must call a notify method after changing that list. Each
 * bind attaches a DispatchClickListener to the row's icon, carrying the listener, the row position
 * and the model.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.DispatchClickListener;

import java.util.List;

public class TransportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list held by reference, not copied; getItemCount and onBindViewHolder read it
     * directly.
     */
    public List<TransportModel> transports;
    public Activity context;

    public TransportClickListener clickListener;


    public TransportListAdapter(Activity context, List<TransportModel> transports, TransportClickListener clickListener) {
        this.context = context;
        this.transports = transports;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return transports.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from one fixed layout, and viewType is ignored because there is only
        // one kind of row.
        View rawView = BillingHelpers.inflateLayout(parent, 2131558704, null);
        return new TransportViewHolder(rawView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransportModel model = transports.get(position);
        TransportViewHolder transportViewHolder = (TransportViewHolder) holder;
        transportViewHolder.nameText.setText(model.getTransport_name());
        transportViewHolder.gstText.setText("GSTIN.: " + model.getTransport_gst());

        // Visibility is set in both branches because holders are reused: a row with no mobile
        // would otherwise keep the visible state of an earlier row. A value of only spaces counts
        // as empty and hides the line.
        if (model.getTransport_mobile() != null && model.getTransport_mobile().toString().trim().length() > 0) {
            transportViewHolder.mobileText.setVisibility(View.VISIBLE);

            transportViewHolder.mobileText.setText("Mo.: " + model.getTransport_mobile());
        } else {
            transportViewHolder.mobileText.setVisibility(View.GONE);
        }

        // The address follows the same rule; for example, a value of two spaces trims to length 0,
        // so the line is GONE.
        if (model.getTransport_address() != null && model.getTransport_address().toString().trim().length() > 0) {
            transportViewHolder.addressText.setVisibility(View.VISIBLE);

            transportViewHolder.addressText.setText("Add.: " + model.getTransport_address());
        } else {
            transportViewHolder.addressText.setVisibility(View.GONE);
        }

        // Rebinding on each bind keeps the click tied to this position and model after the holder
        // is reused.
        transportViewHolder.bindClickListener(position, model, clickListener);
    }

    public static class TransportViewHolder extends RecyclerView.ViewHolder {
        TextView gstText, nameText, addressText, mobileText;
        ImageView deleteIcon;

        public TransportViewHolder(View itemView) {
            super(itemView);

            gstText = itemView.findViewById(R.id.gst_text);
            nameText = itemView.findViewById(R.id.transport_name_text);
            mobileText = itemView.findViewById(R.id.mobile_text);
            addressText = itemView.findViewById(R.id.address_text);

            // This icon is the only view that bindClickListener gives a listener to.
            deleteIcon = itemView.findViewById(R.id.view_edit_delete_icon);
        }

        /**
         * Static entry point that forwards to the listener through invokeClick with the same
         * arguments.
         */
        public static void notifyClick(TransportClickListener clickListener, int pos, TransportModel model, View view) {
            invokeClick(clickListener, pos, model, view);
        }

        private static void invokeClick(TransportClickListener c, int i, TransportModel m, View v) {
            c.onItemClick(i, m, v);
        }

        public void bindClickListener(int pos, TransportModel model, final TransportClickListener clickListener) {
            // 11 is the dispatcher's case for the edit icon click
            DispatchClickListener editClickListener = new DispatchClickListener(clickListener, pos, 11, model);
            deleteIcon.setOnClickListener(editClickListener);
        }
    }
}
