/*
 * Lists saved printers with their name, their address and a default badge, and reports taps on
 * each row's print icon. onBindViewHolder fills a PrinterViewHolder from printers at the given
 * position and attaches a DispatchClickListener to the icon. PrinterViewHolder.dispatchSelected is
 * a static entry point that hands the position, printer and view to
 * PrinterItemListener.onPrinterSelected.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;

import java.util.List;

public class PrinterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<PrinterModel> printers;
    public Activity activity;
    public PrinterItemListener listener;
    public String title;

    /**
     * Stores the list and the listener by reference, and the listener is handed to every row when
     * it is bound.
     */
    public PrinterListAdapter(Activity activity, List<PrinterModel> printers, PrinterItemListener listener) {
        this.activity = activity;
        this.printers = printers;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.printer_popup_list_item, null);
        RecyclerView.ViewHolder viewHolder = new PrinterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrinterModel printer = printers.get(position);
        PrinterViewHolder viewHolder = (PrinterViewHolder) holder;

        viewHolder.printerName.setText(printer.getPrinter_name());
        viewHolder.printerAddress.setText(printer.getPrinter_address());
        // The position is fixed into the click listener at bind time. After items move, the list
        // must be rebound for taps to report the right index.
        viewHolder.bindClickListener(position, printer, listener);

        // Shows the divider when this is the last row.
        if (position == printers.size() - 1)
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        // The badge shows only when is_default equals 1 and printer_for is BILL or KOT, each with
        // its own string. A default printer for any other purpose, or any non-default printer, has
        // the badge hidden.
        if (printer.getIs_default() == 1) {
            viewHolder.defaultLabel.setVisibility(View.VISIBLE);
            if (printer.getPrinter_for().equals("BILL"))
                viewHolder.defaultLabel.setText(activity.getResources().getString(R.string.bill_default_printer));
            else if (printer.getPrinter_for().equals("KOT"))
                viewHolder.defaultLabel.setText(activity.getResources().getString(R.string.kot_default_printer));
            else
                viewHolder.defaultLabel.setVisibility(View.GONE);
        } else {
            viewHolder.defaultLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    public static class PrinterViewHolder extends RecyclerView.ViewHolder {
        TextView printerName, printerAddress, defaultLabel;
        View dividerView;
        ImageView iconView;

        public PrinterViewHolder(View view) {
            super(view);
            printerName = view.findViewById(R.id.printer_name);
            printerAddress = view.findViewById(R.id.printer_address);
            iconView = view.findViewById(R.id.print_button);
            dividerView = view.findViewById(R.id.divider);
            defaultLabel = view.findViewById(R.id.default_label);
        }

        public void bindClickListener(int mPosition, PrinterModel printer, PrinterItemListener listener) {
            // Action code 7 goes into the listener together with the position and printer captured
            // at bind time.
            iconView.setOnClickListener(new DispatchClickListener(listener, mPosition,7,  printer));
        }

        /**
         * Forwards straight to onPrinterSelected, so the listener must not be null.
         */
        public static void dispatchSelected(PrinterItemListener listener, int mPosition, PrinterModel printer, View view) {
            notifySelected(listener, mPosition, printer, view);
        }

        private static void notifySelected(PrinterItemListener listener, int position, PrinterModel printer, View view) {
            listener.onPrinterSelected(position, printer, view);
        }
    }
}
