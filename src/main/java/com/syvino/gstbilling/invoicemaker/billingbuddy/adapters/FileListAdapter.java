/*
 * Shows a list of files in a RecyclerView, one row per File with its name, last-modified time and
 * an icon chosen by extension. onBindViewHolder formats the row and then binds four click targets.
 * Each target is wrapped in a FileClickListener that carries the row position, the file and a kind
 * from 0 to 3, so taps reach the caller's FileActionListener. The list is held by reference, so
 * the caller owns it and must notify the adapter after changing it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<File> files;
    public FileActionListener listener;
    public String label;

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        ImageView deleteIcon;
        RelativeLayout itemContainer;
        TextView nameText;
        ImageView pdfBadge;
        ImageView shareIcon;
        ImageView typeIcon;

        public FileViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.file_name_text);
            dateText = view.findViewById(R.id.file_date_text);
            typeIcon = view.findViewById(R.id.img_file_type);
            pdfBadge = view.findViewById(R.id.img_pdf);
            shareIcon = view.findViewById(R.id.share_layout);
            deleteIcon = view.findViewById(R.id.delete_layout);
            itemContainer = view.findViewById(R.id.pdf_layout);
        }

        /**
         * Listeners are replaced on every bind because holders are recycled; a listener kept from
         * an earlier bind would report the old position and file. Kinds 0 to 3 go to the share
         * icon, delete icon, PDF badge and row container in that order.
         */
        public void bindFileListeners(int position, File file, FileActionListener fileActionListener) {
            shareIcon.setOnClickListener(new FileClickListener(fileActionListener, position, file, 0));
            deleteIcon.setOnClickListener(new FileClickListener(fileActionListener, position, file, 1));
            pdfBadge.setOnClickListener(new FileClickListener(fileActionListener, position, file, 2));
            itemContainer.setOnClickListener(new FileClickListener(fileActionListener, position, file, 3));
        }

        /**
         * All four handlers pass the same arguments on unchanged, so the listener must tell the
         * tapped target apart by the view passed in.
         */
        public static void onPrimaryClick(FileActionListener listener, int position, File file, View v) {
            listener.onFileAction(position, file, v);
        }

        public static void onSecondaryClick(FileActionListener listener, int position, File file, View v) {
            listener.onFileAction(position, file, v);
        }

        public static void onBadgeClick(FileActionListener listener, int position, File file, View v) {
            listener.onFileAction(position, file, v);
        }

        public static void onContainerClick(FileActionListener listener, int position, File file, View v) {
            listener.onFileAction(position, file, v);
        }
    }

    public FileListAdapter(Activity activity, List<File> list,FileActionListener fileActionListener) {
        this.activity = activity;
        this.files = list;
        this.listener = fileActionListener;
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = files.get(position);
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        // File.lastModified gives milliseconds since the epoch, or 0 if the time cannot be read,
        // so an unreadable file shows the epoch in the local time zone.
        Date date = new Date(file.lastModified());
        // The pattern uses a 12-hour clock with an AM/PM marker, so a time of 14:05 shows as 02:05
        // PM. Locale.US keeps that marker in English whatever the device language.
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, hh:mm a", Locale.US);

        fileViewHolder.dateText.setText(sdf.format(date));
        if (file.getName() != null) {
            fileViewHolder.nameText.setText(file.getName());
            // Only the lowercase .pdf suffix counts, so a name ending in .PDF gets the image
            // placeholder and a hidden badge. Both branches set both views, so a recycled row
            // never keeps another file's icon.
            if (file.getName().endsWith(".pdf")) {
                fileViewHolder.pdfBadge.setVisibility(View.VISIBLE);
                fileViewHolder.typeIcon.setImageResource(R.drawable.doc_pdf_image_icon);
            } else {
                fileViewHolder.pdfBadge.setVisibility(View.GONE);
                fileViewHolder.typeIcon.setImageResource(R.drawable.image_placeholder);
            }
        }
        fileViewHolder.bindFileListeners(position, file, this.listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder type, so viewType is ignored.
        return new FileViewHolder(BillingHelpers.inflateLayout(parent, R.layout.file_list_item, null));
    }
}
