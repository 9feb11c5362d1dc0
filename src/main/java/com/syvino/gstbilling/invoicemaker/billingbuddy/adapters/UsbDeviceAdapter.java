/*
 * Shows each attached USB device with its product name, or its device name when the product name
 * is null, and marks the devices saved as default printers. On each bind it turns the device id
 * into text and scans the saved printers for the first one whose port equals it. If that printer
 * is the default, its printer_for value of BILL, KOT or BOTH picks a status string. The status
 * line is shown only when a string was picked. Clicks on the options icon and on the whole row go
 * to the one UsbDeviceActionListener.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;

import java.util.List;

/**
 * Lists attached USB devices. A saved default printer whose port is the device id adds the
 * documents it prints to the row's status, as PrinterAdapter does for Bluetooth devices.
 */
public class UsbDeviceAdapter extends RecyclerView.Adapter<UsbDeviceAdapter.UsbDeviceViewHolder> {

    public Activity activity;
    public List<UsbDevice> devices;
    /**
     * Saved USB printers; printer_port holds the device id as text.
     */
    List<PrinterModel> printerModels;
    public UsbDeviceActionListener listener;

    public UsbDeviceAdapter(Activity activity, List<UsbDevice> devices, List<PrinterModel> printerModels, UsbDeviceActionListener listener) {
        this.activity = activity;
        this.devices = devices;
        this.printerModels = printerModels;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public UsbDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsbDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usb_printer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UsbDeviceViewHolder holder, int position) {
        UsbDevice device = devices.get(position);
        holder.nameText.setText(device.getProductName() != null ? device.getProductName() : device.getDeviceName());
        holder.addressText.setText(device.getDeviceName());
        // Listeners are rebuilt on every bind so that they carry the current position and device.
        holder.bindClickListeners(position, device, listener);

        // Stays empty unless a matching default printer with a known printer_for is found, and
        // then the status line below is hidden.
        String status = "";
        // Concatenating with "" makes the id comparable with the text in printer_port. For
        // example, device id 1003 matches a port of "1003".
        String deviceId = "" + device.getDeviceId();
        for (PrinterModel printerModel : printerModels) {
            if (deviceId.equals(printerModel.getPrinter_port())) {
                if (printerModel.getIs_default() == 1) {
                    if (printerModel.getPrinter_for().equals("BILL")) {
                        status = activity.getResources().getString(R.string.bill_printer);
                    } else if (printerModel.getPrinter_for().equals("KOT")) {
                        status = activity.getResources().getString(R.string.kot_printer);
                    } else if (printerModel.getPrinter_for().equals("BOTH")) {
                        status = activity.getResources().getString(R.string.bill_and_kot_printer);
                    }
                }
                // The search stops at the first printer on this port even when that printer is not
                // the default, so a later default entry for the same port is never checked.
                break;
            }
        }
        // Both branches set the visibility because a recycled holder keeps the previous row's
        // state.
        if (status.length() > 0) {
            holder.statusText.setText(status);
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
    }

    public static class UsbDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView statusText;
        View optionsMenu;
        View rowContainer;

        public UsbDeviceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.textPrinterModel);
            addressText = view.findViewById(R.id.textPrinterAddress);
            statusText = view.findViewById(R.id.textPrinterStatus);
            optionsMenu = view.findViewById(R.id.optionsMenu);
            rowContainer = view.findViewById(R.id.printerItemContainer);
        }

        /**
         * Both views report to the same listener; the view passed tells them apart.
         */
        public void bindClickListeners(int position, UsbDevice device, UsbDeviceActionListener listener) {
            // The two listeners differ only in their last argument: 0 for the options icon and 1
            // for the row container.
            optionsMenu.setOnClickListener(new UsbDeviceClickListener(listener, position, device, 0));
            rowContainer.setOnClickListener(new UsbDeviceClickListener(listener, position, device, 1));
        }

        /**
         * Hands a click straight to the listener with the row's position and device.
         */
        public static void dispatchClick(UsbDeviceActionListener listener, int position, UsbDevice device, View view) {
            listener.onItemClick(position, device, view);
        }

        /**
         * Long clicks reach the same onItemClick as plain clicks, so the listener cannot tell the
         * two apart.
         */
        public static void dispatchLongClick(UsbDeviceActionListener listener, int position, UsbDevice device, View view) {
            listener.onItemClick(position, device, view);
        }
    }
}
