/*
 * The library draws pages with Pdfium in tiles as they come into view and supports pinch zoom and
 * double tap. This stub instead renders every page to a full bitmap during load and stacks them in
 * a plain ScrollView with no zoom.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.source.DocumentSource;
import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer, not served here): a
 * vertical, scrolling list of the document's pages, drawn with android.graphics.pdf.PdfRenderer.
 * Where no renderer can run (for example in JVM tests) the pages are counted from the file's
 * page objects and shown as blank sheets. Loading reports the page count to the load listener,
 * then the shown page to the page-change listener, as the library does.
 */
public class PDFView extends RelativeLayout {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final ScrollView scrollView;
    private final LinearLayout pageList;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private byte[] raw;
    private int pageCount;
    private int currentPage;
    private Configurator configurator;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        scrollView = new ScrollView(context);
        pageList = new LinearLayout(context);
        pageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pageList, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> showPage(pageAt(y)));
    }

    public Configurator fromSource(DocumentSource docSource) {
        return new Configurator(docSource);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The information entries of the loaded document, or null before a document is loaded. */
    public PdfDocument.Meta getDocumentMeta() {
        return raw == null ? null : PdfDocument.Meta.read(raw);
    }

    /** The documents this app writes carry no outline, and this stand-in reads none: empty. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    public void jumpTo(int page) {
        // This stub ignores an out-of-range page, while the library moves to the nearest valid
        // page instead.
        if (page < 0 || page >= pageList.getChildCount()) {
            return;
        }
        final View target = pageList.getChildAt(page);
        scrollView.post(() -> scrollView.scrollTo(0, target.getTop()));
        showPage(page);
    }

    /** The settings of one load, as the library's fluent configurator gathers them. */
    public class Configurator {
        private final DocumentSource documentSource;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private ScrollHandle scrollHandle;
        private boolean annotationRendering = false;
        private int spacing = 0;

        private Configurator(DocumentSource documentSource) {
            this.documentSource = documentSource;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** PdfRenderer draws the page's annotations in display mode; the flag is kept as given. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        /** Gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(Configurator config) {
        if (configurator != null && configurator.scrollHandle != null) {
            configurator.scrollHandle.destroyLayout();
        }
        recycle();
        configurator = config;
        currentPage = -1;
        try {
            raw = readAll(config.documentSource);
        } catch (IOException e) {
            // A document that cannot be read is only logged, and no listener hears of it. The
            // library reports load failures to an OnErrorListener, which this configurator does
            // not offer.
            Log.e(TAG, "load pdf error", e);
            return;
        }
        int width = Math.min(getResources().getDisplayMetrics().widthPixels, 1080);
        int gap = Math.round(config.spacing * getResources().getDisplayMetrics().density);
        try (ParcelFileDescriptor descriptor = config.documentSource.open(getContext());
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                Bitmap bitmap = null;
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                } catch (RuntimeException e) {
                    if (config.onPageErrorListener != null) {
                        config.onPageErrorListener.onPageError(i, e);
                    }
                }
                addPage(bitmap, width, gap);
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // No renderer here: count the page objects and show blank sheets.
            recycle();
            pageCount = countPages(raw);
            for (int i = 0; i < pageCount; i++) {
                addPage(null, width, gap);
            }
        }
        if (config.scrollHandle != null) {
            config.scrollHandle.setupLayout(this);
        }
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pageCount);
        }
        jumpTo(Math.max(0, Math.min(config.defaultPage, pageCount - 1)));
    }

    private void addPage(Bitmap bitmap, int width, int gap) {
        ImageView view = new ImageView(getContext());
        view.setAdjustViewBounds(true);
        view.setBackgroundColor(Color.WHITE);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // Blank sheets take the A4 portrait ratio of 595 by 842 points: at a width of 1080
            // pixels the minimum height is 1080 * 842 / 595 = 1528.
            view.setMinimumHeight(width * 842 / 595);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = gap;
        pageList.addView(view, params);
    }

    private int pageAt(int scrollY) {
        int page = 0;
        for (int i = 0; i < pageList.getChildCount(); i++) {
            if (pageList.getChildAt(i).getTop() <= scrollY + scrollView.getHeight() / 2) {
                page = i;
            }
        }
        return page;
    }

    private void showPage(int page) {
        if (page == currentPage || configurator == null || pageCount == 0) {
            return;
        }
        currentPage = page;
        if (configurator.scrollHandle != null) {
            configurator.scrollHandle.setPageNum(page + 1);
        }
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    private void recycle() {
        pageList.removeAllViews();
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
        pageCount = 0;
    }

    private byte[] readAll(DocumentSource source) throws IOException {
        try (ParcelFileDescriptor descriptor = source.open(getContext());
             InputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Page objects ("/Type /Page", not "/Pages") in the uncompressed file text. */
    static int countPages(byte[] pdf) {
        // The pattern runs over the raw bytes, so it misses page objects packed inside compressed
        // object streams. Such files count fewer pages here, possibly none, unlike the library's
        // Pdfium, which reads them.
        Matcher m = PAGE_OBJECT.matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
