/*
 * Lists local backup files from an array, using the same row layout as the Drive list. Each row is
 * titled "Backup" with the file's last-modified time. The delete button is hidden for these rows.
 * Tapping the menu button runs the single ActionCallback, which is not told which file was tapped.
 * The array is held by reference and must not be null, since getItemCount reads its length.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.io.File;

public class LocalBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String label;
    public Activity activity;
    public File[] files;
    public ActionCallback callback;

    public LocalBackupAdapter(Activity ctx, File[] files, ActionCallback callback) {
        this.activity = ctx;
        this.files = files;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the Drive backup item layout, so the ids looked up in LocalBackupViewHolder come
        // from that layout.
        View view = BillingHelpers.inflateLayout(parent, R.layout.drive_backup_data_adapter_item, null);
        return new LocalBackupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        File partyModel = files[position];
        LocalBackupViewHolder helper = (LocalBackupViewHolder) holder;

        String formattedStrDate = "";
        try {
            // lastModified() returns 0 when the time is unknown, and that 0 is formatted like any
            // other value. Any exception from formatting leaves the date blank.
            formattedStrDate = FormatUtils.formatMillis(partyModel.lastModified(), "dd/MM/yyyy, hh:mm a");


        } catch (Exception e) {
            e.printStackTrace();

        }
        helper.titleView.setText("Backup " + formattedStrDate);
        helper.bind(position, partyModel, callback);

    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public static class LocalBackupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView menuButton, deleteButton;

        public LocalBackupViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            menuButton = (ImageView) itemView.findViewById(R.id.menu_button);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
            // Hidden for local rows; bind attaches no listener to it.
            deleteButton.setVisibility(View.GONE);
        }
        /**
         * Ignores the position, file and view and just runs the callback; a null callback makes
         * the tap do nothing.
         */
        private static void forwardClick(ActionCallback listener, int position, File file, View view) {
          if (listener != null) {
              listener.onAction();
          }
        }

        public static void dispatchClick(int position, File file, View view) {
            LocalBackupViewHolder.forwardClick(null, position, file, view);
        }

        public void bind(int position, File file, ActionCallback callback) {
            // The lambda captures this bind's position and file, although forwardClick does not
            // use them.
            menuButton.setOnClickListener(v -> forwardClick(callback, position, file, v));
        }
    }
}
