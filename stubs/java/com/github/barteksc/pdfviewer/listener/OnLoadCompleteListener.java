package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (android-pdf-viewer,
 * not served here): told the page count once the document is open.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
