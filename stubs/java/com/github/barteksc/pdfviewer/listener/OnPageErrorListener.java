package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener (android-pdf-viewer,
 * not served here): told a page that could not be drawn, and why.
 */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
