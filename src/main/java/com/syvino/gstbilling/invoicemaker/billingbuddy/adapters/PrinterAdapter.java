/*
 * RecyclerView adapter that lists Bluetooth devices as printer rows with name, address and a
 * status line. The status combines the device's bond state with the role of a matching saved
 * printer, found by comparing the device address with each PrinterModel's printer port. Taps on
 * the action icon and on the row both go through DeviceItemClickListener, with kinds 0 and 1, back
 * to this holder's static methods and on to the DeviceClickCallback.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;

import java.util.List;

public class PrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String title;

    public Activity activity;

    /**
     * Row source: one row per device, in list order.
     */
    public List<BluetoothDevice> devices;

    /**
     * Saved printers, used only to label device rows and never to add rows, so the row count
     * depends on devices alone.
     */
    List<PrinterModel> printerModels;

    public DeviceClickCallback listener;

    public PrinterAdapter(Activity activity, List<BluetoothDevice> devices, List<PrinterModel> printerModels, DeviceClickCallback listener) {
        this.activity = activity;
        this.devices = devices;
        this.printerModels = printerModels;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BluetoothDevice bluetoothDevice = this.devices.get(position);
        PrinterViewHolder printerViewHolder = (PrinterViewHolder) holder;
        // A device with no name is shown as "UNKNOWN".
        printerViewHolder.nameText.setText(bluetoothDevice.getName() == null ? "UNKNOWN" : bluetoothDevice.getName());
        printerViewHolder.addressText.setText(bluetoothDevice.getAddress());
        printerViewHolder.bindClickListeners(position, bluetoothDevice, this.listener);
        // Status starts hidden and is shown again below only when some text was built, so a
        // recycled row never keeps another device's status.
        printerViewHolder.statusText.setVisibility(View.GONE);
        String status = "";

        // Example: a bonded device whose saved printer is the default for "BILL" ends up with
        // "Paired | " followed by the bill printer string.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            status = "Paired";
        }

        // Only the first saved printer with this address is looked at
        for (PrinterModel printerModel : printerModels) {
            if (bluetoothDevice.getAddress().equals(printerModel.getPrinter_port())) {
                // Only a default printer, with is_default 1, adds a role. A matching printer that
                // is not the default adds nothing but still ends the search.
                if (printerModel.getIs_default() == 1) {
                    // Roles other than "BILL", "KOT" and "BOTH" add no text.
                    if (printerModel.getPrinter_for().equals("BILL")) {
                        status = status + " | " + activity.getResources().getString(R.string.bill_printer);
                    } else if (printerModel.getPrinter_for().equals("KOT")) {
                        status = status + " | " + activity.getResources().getString(R.string.kot_printer);
                    } else if (printerModel.getPrinter_for().equals("BOTH")) {
                        status = status + " | " + activity.getResources().getString(R.string.bill_and_kot_printer);
                    }
                }
                break;
            }
        }

        // An empty status, such as for an unpaired device with no default saved printer, keeps the
        // line hidden.
        if (status.length() > 0) {
            printerViewHolder.statusText.setText(status);
            printerViewHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            printerViewHolder.statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrinterViewHolder(
                BillingHelpers.inflateLayout(parent, R.layout.layout_printer_item, null)
        );
    }

    public static class PrinterViewHolder extends RecyclerView.ViewHolder {

        TextView addressText;
        View divider;
        ImageView iconView;
        TextView nameText;
        RelativeLayout rowContainer;
        TextView statusText;

        public PrinterViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.textPrinterModel);
            this.addressText = (TextView) view.findViewById(R.id.textPrinterAddress);
            this.iconView = (ImageView) view.findViewById(R.id.imageAction);
            this.divider = view.findViewById(R.id.viewLinePrinter);
            this.statusText = (TextView) view.findViewById(R.id.textPrinterStatus);
            this.rowContainer = (RelativeLayout) view.findViewById(R.id.printerItemContainer);
        }

        /**
         * Entry point for DeviceItemClickListener kind 0, the icon. It and
         * bindClickListeners$lambda$2 make the same callback call, so the callback tells icon from
         * row by the view it gets.
         */
        public static void bindClickListeners$lambda$0(DeviceClickCallback callback, int position, BluetoothDevice device, View view) {
            notifyIconClick(callback, position, device, view);
        }

        public static void bindClickListeners$lambda$2(DeviceClickCallback callback, int position, BluetoothDevice device, View view) {
            notifyRowClick(callback, position, device, view);
        }

        private static void notifyIconClick(DeviceClickCallback callback, int position, BluetoothDevice device, View view) {
            callback.onItemClick(position, device, view);
        }

        private static void notifyRowClick(DeviceClickCallback callback, int position, BluetoothDevice device, View view) {
            callback.onItemClick(position, device, view);
        }

        /**
         * Rebuilt on every bind, so a recycled holder reports the current position and device.
         */
        public void bindClickListeners(int position, BluetoothDevice device, DeviceClickCallback callback) {
            this.iconView.setOnClickListener(new DeviceItemClickListener(callback, position, device, 0));
            this.rowContainer.setOnClickListener(new DeviceItemClickListener(callback, position, device, 1));
        }
    }
}
