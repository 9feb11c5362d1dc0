/*
 * Previews a PDF from the absolute path in the FILE_URL extra and offers share and print from the
 * options menu. onCreate closes the screen at once when the extra is missing or null. Otherwise it
 * builds the File once, and that same pdfFile is used by loadPdf, the share intent and printPdf.
 * The viewer calls back into this activity on page changes, which retitle the screen, and on load
 * completion, which walks the bookmark outline.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.github.barteksc.pdfviewer.source.FileSource;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PdfPrintAdapter;

import java.io.File;
import java.util.List;

import androidx.core.view.WindowCompat;

public class ViewPdf extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private static final String TAG = "ViewPdf";

    PDFView pdfView;
    String documentTitle;
    /**
     * Set only when FILE_URL holds a path; share and print both read it.
     */
    File pdfFile;
    /**
     * Zero-based page index. loadPdf opens at it, and onPageChanged keeps it current.
     */
    Integer currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ViewPdf::applyWindowInsets);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Preview");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        Intent intent = getIntent();
        pdfView = (PDFView) findViewById(R.id.pdfView);
        // Without a usable path nothing can be shown, so a missing extra and a null value both
        // finish the activity.
        if (intent.hasExtra("FILE_URL")) {
            String fileUrl = intent.getStringExtra("FILE_URL");
            if(fileUrl != null) {
                pdfFile = new File(fileUrl);
                loadPdf(pdfFile);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // 7 selects the system bar insets
        androidx.core.graphics.Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, statusBarInsets.bottom);
        return insets;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.view_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.shareMenu) {
            // The authority packageName + ".provider" must match a FileProvider declared in the
            // manifest, and the file must lie under one of its configured paths, otherwise
            // getUriForFile throws IllegalArgumentException.
            String packageName = getApplicationContext().getPackageName();
            String uriString = packageName +".provider";
            Uri pdfUri = FileProvider.getUriForFile(this, uriString, pdfFile);
            // The content URI goes in EXTRA_STREAM with type application/pdf, and the intent is
            // started directly rather than through a chooser.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, pdfUri);

            startActivity(share);
        } else if(id == R.id.printMenu) {
            printPdf();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPdf(File file) {
        documentTitle = file.getName();
        // All configurator settings must be applied before load(), which starts opening the file.
        // spacing sets the gap between pages, and the scroll handle adds a draggable page
        // indicator.
        FileSource documentSource = new FileSource(file);
        PDFView.Configurator configurator = pdfView.fromSource(documentSource);
        configurator.defaultPage(currentPage);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(10);
        configurator.onPageError(this);
        configurator.load();


    }

    private void printPdf() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            // PdfPrintAdapter reads the file at this path. The job is named "Document" and uses
            // default attributes. Any exception while building or submitting it is caught and only
            // logged, so printing just does not start.
            PrintDocumentAdapter printAdapter = new PdfPrintAdapter(ViewPdf.this, pdfFile.getPath());
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    @Override
    public void onPageChanged(int selectedPage, int totalPages) {
        currentPage = selectedPage;
        setTitle(documentTitle + " " + (selectedPage + 1) +" / "+ totalPages);
    }

    @Override
    public void loadComplete(int loadedPages) {
        pdfView.getDocumentMeta();
        printOutline(pdfView.getTableOfContents(), "-");
    }

    /**
     * Depth-first walk over the bookmark tree. Each entry that has children recurses with one more
     * "-", so top-level children are visited with "--" and grandchildren with "---".
     */
    public void printOutline(List<PdfDocument.Bookmark> entries, String level) {
        for (PdfDocument.Bookmark entry : entries){
            if (!entry.getChildren().isEmpty())
                printOutline(entry.getChildren(), level+"-");
        }
    }

    /**
     * Resolves a display name for a content URI from its DISPLAY_NAME column. It falls back to the
     * URI's last path segment when the query yields no row or a null name. The suppression covers
     * getColumnIndex possibly returning -1.
     */
    @SuppressLint("Range")
    public String getFileName(Uri uri) {
        String result = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }
}
