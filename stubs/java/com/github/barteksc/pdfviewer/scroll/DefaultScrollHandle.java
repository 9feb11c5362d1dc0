package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle (android-pdf-viewer, not
 * served here): a small label at the right edge of the viewer showing the one-based page number.
 */
public class DefaultScrollHandle extends TextView implements ScrollHandle {

    public DefaultScrollHandle(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFDDDDDD);
        setPadding(16, 8, 16, 8);
    }

    /**
     * Pinned to the top right and never moved; the library's handle follows the scroll position
     * and can be dragged to change page.
     */
    @Override
    public void setupLayout(PDFView pdfView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pdfView.addView(this, params);
    }

    @Override
    public void destroyLayout() {
        if (getParent() instanceof RelativeLayout) {
            ((RelativeLayout) getParent()).removeView(this);
        }
    }

    @Override
    public void setPageNum(int pageNum) {
        setText(String.valueOf(pageNum));
    }
}
