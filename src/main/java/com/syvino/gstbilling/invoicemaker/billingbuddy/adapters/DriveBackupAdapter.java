/*
 * Lists Google Drive backup files, titling each row "Backup" plus its creation time reformatted
 * for display. The creation time is turned into an RFC 3339 string, parsed with parseFormat as UTC
 * and printed with displayFormat; a string the pattern cannot parse leaves the date part blank.
 * The holder's bind wires the menu and delete buttons to DriveFileClickListener with modes 0 and
 * 1. The static dispatch methods here both end in DriveBackupClickListener.onDriveItemSelected.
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

import com.google.api.services.drive.model.File;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DriveBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The 'Z' is matched as literal text, not as a zone, so the constructor sets this format to
     * UTC. Locale.US keeps parsing independent of the device language.
     */
    DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * hh is a 12-hour hour printed next to the a marker, so 2:05 in the afternoon shows as "02:05
     * PM".
     */
    DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy, hh:mm a", Locale.US);
    public String label;
    public Activity activity;
    public List<File> files;
    public DriveBackupClickListener listener;

    public DriveBackupAdapter(Activity ctx, List<File> files, DriveBackupClickListener listener) {
        // UTC is required because the pattern reads the trailing Z as plain text; without it the
        // time would be read in the device zone. displayFormat keeps the device default zone, so
        // 10:30:00.000Z on a device at UTC+5:30 shows as 04:00 PM.
        parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.activity = ctx;
        this.files = files;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = BillingHelpers.inflateLayout(parent, R.layout.drive_backup_data_adapter_item, null);
        return new DriveBackupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        File partyModel = files.get(position);
        DriveBackupViewHolder helper = (DriveBackupViewHolder) holder;

        // Requires createdTime to be present. The string must carry milliseconds and end in Z to
        // match parseFormat; an offset form such as +05:30 fails the parse.
        String strDate = partyModel.getCreatedTime().toStringRfc3339();
        Date date;
        // Stays empty when parsing fails, so the title falls back to "Backup " with no date.
        String formattedStrDate = "";
        try {
            date = parseFormat.parse(strDate);
            formattedStrDate = displayFormat.format(date);


        } catch (ParseException e) {
            e.printStackTrace();

        }
        helper.titleView.setText("Backup " + formattedStrDate);
        helper.bind(position, partyModel, listener);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holder for Drive rows; the title view gets the text, and the two image buttons get listeners
     * in bind.
     */
    public static class DriveBackupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView menuButton, deleteButton;

        public DriveBackupViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            menuButton = (ImageView) itemView.findViewById(R.id.menu_button);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);

        }

        /**
         * Both dispatchers end in the same onDriveItemSelected call, so the listener tells menu
         * from delete only by the View passed in.
         */
        public static void dispatchClick(DriveBackupClickListener listener, int position,
                                         File driveFile, View view) {
            forwardClick(listener, position, driveFile, view);
        }

        public static void dispatchMenuClick(DriveBackupClickListener listener, int position,
                                             File driveFile, View view) {
            forwardMenuClick(listener, position, driveFile, view);
        }

        private static void forwardClick(DriveBackupClickListener listener, int position,
                                         File driveFile, View view) {
            listener.onDriveItemSelected(position, driveFile, view);
        }

        private static void forwardMenuClick(DriveBackupClickListener listener, int position,
                                             File driveFile, View view) {
            listener.onDriveItemSelected(position, driveFile, view);
        }

        /**
         * Mode 0 is the menu button and mode 1 the delete button. The listeners are rebuilt on
         * each bind so they carry the current position and file.
         */
        public void bind(int position, File driveFile, DriveBackupClickListener listener) {

            menuButton.setOnClickListener(new DriveFileClickListener(listener, position, driveFile, 0));
            deleteButton.setOnClickListener(new DriveFileClickListener(listener, position, driveFile, 1));
        }
    }


}
