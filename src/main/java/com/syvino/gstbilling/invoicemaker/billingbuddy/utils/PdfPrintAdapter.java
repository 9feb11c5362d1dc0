/*
 * Hands an already built PDF file at path to the Android print framework without drawing anything.
 * onLayout names the document after the file. onWrite streams the file's bytes into the descriptor
 * the framework supplies. Both methods check the cancellation signal before they report a result.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a finished PDF file to the Android print framework as it is: the file already holds its
 * pages, so layout only names the document and write copies the bytes.
 */
public class PdfPrintAdapter extends PrintDocumentAdapter {
    Context context;
    /**
     * The file is opened again on every onWrite, so it must still exist when the framework asks
     * for the pages.
     */
    String path;

    public PdfPrintAdapter(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The file name becomes the job's document name, and no page count is given.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // The second argument, true, reports that the layout changed.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8192 bytes at a time until read returns -1 at end of file.
            while ((read = in.read(buffer)) > 0) {
                // Cancellation is checked once per chunk, so the destination may already hold part
                // of the file when the job stops.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, read);
            }
            // The requested ranges are ignored because the whole file is always written, so every
            // page is reported.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        }
    }
}
