package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Stand-in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (android-pdf-viewer, not served
 * here): a page indicator that PDFView places on itself and keeps up to date.
 */
public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setPageNum(int pageNum);
}
