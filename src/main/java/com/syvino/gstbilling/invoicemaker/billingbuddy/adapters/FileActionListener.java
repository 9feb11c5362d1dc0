/*
 * Callback that receives the row position, its file and the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.view.View;

import java.io.File;

public interface FileActionListener {
    void onFileAction(int position, File file, View view);
}
