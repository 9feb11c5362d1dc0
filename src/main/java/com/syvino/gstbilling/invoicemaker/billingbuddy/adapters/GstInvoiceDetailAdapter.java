/*
 * Lists GST invoice detail items in a RecyclerView, one row layout per item, with alternating row
 * shading. Each bind copies the party, invoice, tax and state fields of one GstInvoiceDetail into
 * the row's text views. Money goes through FormatUtils and rates through a local two-decimal
 * formatter. A flag set through setShowReturnDetails decides on each bind whether the return
 * number and date columns are filled and shown, or hidden.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class GstInvoiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String searchText;
    /**
     * Off by default. The setter does not notify the adapter, so rows already on screen change
     * only when they are bound again.
     */
    boolean showReturnDetails = false;
    public Activity activity;
    public List<GstInvoiceDetail> details;
    /**
     * Used for the GST rate and cess rate columns and fixed at exactly two decimals, so 18 shows
     * as "18.00" and 12.5 as "12.50".
     */
    NumberFormat decimalFormat;

    public GstInvoiceDetailAdapter(Activity activity, List<GstInvoiceDetail> details) {
        this.activity = activity;
        this.details = details;

        decimalFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    public void setShowReturnDetails(boolean showReturnDetails){
        this.showReturnDetails = showReturnDetails;
    }

    @Override
    public int getItemCount() {
        return this.details.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int defaultPosition) {
        // Both the item and the shading parity come from the holder's adapter position rather than
        // the position argument.
        GstInvoiceDetail invoiceDetail = this.details.get(holder.getAdapterPosition());

        int position = holder.getAdapterPosition();

        GstInvoiceViewHolder gstInvoiceViewHolder = (GstInvoiceViewHolder) holder;

        // alternate row shading
        if(position % 2 == 1) {
            // Example: position 3 gives 3 % 2 == 1 and this colour, while position 4 falls to
            // white below. Both branches set a colour, so a recycled holder never keeps its
            // previous shade.
            gstInvoiceViewHolder.rowLayout.setBackgroundColor(Color.parseColor("#2D000000"));
        }
        else {
            gstInvoiceViewHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }


        // Money columns use the shared currency formatter and the two rate columns use the local
        // two-decimal formatter; text columns are set straight from the model.
        gstInvoiceViewHolder.gstNumberText.setText(invoiceDetail.getGstnumber());
        gstInvoiceViewHolder.partyNameText.setText(invoiceDetail.getParty_name());
        gstInvoiceViewHolder.invoiceNoText.setText(invoiceDetail.getInvoice_no());
        gstInvoiceViewHolder.invoiceDateText.setText(invoiceDetail.getInvoice_date());
        gstInvoiceViewHolder.invoiceAmountText.setText(FormatUtils.currencyFormat.format(invoiceDetail.getInvoice_amount()));
        gstInvoiceViewHolder.gstPerText.setText(decimalFormat.format(invoiceDetail.getGst_per()));
        gstInvoiceViewHolder.cessRateText.setText(decimalFormat.format(invoiceDetail.getCess_rate()));
        gstInvoiceViewHolder.taxableValueText.setText(FormatUtils.currencyFormat.format(invoiceDetail.getTaxable_value()));
        gstInvoiceViewHolder.igstAmountText.setText(FormatUtils.currencyFormat.format(invoiceDetail.getIgst_amount()));
        gstInvoiceViewHolder.cgstAmountText.setText(FormatUtils.currencyFormat.format(invoiceDetail.getCgst_amount()));
        gstInvoiceViewHolder.sgstAmountText.setText(FormatUtils.currencyFormat.format(invoiceDetail.getSgst_amount()));
        gstInvoiceViewHolder.cessAmountText.setText(FormatUtils.currencyFormat.format(invoiceDetail.getCess_amount()));
        gstInvoiceViewHolder.stateText.setText(invoiceDetail.getState());

        // When the flag is off, these two views are hidden again, so a recycled holder does not
        // keep them visible.
        if(this.showReturnDetails){
            gstInvoiceViewHolder.returnNoText.setText(invoiceDetail.getReturn_no());
            gstInvoiceViewHolder.returnDateText.setText(invoiceDetail.getReturn_date());

            gstInvoiceViewHolder.returnNoText.setVisibility(View.VISIBLE);
            gstInvoiceViewHolder.returnDateText.setVisibility(View.VISIBLE);
        }
        else {
            gstInvoiceViewHolder.returnNoText.setVisibility(View.GONE);
            gstInvoiceViewHolder.returnDateText.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is only one row layout, so viewType is ignored and every item gets a
        // GstInvoiceViewHolder.
        View v = BillingHelpers.inflateLayout(parent, R.layout.gst_invoice_detail_layout, null);

        GstInvoiceViewHolder gstInvoiceViewHolder = new GstInvoiceViewHolder(v);
        return gstInvoiceViewHolder;
    }


    /**
     * Holds every column view of one GST detail row. The return number and date views start hidden
     * here, so a new holder is already in the hidden state before its first bind.
     */
    public static class GstInvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView gstNumberText, partyNameText,  invoiceNoText , invoiceDateText, returnNoText ,  returnDateText, invoiceAmountText ;
        TextView gstPerText , cessRateText, taxableValueText , igstAmountText, cgstAmountText , sgstAmountText , cessAmountText ;
        TextView extraText , extraTextTwo, extraTextThree  ;
        TextView stateText;



        LinearLayout rowLayout;


        public GstInvoiceViewHolder(View view) {
            super(view);

            gstNumberText = view.findViewById(R.id.gst_gstnumber_text);
            partyNameText = view.findViewById(R.id.gst_party_text);
            invoiceNoText = view.findViewById(R.id.gst_invoiceno_text);
            invoiceDateText = view.findViewById(R.id.gst_invoicedate_text);
            returnNoText = view.findViewById(R.id.gst_returnno_text);
            returnDateText = view.findViewById(R.id.gst_returndate_text);
            invoiceAmountText = view.findViewById(R.id.gst_invoiceamount_text);
            gstPerText = view.findViewById(R.id.gst_per_text);
            cessRateText = view.findViewById(R.id.cess_rate_text);
            taxableValueText = view.findViewById(R.id.gst_taxablevalue_text);
            igstAmountText = view.findViewById(R.id.gst_igstamount_text);
            cgstAmountText = view.findViewById(R.id.gst_cgstamount_text);
            sgstAmountText = view.findViewById(R.id.gst_sgstamount_text);
            cessAmountText = view.findViewById(R.id.cess_amount_text);
            extraText = view.findViewById(R.id.gst_taxcommission_text);
            extraTextTwo = view.findViewById(R.id.gst_total_taxcommission_text);

            extraTextThree = view.findViewById(R.id.gst_extra_text);

            stateText = view.findViewById(R.id.gst_state_text);


            rowLayout = view.findViewById(R.id.gst_detail_row_layout);

            returnNoText.setVisibility(View.GONE);
            returnDateText.setVisibility(View.GONE);
        }
    }

}
