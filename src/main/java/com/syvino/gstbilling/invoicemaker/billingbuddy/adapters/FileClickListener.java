/*
 * Serves as one click listener for the four tap targets of a file row. The kind code chosen at
 * construction picks which static FileListAdapter.FileViewHolder hook receives the
 * FileActionListener, the position and the file.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import java.io.File;

public final class FileClickListener implements android.view.View.OnClickListener {
    /**
     * Values 0, 1 and 2 select the primary, container and secondary hooks; any other value falls
     * through to the badge hook.
     */
    public final int kind;
    public final FileActionListener adapter;
    public final int position;
    public final File file;

    /**
     * Despite its name, the adapter field holds the FileActionListener passed in here.
     */
    public FileClickListener(FileActionListener fileActionListener, int position, File file, int n) {
        this.kind = n;
        this.adapter = fileActionListener;
        this.position = position;
        this.file = file;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                FileListAdapter.FileViewHolder.onPrimaryClick(this.adapter, this.position, this.file, view);
                return;
            }
            case 1: {
                FileListAdapter.FileViewHolder.onContainerClick(this.adapter, this.position, this.file, view);
                return;
            }
            case 2: {
                FileListAdapter.FileViewHolder.onSecondaryClick(this.adapter, this.position, this.file, view);
                return;
            }
            default: {
                FileListAdapter.FileViewHolder.onBadgeClick(this.adapter, this.position, this.file, view);
                return;
            }
        }
    }
}
