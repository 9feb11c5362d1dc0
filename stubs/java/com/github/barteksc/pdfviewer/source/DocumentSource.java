package com.github.barteksc.pdfviewer.source;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Stand-in for com.github.barteksc.pdfviewer.source.DocumentSource (android-pdf-viewer, not
 * served here): where PDFView reads a document from.
 */
public interface DocumentSource {
    ParcelFileDescriptor open(Context context) throws IOException;
}
