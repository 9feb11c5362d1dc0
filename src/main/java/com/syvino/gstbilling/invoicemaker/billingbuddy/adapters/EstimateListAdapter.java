/*
 * Feeds a RecyclerView with estimate rows plus an add footer, telling them apart by view type. An
 * item whose id is -100 becomes type 2 and uses the footer layout; every other item is type 1 and
 * is shown as an estimate row. onCreateViewHolder builds the holder for the type, and
 * onBindViewHolder recomputes the same type to cast that holder, fills the row text and attaches
 * fresh click listeners. Every click, whichever view it came from, reaches the shared
 * OnEstimateClickListener with the row position, the estimate and the clicked view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EstimateListModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class EstimateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Read directly on every count, type and bind call, so the footer has to be an item of this
     * list itself rather than something added by the adapter.
     */
    public List<EstimateListModel> estimates;
    /**
     * Compared with "DELIVERY_CHALLAN" on every estimate-row bind to choose the number prefix, so
     * it must not be null while the list holds estimate rows.
     */
    public String documentType;
    /**
     * Shared by all rows; each bind wraps it in new EstimateClickListener objects.
     */
    public OnEstimateClickListener clickListener;


    public EstimateListAdapter(Activity activity, List<EstimateListModel> products, String documentType, OnEstimateClickListener clickListener) {
        this.activity = activity;
        this.estimates = products;
        this.documentType = documentType;
        this.clickListener = clickListener;
    }


    @Override
    public int getItemCount() {
        return this.estimates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 must stay in step with the cases in onCreateViewHolder and
        // onBindViewHolder; a position past the end of the list throws from get.
        EstimateListModel estimateModel = this.estimates.get(position);

        // an id of -100 marks the "add" footer row
        if (estimateModel.getSale_estimate_id() == -100) {
            return 2;
        } else {
            return 1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int defaultPosition) {

        // The type is recomputed from the same item rather than read from the holder, so the cast
        // below matches the holder that onCreateViewHolder made for this item's type.
        EstimateListModel estimate = this.estimates.get(defaultPosition);

        int viewType = getItemViewType(defaultPosition);

        switch (viewType) {
            case 1:
                EstimateViewHolder estimateViewHolder = (EstimateViewHolder) holder;
                estimateViewHolder.partyNameText.setText(estimate.getParty_name());
                // Example: estimate_no 7 shows as "CHALLAN #7" when the document type is delivery
                // challan and as "EST #7" for any other type.
                if (documentType.equals("DELIVERY_CHALLAN")) {
                    estimateViewHolder.documentNumberText.setText("CHALLAN #" + estimate.getEstimate_no());
                } else {
                    estimateViewHolder.documentNumberText.setText("EST #" + estimate.getEstimate_no());
                }
                estimateViewHolder.dateText.setText(estimate.getEstimate_date());

                // The amount goes through the shared currency formatter in FormatUtils and gets a
                // fixed "Total : " prefix.
                estimateViewHolder.totalText.setText(  "Total : " + FormatUtils.currencyFormat.format(estimate.getTotal_amount()) );

                // Listeners are rebuilt on every bind because holders are recycled. Each new
                // listener captures this bind's position and estimate and replaces the one left
                // from the holder's previous row.
                estimateViewHolder.bindActions(defaultPosition, estimate, this.clickListener);

                break;

            // The footer takes no text from the model; only its add click is wired, with the
            // position and the footer item.
            case 2:
                AddEstimateViewHolder addEstViewHolder = (AddEstimateViewHolder) holder;
                addEstViewHolder.bindAddClick(defaultPosition, estimate, this.clickListener);
                break;
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null root, so the layout comes back unattached and RecyclerView attaches
        // it. A type other than 1 or 2 would leave holder null, but getItemViewType only produces
        // those two.
        View v = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.estimate_row_layout, null);
                holder = new EstimateViewHolder(v);
                break;

            case 2:
                v = inflater.inflate(R.layout.sales_add_footer_layout, null);
                holder = new AddEstimateViewHolder(v);
                break;
        }
        return holder;

    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets text and
     * listeners.
     */
    public static class EstimateViewHolder extends RecyclerView.ViewHolder {
        TextView partyNameText, documentNumberText, dateText, totalText, statusText, editButton;

        RelativeLayout rowLayout;
        ImageView pdfButton, emailButton, printButton;
        TextView convertButton;

        public EstimateViewHolder(View view) {
            super(view);
            partyNameText = view.findViewById(R.id.estimate_partyname_text);
            documentNumberText = view.findViewById(R.id.estimate_docno_text);
            dateText = view.findViewById(R.id.estimate_date_text);
            totalText = view.findViewById(R.id.estimate_total_text);
            statusText = view.findViewById(R.id.estimate_status_text);
            editButton = view.findViewById(R.id.estimate_edit_btn);
            rowLayout = view.findViewById(R.id.estimate_row);
            pdfButton = view.findViewById(R.id.estimate_pdf_image);
            emailButton = view.findViewById(R.id.estimate_email_image);
            printButton = view.findViewById(R.id.estimate_print_image);
            convertButton = view.findViewById(R.id.estimate_convert_text);
        }

        /**
         * Maps each clickable view to a type code: edit text 0, whole row 1, pdf image 2, print
         * image 3, email image 4, convert text 5. The code only chooses which dispatch method
         * runs. All of them forward the same arguments to onItemAction, so the clicked view is the
         * only thing that differs.
         */
        public void bindActions(int defaultPosition, EstimateListModel estimateListModel, OnEstimateClickListener estimateClickListener){
            EstimateClickListener editEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 0);
            EstimateClickListener viewEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 1);
            EstimateClickListener pdfEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 2);
            EstimateClickListener printEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 3);
            EstimateClickListener emailEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 4);
            EstimateClickListener shareEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 5);

            this.editButton.setOnClickListener(editEstimateClickListener);
            this.rowLayout.setOnClickListener(viewEstimateClickListener);
            this.pdfButton.setOnClickListener(pdfEstimateClickListener);
            this.printButton.setOnClickListener(printEstimateClickListener);
            this.emailButton.setOnClickListener(emailEstimateClickListener);
            this.convertButton.setOnClickListener(shareEstimateClickListener);

        }

        /**
         * The notify methods all match: each calls onItemAction with the position, model and view
         * it was given. The method chosen therefore does not change what the callback receives.
         */
        private static void notifyConvert(OnEstimateClickListener estimateClickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            estimateClickListener.onItemAction(defaultPosition, estimateListModel, view);
        }

        private static void notifyView(OnEstimateClickListener estimateClickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            estimateClickListener.onItemAction(defaultPosition, estimateListModel, view);
        }

        private static void notifyEmail(OnEstimateClickListener estimateClickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            estimateClickListener.onItemAction(defaultPosition, estimateListModel, view);
        }

        private static void notifyPdf(OnEstimateClickListener estimateClickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            estimateClickListener.onItemAction(defaultPosition, estimateListModel, view);
        }

        private static void notifyPrint(OnEstimateClickListener estimateClickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            estimateClickListener.onItemAction(defaultPosition, estimateListModel, view);
        }

        private static void notifyShare(OnEstimateClickListener estimateClickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            estimateClickListener.onItemAction(defaultPosition, estimateListModel, view);
        }


        /**
         * These public dispatch methods are what EstimateClickListener calls; each forwards to the
         * private notify method with the same suffix.
         */
        public static void dispatchConvert(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel, final View view){
            notifyConvert(clickListener, defaultPosition, estimateListModel, view);
        }

        public static void dispatchView(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel, final View view){
            notifyView(clickListener, defaultPosition, estimateListModel, view);
        }

        public static void dispatchEmail(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel,  final View view){
            notifyEmail(clickListener, defaultPosition, estimateListModel, view);
        }

        public static void dispatchPdf(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel, final View view){
            notifyPdf(clickListener, defaultPosition, estimateListModel, view);
        }

        public static void dispatchPrint(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel, final View view){
            notifyPrint(clickListener, defaultPosition, estimateListModel, view);
        }

        public static void dispatchShare(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel, final View view){
            notifyShare(clickListener, defaultPosition, estimateListModel, view);
        }

    }


    /**
     * Holder for the add footer row, which exposes only the add text view.
     */
    public static class AddEstimateViewHolder extends RecyclerView.ViewHolder {

        TextView addText;

        public AddEstimateViewHolder(View view) {
            super(view);
            addText = view.findViewById(R.id.sales_add_text);

        }

        /**
         * Type 6 lands in the default branch of EstimateClickListener and so in dispatchAdd. The
         * footer item itself, with its id of -100, is passed to the callback as the model.
         */
        public void bindAddClick(int defaultPosition, EstimateListModel estimateListModel, OnEstimateClickListener estimateClickListener){
            EstimateClickListener addEstimateClickListener = new EstimateClickListener(estimateClickListener, defaultPosition, estimateListModel, 6);
            this.addText.setOnClickListener(addEstimateClickListener);
        }


        private static void notifyAdd(OnEstimateClickListener clickListener, int defaultPosition, EstimateListModel estimateListModel, View view){
            clickListener.onItemAction(defaultPosition, estimateListModel, view);
        }

        public static void dispatchAdd(final OnEstimateClickListener clickListener, final int defaultPosition, final EstimateListModel estimateListModel, final View view){
            notifyAdd(clickListener, defaultPosition, estimateListModel, view);
        }

    }


}
