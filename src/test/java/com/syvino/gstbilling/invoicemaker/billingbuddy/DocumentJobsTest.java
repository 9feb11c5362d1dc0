/*
 * Tests for the generated-documents gallery and the PDF viewer. setUp signs in, writes a
 * one-paragraph PDF with iText and a three-byte spreadsheet file into files/Documents, and dates
 * the sheet earlier so that the PDF sorts first. openGallery reaches FileGallery from the home
 * screen, and the tests then click row and menu views and check the intents each click started.
 * Printing goes to a shadow PrintManager that keeps the job name and adapter in static fields. The
 * print test then calls that adapter's onWrite itself and compares the spooled bytes with the
 * source PDF.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.ListView;


import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The generated documents in files/Documents, browsed from the drawer's gallery
 * button (open, share, delete), and a PDF previewed, shared and printed in ViewPdf.
 */
@Config(shadows = DocumentJobsTest.RecordingPrintManager.class)
public class DocumentJobsTest extends AppTestBase {

    /** The print framework stands here for the system print spooler: it keeps the last job. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static fields are set by every print call in the JVM and kept between tests, so a test
         * must read them right after the click that prints.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        /**
         * Replaces the platform print call: the caller receives null instead of a PrintJob, and
         * the test relies only on the two recorded fields.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * Reassigned by setUp before every test, so each test starts with both files present.
     */
    File documents, invoicePdf, gstrXls;

    @Before
    public void setUp() throws Exception {
        signIn();
        documents = new File(context().getFilesDir(), "Documents");
        // mkdirs returns false when the folder already exists; the result is ignored because
        // either way the folder is there for the writes below.
        documents.mkdirs();
        invoicePdf = new File(documents, "INVOICE_7.pdf");
        Document document = new Document();
        // PdfWriter binds the document to the file stream: open must come before add, and close
        // finishes and writes the PDF so that the viewer and print tests can read a complete file.
        PdfWriter.getInstance(document, new FileOutputStream(invoicePdf));
        document.open();
        document.add(new Paragraph("Invoice 7 Total 1,180.00"));
        document.close();
        gstrXls = new File(documents, "GSTR_1_REPORT_01_06_2024_TO_30_06_2024.xls");
        // Only the name and extension of this file matter to the checks; its contents are never
        // read as a sheet.
        Files.write(gstrXls.toPath(), new byte[]{1, 2, 3});
        // 60,000 ms is one minute, so the sheet is older than the PDF and index 0 of a
        // newest-first list is the PDF.
        gstrXls.setLastModified(invoicePdf.lastModified() - 60_000); // the PDF is the newest
    }

    /**
     * Follows the home screen's gallery button: the next started intent must target FileGallery,
     * and launching with that same intent keeps any extras it carries.
     */
    FileGallery openGallery() {
        StartActivity home = launch(StartActivity.class);
        home.findViewById(R.id.emailButton).performClick();
        Intent toGallery = nextStarted(home);
        assertEquals(FileGallery.class.getName(), toGallery.getComponent().getClassName());
        return launch(FileGallery.class, toGallery);
    }

    @Test
    public void galleryOpensSharesAndDeletesDocuments() {
        FileGallery gallery = openGallery();
        // Two files, newest first, as arranged by the timestamps in setUp.
        assertEquals(2, gallery.files.size());
        assertEquals(invoicePdf, gallery.files.get(0));

        // For a PDF row the click opens the in-app viewer and passes the absolute path in
        // FILE_URL.
        rowView(gallery, R.id.recycler_view, 0).findViewById(R.id.pdf_layout).performClick();
        Intent viewer = nextStarted(gallery);
        assertEquals(ViewPdf.class.getName(), viewer.getComponent().getClassName());
        assertEquals(invoicePdf.getPath(), viewer.getStringExtra("FILE_URL"));

        Intent excel = new Intent(Intent.ACTION_VIEW).setType("application/vnd.ms-excel");
        ResolveInfo sheetApp = new ResolveInfo();
        sheetApp.activityInfo = new android.content.pm.ActivityInfo();
        sheetApp.activityInfo.packageName = "com.example.sheets";
        sheetApp.activityInfo.name = "Viewer";
        // Robolectric's package manager resolves no activity for an intent unless told to, so this
        // registers a handler for the spreadsheet view intent before the sheet row is clicked.
        Shadows.shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(excel, sheetApp);
        rowView(gallery, R.id.recycler_view, 1).findViewById(R.id.pdf_layout).performClick();
        Intent opened = nextStarted(gallery);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().endsWith(gstrXls.getName()));

        // Share wraps an ACTION_SEND in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        rowView(gallery, R.id.recycler_view, 0).findViewById(R.id.share_layout).performClick();
        Intent chooser = nextStarted(gallery);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("INVOICE_7.pdf"));

        // Deleting takes two steps: a popup menu whose first item is Delete, then a confirmation
        // dialog answered with its positive button.
        rowView(gallery, R.id.recycler_view, 0).findViewById(R.id.delete_layout).performClick();
        ListView menu = popupItems();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // "Delete"
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(invoicePdf.exists());
        // The gallery list shrinks in place, leaving the sheet at index 0.
        assertEquals(1, gallery.files.size());
        assertEquals(gstrXls, gallery.files.get(0));
    }

    @Test
    public void viewPdfSharesAndPrintsTheFileItShows() throws Exception {
        FileGallery gallery = openGallery();
        // The thumbnail opens the viewer as well, here with the PDF at row 0.
        rowView(gallery, R.id.recycler_view, 0).findViewById(R.id.img_pdf).performClick();
        ViewPdf preview = launch(ViewPdf.class, nextStarted(gallery));
        // Unlike the launch without extras in the last test, a launch with a valid FILE_URL keeps
        // the viewer open.
        assertFalse(preview.isFinishing());

        Shadows.shadowOf(preview).clickMenuItem(R.id.shareMenu);
        Intent share = nextStarted(preview);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("INVOICE_7.pdf"));

        // The print menu item reaches RecordingPrintManager, which stores the job name and the
        // adapter that the lines below drive.
        Shadows.shadowOf(preview).clickMenuItem(R.id.printMenu);
        assertEquals("Document", RecordingPrintManager.jobName);
        File spooled = new File(context().getCacheDir(), "spool.pdf");
        ParcelFileDescriptor out = ParcelFileDescriptor.open(spooled,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        // A one-element array lets the anonymous callback set a flag, because captured locals must
        // be effectively final.
        boolean[] finished = {false};
        // onWrite is called directly with all pages, and finished is checked straight afterwards
        // with no idling, so the adapter must call onWriteFinished before it returns.
        RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finished[0] = true;
                    }
                });
        // The descriptor is closed before the file is read back, so that everything written is in
        // the file.
        out.close();
        assertTrue(finished[0]);
        // Byte-for-byte equality means the adapter sends the stored PDF to the spooler unchanged.
        assertArrayEquals(Files.readAllBytes(invoicePdf.toPath()), Files.readAllBytes(spooled.toPath()));
    }

    @Test
    public void viewPdfWithoutAFileCloses() {
        // With no FILE_URL extra the viewer finishes during launch.
        assertTrue(launch(ViewPdf.class).isFinishing());
    }
}
