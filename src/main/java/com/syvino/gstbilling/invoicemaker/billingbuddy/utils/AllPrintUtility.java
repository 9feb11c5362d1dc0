/*
 * Each public method gathers its figures, either from dbHelper or from lists the calling screen
 * already computed, and builds one file inside make(). make() turns any exception into a toast and
 * a null result, and a non-null file goes to deliver(), which acts on the first of its flags that
 * is set. Bills take the path bill, billPdf, billCopy: each copy name is rendered to memory on its
 * own, and the pages are then merged into one file. Vouchers and ledgers use the inner Pdf class,
 * which opens its document when constructed and finishes it in close(); report() wraps that class
 * for the product list and the report methods. The fonts, number formats and database helper are
 * set up once in the constructor and shared by every call.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.DatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.PrefManager;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.ThemeSelection;
import com.syvino.gstbilling.invoicemaker.billingbuddy.ViewPdf;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedger;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedgerItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.StockSummary;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Writes the app's documents and reports into getFilesDir()/Documents (where FileGallery lists
 * them) as PDF with iText 5, or as an .xls with POI, then opens, shares or prints each file as its
 * caller asks. Bills (invoice, order, estimate, challan, credit and debit note) are drawn on
 * HeaderFooterPageEvent's page frame, which already carries the company, party, totals, amount in
 * words, terms, bank and UPI details and the trial watermark; their item rows are summed per page
 * by TableRowCounter. Every other PDF gets WatermarkPageEvent, so users with no plan keep the
 * watermark on all of them. The invoice theme (number and colours) comes from getTheme.
 */
public class AllPrintUtility {
    /**
     * deliver() tells a PDF from a spreadsheet only by this suffix on the file name.
     */
    static final String PDF = ".pdf";
    /**
     * Used only for the party ledger workbook; any file without the PDF suffix is treated as a
     * spreadsheet when delivered.
     */
    static final String XLS = ".xls";
    /**
     * Pdf.grid right-aligns a column whose heading contains any of these words, ignoring case.
     * find() matches anywhere in the heading, so "Purchase Price" matches through "price". The
     * word boundaries keep "GSTIN" from matching "gst", so that column stays left while "GST" goes
     * right.
     */
    static final Pattern NUMBER_HEADING = Pattern.compile("(?i)amount|balance|total|debit|credit|qty|stock|invoices|price|purchase|\\bsale\\b|profit|value|rate|\\bgst\\b");

    /**
     * Supplies the files directory, resources, the theme screen's context, intents and toasts; a
     * finished activity can no longer start the hand-on intents.
     */
    Activity activity;
    BillingDatabaseHelper dbHelper;
    /**
     * Read only for the duplicate and triplicate copy settings; it may be null, in which case an
     * invoice is printed as a single copy.
     */
    PrintStatusCallback prefs;
    /**
     * rupee_font is passed only to the bill page events; the other documents draw the rupee sign
     * with text_font, through rupees().
     */
    BaseFont heading_font, heading_bold_font, text_font, rupee_font;
    /**
     * fontText is the 9 pt body type of every table row, fontSmall the 7.5 pt grey type for item
     * descriptions and GST rates, and fontBold the type for total rows and party names.
     */
    Font fontText, fontSmall, fontBold;
    /** Amounts with two decimals and Indian grouping, e.g. 1234.5 gives "1,234.50". */
    NumberFormat nf;
    /** Quantities and rates without trailing zeros, e.g. 2.0 gives "2". */
    DecimalFormat qtyFormat = new DecimalFormat("#.######");

    /**
     * A DatabaseHelper that is not a BillingDatabaseHelper is replaced by one on the same
     * database, as the page events need the fuller class.
     */
    public AllPrintUtility(Activity activity, DatabaseHelper dbHelper, PrintStatusCallback prefs) {
        this.activity = activity;
        // Reuses the caller's helper when it already has the fuller type, so no second helper is
        // opened for the same database.
        this.dbHelper = dbHelper instanceof BillingDatabaseHelper ? (BillingDatabaseHelper) dbHelper : new BillingDatabaseHelper(activity);
        this.prefs = prefs;
        nf = NumberFormat.getInstance(new Locale("en", "IN"));
        // Setting both the minimum and the maximum fraction digits to 2 fixes every amount at two
        // places: 3.456 prints as "3.46" and 5 as "5.00".
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        // The fonts are read from the APK's res/font entries when present, else the built-in
        // Helvetica is used. The rupee sign needs a font that has U+20B9.
        text_font = loadFont(BaseFont.HELVETICA, "res/font/opensans_regular.ttf");
        // Headings reuse the regular face, so only the bold face needs a second font load.
        heading_font = text_font;
        heading_bold_font = loadFont(BaseFont.HELVETICA_BOLD, "res/font/opensans_bold.ttf");
        // If the text font has the rupee sign it is reused. Otherwise the system Roboto is tried,
        // then the APK font again. When all of them fail, loadFont returns Helvetica, which has no
        // such sign.
        rupee_font = text_font.charExists(0x20B9) ? text_font : loadFont(BaseFont.HELVETICA, "/system/fonts/Roboto-Regular.ttf", "res/font/opensans_regular.ttf");
        // All three document fonts are derived from the loaded faces, so a fallback to Helvetica
        // changes every document at once.
        fontText = new Font(text_font, 9, Font.NORMAL, BaseColor.BLACK);
        fontSmall = new Font(text_font, 7.5f, Font.NORMAL, BaseColor.DARK_GRAY);
        fontBold = new Font(heading_bold_font, 9, Font.NORMAL, BaseColor.BLACK);
    }

    /**
     * The ledger screen hands its PrefManager; it shares PrintStatusCallback's preferences file,
     * which is read through the latter.
     */
    public AllPrintUtility(Activity activity, DatabaseHelper dbHelper, PrefManager prefManager) {
        this(activity, dbHelper, new PrintStatusCallback(activity));
    }

    /**
     * Tries each path in order as an embedded Identity-H font, so any Unicode glyph the file holds
     * can be drawn; the first path that loads wins.
     */
    private static BaseFont loadFont(String builtIn, String... paths) {
        for (String path : paths) {
            try {
                return BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            } catch (Exception e) {
                // Not in this build or on this device: try the next one.
            }
        }
        // The built-in face needs no file, but with CP1252 it can only draw characters in that
        // encoding. If even this fails, the constructor throws IllegalStateException.
        try {
            return BaseFont.createFont(builtIn, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- bills

    /**
     * share sends the invoice, otherwise it opens in ViewPdf. With duplicate or triplicate copies
     * switched on (InvoiceCopyNames) the file holds the original and each copy, each named on its
     * pages. from names the calling screen: the sale editor ("SALEACTIVITY") closes once its new
     * invoice is handed on.
     */
    public void PrintSaleInvoice(String invoiceNumber, int saleId, boolean share, String from) {
        // Holds one entry per copy; each entry is rendered separately and merged in this order.
        List<String> copies = new ArrayList<>();
        boolean duplicate = prefs != null && prefs.getBoolean("ENABLE_DUPLICATE", false);
        boolean triplicate = prefs != null && prefs.getBoolean("ENABLE_TRIPLICATE", false);
        // With no extra copies the single name is empty. With only duplicate set, the list becomes
        // "Original Copy" then the duplicate name, giving two renderings in one file.
        copies.add(duplicate || triplicate ? "Original Copy" : "");
        if (duplicate) {
            // prefs cannot be null here, because duplicate is true only when prefs was non-null.
            copies.add(prefs.getString("DUPLICATE_COPY_NAME", "Duplicate Copy"));
        }
        if (triplicate) {
            copies.add(prefs.getString("TRIPLICATE_COPY_NAME", "Triplicate Copy"));
        }
        // The name ends in the caller's invoice number, so bill() appends nothing. When
        // invoiceNumber is empty, though, the name is "SALE_INVOICE_", which ends in "_", and the
        // bill's own number is appended instead.
        File file = bill("INVOICE", "SALE_INVOICE_" + invoiceNumber, () -> dbHelper.getSaleBill(saleId), copies);
        if (file != null) {
            deliver(file, share, false, false, false);
            // The screen closes only after a file was made and handed on; on failure it stays open
            // with the toast shown by make().
            if ("SALEACTIVITY".equals(from)) {
                activity.finish();
            }
        }
    }

    public void PrintSaleOrder(int saleOrderId, boolean share) {
        // Each prefix ends in "_", so bill() appends the bill's number: number "SO/5" becomes
        // "SALE_ORDER_SO/5", which newFile saves as SALE_ORDER_SO_5.pdf.
        deliverBill("SALE ORDER", "SALE_ORDER_", () -> dbHelper.loadSaleBill(saleOrderId), share);
    }

    public void PrintSaleEstimate(int estimateId, boolean share) {
        deliverBill("ESTIMATE", "SALE_ESTIMATE_", () -> dbHelper.loadSaleEstimate(estimateId), share);
    }

    /**
     * fromSale: id is a sale, whose items are printed as its delivery challan; otherwise id is a
     * delivery challan.
     */
    public void PrintDeliveryChallan(int id, boolean share, boolean fromSale) {
        // The separate prefix keeps a challan printed from a sale from overwriting a stored
        // challan that has the same number.
        deliverBill("CHALLAN", fromSale ? "DELIVERY_CHALLAN_SALE_" : "DELIVERY_CHALLAN_",
                () -> fromSale ? dbHelper.getSaleBill(id) : dbHelper.getDeliveryChallanBill(id), share);
    }

    public void PrintCreditNote(int saleReturnId, boolean share) {
        deliverBill("CREDIT NOTE", "CREDIT_NOTE_", () -> dbHelper.loadSaleReturnBill(saleReturnId), share);
    }

    public void PrintPurchaseOrder(int purchaseOrderId, boolean share) {
        deliverBill("PUR. ORDER", "PURCHASE_ORDER_", () -> dbHelper.getPurchaseOrderBill(purchaseOrderId), share);
    }

    public void PrintDebitNote(int purchaseReturnId, boolean share) {
        deliverBill("DEBIT NOTE", "DEBIT_NOTE_", () -> dbHelper.getPurchaseReturnBill(purchaseReturnId), share);
    }

    /**
     * Preview of the chosen theme on the sample bill, written as THEME_SELECTION.pdf and shown
     * by the theme screen.
     */
    public void SelectTheme(ThemeSelection themeSelection, SaleBill saleBill, ThemeSelect themeSelect, Company company) {
        // Uses the bill, company and theme passed in instead of reading the database, and skips
        // deliver(), because the theme screen loads the file itself. Each preview overwrites the
        // last one.
        File file = make(() -> billPdf("INVOICE", "THEME_SELECTION", saleBill, company, themeSelect, single("")));
        if (file != null) {
            themeSelection.loadThemePdf();
        }
    }

    private void deliverBill(String title, String prefix, Callable<SaleBill> loader, boolean share) {
        // A single copy with an empty name, unlike a sale invoice, which may carry extra copies.
        File file = bill(title, prefix, loader, single(""));
        if (file != null) {
            deliver(file, share, false, false, false);
        }
    }

    /** prefix ending in "_" gets the bill's number appended. */
    private File bill(String title, String name, Callable<SaleBill> loader, List<String> copies) {
        // The loader runs inside make(), so a database failure, or a null bill failing at
        // getInvoice_no, ends in the toast and a null file.
        return make(() -> {
            SaleBill bill = loader.call();
            // The company and theme are read afresh for each bill, so a change made on another
            // screen shows on the next print.
            return billPdf(title, name.endsWith("_") ? name + bill.getInvoice_no() : name, bill, company(), theme(), copies);
        });
    }

    private File billPdf(String title, String name, SaleBill bill, Company company, ThemeSelect theme, List<String> copies) throws Exception {
        // Opening the stream truncates any earlier file of the same name, so reprinting a bill
        // replaces it.
        File file = newFile(name, PDF);
        Document merged = new Document(PageSize.A4);
        // Each copy is rendered to memory by billCopy, then its pages are imported one by one,
        // starting at page 1 as iText numbers them.
        PdfCopy copy = new PdfCopy(merged, new FileOutputStream(file));
        merged.open();
        for (String copyName : copies) {
            PdfReader reader = new PdfReader(billCopy(title, bill, company, theme, copyName));
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                copy.addPage(copy.getImportedPage(reader, page));
            }
            // Releases what the merge kept from this copy before the next copy is rendered, so
            // memory does not grow with the number of copies.
            copy.freeReader(reader);
            reader.close();
        }
        // Finishing the merged document also closes the file stream, as iText's writer does by
        // default.
        merged.close();
        return file;
    }

    /**
     * One copy on A4. The margins keep the item rows between HeaderFooterPageEvent's column titles
     * (top) and TableRowCounter's page total at y 308 (bottom).
     */
    private byte[] billCopy(String title, SaleBill bill, Company company, ThemeSelect theme, String copyName) throws DocumentException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4, 20, 20, 305, 312);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        HeaderFooterPageEvent event = new HeaderFooterPageEvent(activity, company, bill, dbHelper, theme, copyName,
                heading_font, heading_bold_font, text_font, rupee_font);
        // Set before the event is registered and the document opened, so the header on the first
        // page already carries the title.
        event.documentTitle = title;
        writer.setPageEvent(event);
        document.open();
        // A null item list is treated as empty; with no items no table is added, and the page
        // frame alone is printed.
        List<SalesBillItem> items = bill.getSalesBillItems() != null ? bill.getSalesBillItems() : new ArrayList<>();
        if (!items.isEmpty()) {
            PdfPTable table = itemTable(items, theme);
            // The row counter shares this writer and document and is attached before the table is
            // added, so it sees each page's rows as they are laid out.
            table.setTableEvent(new TableRowCounter(activity, writer, document, items, theme,
                    heading_font, heading_bold_font, text_font, rupee_font));
            document.add(table);
        }
        // Marks the page as having content, so a bill with no items still produces a page for the
        // page event to draw on, instead of iText refusing to close a document with no pages.
        writer.setPageEmpty(false);
        document.close();
        return out.toByteArray();
    }

    /**
     * One row per item, in HeaderFooterPageEvent's eight columns. Theme 1 rules each row, theme 2
     * shades every other row with the theme colour, theme 3 draws a full grid.
     */
    private PdfPTable itemTable(List<SalesBillItem> items, ThemeSelect theme) throws DocumentException {
        PdfPTable table = BillingHelpers.createPercentTable(100f, 8);
        // The widths are relative and total 7.3, so the item name column takes 2.0 / 7.3, about 27
        // % of the table.
        table.setWidths(new float[]{0.3f, 2.0f, 0.7f, 0.7f, 0.6f, 1.0f, 1.0f, 1.0f});
        BaseColor color = themeColor(theme);
        int number = 0;
        for (SalesBillItem item : items) {
            number++;
            Phrase name = new Phrase(text(item.getProduct_name()), fontText);
            if (!text(item.getItem_description()).isEmpty()) {
                // The description and serial number go on their own lines in the small font,
                // making the row taller rather than the column wider.
                name.add(new Chunk("\n" + item.getItem_description(), fontSmall));
            }
            if (!text(item.getItem_serial_no()).isEmpty()) {
                name.add(new Chunk("\nS/N: " + item.getItem_serial_no(), fontSmall));
            }
            Phrase gst = new Phrase(nf.format(item.getGst_amount()), fontText);
            // The rate is formatted without trailing zeros, so 18.0 shows as "(18%)" under the GST
            // amount.
            gst.add(new Chunk("\n(" + qtyFormat.format(item.getGst_per()) + "%)", fontSmall));
            Phrase[] cells = {new Phrase(String.valueOf(number), fontText), name, new Phrase(text(item.getHsn()), fontText),
                    new Phrase(qtyFormat.format(item.getQty()), fontText), new Phrase(text(item.getMeasurement()), fontText),
                    new Phrase(nf.format(item.getBase_price()), fontText), gst, new Phrase(nf.format(item.getTotal_amount()), fontText)};
            for (int column = 0; column < cells.length; column++) {
                PdfPCell cell = new PdfPCell(cells[column]);
                // The serial number is centred, the item name left-aligned, and every figure
                // column right-aligned.
                int align = column == 0 ? Element.ALIGN_CENTER : column == 1 ? Element.ALIGN_LEFT : Element.ALIGN_RIGHT;
                // Any theme number other than 2 or 3 gets the theme 1 style, so an unknown theme
                // still prints with row rules.
                if (theme.getThemeNo() == 3) {
                    BillingHelpers.styleCellBorderWidth(cell, align, Element.ALIGN_MIDDLE, Rectangle.BOX, 0.5f);
                    cell.setBorderColor(color);
                } else if (theme.getThemeNo() == 2) {
                    BillingHelpers.styleCellBorderWidth(cell, align, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 0f);
                    // Counting starts at 1, so the second, fourth and later even rows are shaded.
                    if (number % 2 == 0) {
                        BillingHelpers.setCellBackground(tint(color.getRed()), tint(color.getGreen()), tint(color.getBlue()), cell);
                    }
                } else {
                    BillingHelpers.styleCellBorderWidth(cell, align, Element.ALIGN_MIDDLE, Rectangle.BOTTOM, 0.5f);
                    cell.setBorderColor(BaseColor.LIGHT_GRAY);
                }
                BillingHelpers.setAllPadding(cell, 4f, 4f, 4f, 6f);
                table.addCell(cell);
            }
        }
        return table;
    }

    /** 15 % of the colour over white. */
    private static int tint(int component) {
        // Integer arithmetic truncates. The default colour 0x50, 0x9A, 0xFF becomes 229, 240, 255:
        // for red, 255 - 175 * 15 / 100 = 255 - 26.
        return 255 - (255 - component) * 15 / 100;
    }

    // ---------------------------------------------------------------- POS bill

    /**
     * The sale laid out for a roll of widthMm (58 mm) in the POS receipt's order: logo, company,
     * party, items with charsPerLine setting the type size, totals, payment, UPI QR, bank
     * details, terms, greeting. The page is as long as the bill. share sends it, otherwise it
     * opens in ViewPdf.
     */
    public void PrintSaleOrderThermal(String invoiceNumber, int saleId, boolean share, String from, int widthMm, int charsPerLine,
                                      boolean printLogo, boolean printGstDetails, boolean printUpiQr, boolean printTerms, boolean printBankDetails) {
        File file = make(() -> {
            SaleBill bill = dbHelper.getSaleBill(saleId);
            Company company = company();
            // Converts millimetres to points: 58 mm gives about 164.4 pt of page width, and 152.4
            // pt inside the 6 pt margins.
            float width = widthMm * 72f / 25.4f;
            float margin = 6f;
            float inner = width - 2 * margin;
            // Assumes a character about 0.55 of the type size wide. At 32 characters the size is
            // 152.4 / 17.6, about 8.66 pt; at 48 it is about 5.77 pt. Size is capped at 9, and a
            // charsPerLine of 0 divides to infinity, so the cap applies.
            float size = Math.min(9f, inner / (charsPerLine * 0.55f));
            Font normal = new Font(text_font, size), bold = new Font(heading_bold_font, size), big = new Font(heading_bold_font, size * 1.5f);

            // One column locked to the inner width, so calculateHeights can measure the whole
            // receipt before the page size is chosen.
            PdfPTable receipt = new PdfPTable(1);
            receipt.setTotalWidth(inner);
            receipt.setLockedWidth(true);
            if (printLogo && company.getCompany_logo() != null) {
                // The logo bytes are read directly by iText. Scaling to 60 % of the width keeps
                // its proportions.
                Image logo = Image.getInstance(company.getCompany_logo());
                logo.scaleToFit(inner * 0.6f, inner * 0.6f);
                // The false flag keeps the cell from resizing the image, so the size set by
                // scaleToFit stands.
                receiptLine(receipt, new PdfPCell(logo, false), Element.ALIGN_CENTER, false);
            }
            receiptText(receipt, company.getCompany_name(), big, Element.ALIGN_CENTER, false);
            receiptText(receipt, company.getCompany_address(), normal, Element.ALIGN_CENTER, false);
            if (!text(company.getCompany_number()).isEmpty()) {
                receiptText(receipt, "Phone: " + company.getCompany_number(), normal, Element.ALIGN_CENTER, false);
            }
            if (printGstDetails && !text(company.getGst_number()).isEmpty()) {
                receiptText(receipt, "GSTIN: " + company.getGst_number(), bold, Element.ALIGN_CENTER, false);
            }
            Party party = bill.getParty();
            // The whole party section is skipped when the bill has no party or the party has no
            // name, even if a phone or GSTIN exists.
            if (party != null && !text(party.getParty_name()).isEmpty()) {
                receiptText(receipt, "Bill To: " + party.getParty_name(), bold, Element.ALIGN_LEFT, true);
                if (!text(party.getParty_phone()).isEmpty()) {
                    receiptText(receipt, "Mo.: " + party.getParty_phone(), normal, Element.ALIGN_LEFT, false);
                }
                if (printGstDetails && !text(party.getParty_gst_number()).isEmpty()) {
                    receiptText(receipt, "GSTIN: " + party.getParty_gst_number(), normal, Element.ALIGN_LEFT, false);
                }
            }
            // The number printed is the caller's, while the date comes from the stored bill.
            receiptPair(receipt, "Bill No: " + invoiceNumber, "Date: " + text(bill.getInvoice_date()), normal, true);

            // Relative widths: the item name column takes 2.2 of 5.3 parts of the inner width.
            PdfPTable items = new PdfPTable(new float[]{2.2f, 0.8f, 1.1f, 1.2f});
            items.setWidthPercentage(100);
            for (String head : new String[]{"Item", "Qty", "Rate", "Total"}) {
                items.addCell(receiptCell(head, bold, "Item".equals(head) ? Element.ALIGN_LEFT : Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            }
            double totalQty = 0;
            List<SalesBillItem> lines = bill.getSalesBillItems() != null ? bill.getSalesBillItems() : new ArrayList<>();
            for (SalesBillItem item : lines) {
                // The rate and total follow the printed receipt: with GST details the price
                // before tax and the taxable amount, then a GST line.
                double rate = printGstDetails ? (item.isIncluding_gst() ? item.getBase_price() : item.getSale_rate())
                        : (item.isIncluding_gst() ? item.getSale_rate() : item.getBase_price_print());
                items.addCell(receiptCell(text(item.getProduct_name()), normal, Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                items.addCell(receiptCell(qtyFormat.format(item.getQty()), normal, Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                items.addCell(receiptCell(AppUtils.formatAmount(rate), normal, Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                // With GST details the total column shows the taxable amount, and the amount after
                // tax goes on the GST line below.
                items.addCell(receiptCell(AppUtils.formatAmount(printGstDetails ? item.getTaxable_amount() : item.getTotal_amount()), normal, Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                if (printGstDetails) {
                    PdfPCell gst = receiptCell("GST@" + qtyFormat.format(item.getGst_per()) + "  " + AppUtils.formatAmount(item.getGst_amount())
                            + "   Final " + AppUtils.formatAmount(item.getTotal_amount()), normal, Element.ALIGN_RIGHT, Rectangle.NO_BORDER);
                    // The GST line spans all four columns, directly under its item.
                    gst.setColspan(4);
                    items.addCell(gst);
                }
                // Quantities of every unit are summed as plain numbers.
                totalQty += item.getQty();
            }
            PdfPCell itemsCell = new PdfPCell(items);
            receiptLine(receipt, itemsCell, Element.ALIGN_LEFT, true);

            receiptPair(receipt, "Total Qty: " + qtyFormat.format(totalQty), "Sub Total " + AppUtils.formatAmount(printGstDetails ? bill.getTaxable_amount() : bill.getTotal_amount()), normal, true);
            if (printGstDetails) {
                // The SGST and CGST split is shown only when both are positive and IGST is zero.
                // Otherwise one IGST line is printed, so a bill with no tax at all shows "IGST"
                // with zero.
                if (bill.getCgst_tax_amount() > 0 && bill.getSgst_tax_amount() > 0 && bill.getIgst_tax_amount() == 0) {
                    receiptPair(receipt, "SGST", AppUtils.formatAmount(bill.getSgst_tax_amount()), normal, false);
                    receiptPair(receipt, "CGST", AppUtils.formatAmount(bill.getCgst_tax_amount()), normal, false);
                } else {
                    receiptPair(receipt, "IGST", AppUtils.formatAmount(bill.getIgst_tax_amount()), normal, false);
                }
            }
            receiptPair(receipt, "Grand Total", AppUtils.formatAmount(bill.getTotal_amount()), big, true);
            // The payment lines appear only when a payment mode is named and something was paid.
            if (!text(bill.getCashBankName()).isEmpty() && bill.getPaid_amount() > 0) {
                receiptPair(receipt, "Payment Mode:", bill.getCashBankName(), normal, true);
                receiptPair(receipt, "Received Amt.:", AppUtils.formatAmount(bill.getPaid_amount()), normal, false);
            }
            // Exact double comparison: any difference prints a balance line, and an amount paid
            // above the total prints a negative balance.
            if (bill.getPaid_amount() != bill.getTotal_amount()) {
                receiptPair(receipt, "Balance Amt.:", AppUtils.formatAmount(bill.getTotal_amount() - bill.getPaid_amount()), normal, false);
            }
            // Looked up even when the QR is off. The UPI link carries the payee id, the name with
            // spaces as "+", the bill total and the transaction reference from AppUtils.
            CashBankModel upi = dbHelper.findUpiCashBank(0);
            if (printUpiQr && upi != null) {
                Bitmap qr = AppUtils.generateQrCode("upi://pay?pa=" + upi.getUpi_id() + "&pn=" + text(upi.getCash_bank_name()).replace(" ", "+")
                        + "&am=" + AppUtils.formatPlainAmount(bill.getTotal_amount()) + "&mc=5411&tr=" + AppUtils.getTransactionId(company, bill) + "&cu=INR", 200);
                // Without a bitmap the QR section and its caption are both left out.
                if (qr != null) {
                    Image image = Image.getInstance(png(qr));
                    image.scaleToFit(inner * 0.6f, inner * 0.6f);
                    receiptLine(receipt, new PdfPCell(image, false), Element.ALIGN_CENTER, true);
                    receiptText(receipt, "Scan this QR code to pay", normal, Element.ALIGN_CENTER, false);
                }
            }
            CashBankModel bank = dbHelper.getCashBankForPrint(0);
            if (printBankDetails && bank != null) {
                receiptText(receipt, "Bank Details", bold, Element.ALIGN_LEFT, true);
                receiptText(receipt, ReceiptPrinter.bankDetailsText(bank), normal, Element.ALIGN_LEFT, false);
            }
            List<TermsCondition> terms = dbHelper.getTermsConditions();
            if (printTerms && terms != null && !terms.isEmpty()) {
                receiptText(receipt, "Terms & Conditions", bold, Element.ALIGN_LEFT, true);
                receiptText(receipt, ReceiptPrinter.termsText(terms), normal, Element.ALIGN_LEFT, false);
            }
            HashMap<String, String> settings = dbHelper.getSettings();
            // A missing setting gives the default text. A setting present but empty, or stored as
            // null, gives an empty text, which the next check leaves off.
            String greeting = settings != null && settings.containsKey("GREETING_MESSAGE") ? settings.get("GREETING_MESSAGE")
                    : "Thank you for ordering!\nPlease visit again.";
            if (!text(greeting).isEmpty()) {
                receiptText(receipt, greeting, bold, Element.ALIGN_CENTER, true);
            }
            // The branding line stays unless the setting is exactly "false", and it also prints
            // when no settings could be read.
            if (settings == null || !"false".equals(settings.get("ENABLE_BRANDING"))) {
                receiptText(receipt, "Powered by Billing Buddy.", normal, Element.ALIGN_CENTER, false);
            }

            File out = newFile("POS_INVOICE_" + invoiceNumber, PDF);
            // The page is exactly as tall as the measured receipt plus the top and bottom margins,
            // so the whole bill fits on one page with no break.
            Document document = new Document(new Rectangle(width, receipt.calculateHeights() + 2 * margin), margin, margin, margin, margin);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(out));
            // The same watermark event as the A4 documents, so a receipt follows the same
            // watermark rule.
            writer.setPageEvent(new WatermarkPageEvent(dbHelper, 0, false, ""));
            document.open();
            document.add(receipt);
            document.close();
            return out;
        });
        if (file != null) {
            deliver(file, share, false, false, false);
        }
    }

    private PdfPCell receiptCell(String value, Font font, int align, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(text(value), font));
        BillingHelpers.styleCellTopPadding(cell, align, Element.ALIGN_MIDDLE, border, 1f);
        BillingHelpers.styleCellAlignPadding(cell, align, Element.ALIGN_MIDDLE, 0f, 0f);
        // Set after the helper calls, so the 2 pt bottom padding holds whatever they set.
        cell.setPaddingBottom(2f);
        return cell;
    }

    /** ruled: a line above, as the receipt's dashed separators. */
    private void receiptLine(PdfPTable receipt, PdfPCell cell, int align, boolean ruled) {
        cell.setHorizontalAlignment(align);
        BillingHelpers.styleCellVerticalBorder(cell, 2f, 2f, ruled ? Rectangle.TOP : Rectangle.NO_BORDER, ruled ? 0.5f : 0f);
        // Zero side padding lets nested tables, such as pairs and the item table, span the full
        // receipt width.
        cell.setPaddingLeft(0f);
        cell.setPaddingRight(0f);
        receipt.addCell(cell);
    }

    private void receiptText(PdfPTable receipt, String value, Font font, int align, boolean ruled) {
        // Null or empty values add no line, so missing company or party fields leave no blank gap.
        if (!text(value).isEmpty()) {
            receiptLine(receipt, new PdfPCell(new Phrase(value, font)), align, ruled);
        }
    }

    private void receiptPair(PdfPTable receipt, String left, String right, Font font, boolean ruled) {
        // Two equal columns: the label is left-aligned and the value right-aligned on the same
        // line.
        PdfPTable pair = new PdfPTable(2);
        pair.setWidthPercentage(100);
        pair.addCell(receiptCell(left, font, Element.ALIGN_LEFT, Rectangle.NO_BORDER));
        pair.addCell(receiptCell(right, font, Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
        receiptLine(receipt, new PdfPCell(pair), Element.ALIGN_LEFT, ruled);
    }

    // ---------------------------------------------------------------- vouchers

    /** share sends the receipt, otherwise it opens in ViewPdf; from is the calling screen's tag. */
    public void PrintMoneyInOut(int id, boolean moneyOut, boolean share, String from) {
        File file = make(() -> {
            MoneyInOut money = dbHelper.getMoneyInOut(id, moneyOut);
            // A money-out voucher uses its text number; a money-in receipt uses its numeric
            // receipt number.
            String number = moneyOut ? text(money.getOutNumber()) : String.valueOf(money.getReceipt_number());
            Pdf pdf = new Pdf((moneyOut ? "MONEY_OUT_RECEIPT_" : "MONEY_IN_RECEIPT_") + number);
            pdf.header(moneyOut ? "PAYMENT OUT" : "PAYMENT RECEIPT",
                    (moneyOut ? "Voucher No: " : "Receipt No: ") + number + "     Date: " + text(money.getDate()));
            pdf.party(moneyOut ? "PAID TO" : "RECEIVED FROM", money.getParty());
            // The mode's name comes from the cash and bank table by id. When no such row exists,
            // the text stored on the entry is printed.
            CashBankModel mode = dbHelper.findCashBankById(money.getPayment_mode_id());
            PdfPTable details = pdf.grid(new String[]{"Particulars", "Details"}, new float[]{1f, 2f});
            pdf.row(details, false, "Amount", rupees(money.getAmount()));
            // Reads the double's own text, so 1500 is passed as "1500.0".
            pdf.row(details, false, "Amount in Words", NumberToWords.toWords(String.valueOf(money.getAmount())));
            pdf.row(details, false, "Payment Mode", mode != null ? text(mode.getCash_bank_name()) : text(money.getPayment_mode()));
            pdf.row(details, false, "Reference No.", text(money.getRef_no()));
            pdf.row(details, false, "Notes", text(money.getNotes()));
            pdf.add(details);
            pdf.signature();
            return pdf.close();
        });
        if (file != null) {
            deliver(file, share, false, false, false);
        }
    }

    public void PrintExpense(int expenseId, boolean share) {
        File file = make(() -> {
            Expense expense = dbHelper.getExpense(expenseId);
            Pdf pdf = new Pdf("EXPENSE_" + text(expense.getExpense_no()));
            // With no category the subtitle shows only the number and date.
            String category = expense.getCategory() != null ? text(expense.getCategory().getCategory_name()) : "";
            pdf.header("EXPENSE", "Expense No: " + text(expense.getExpense_no()) + "     Date: " + text(expense.getExpense_date())
                    + (category.isEmpty() ? "" : "     Category: " + category));
            // The paid-to block appears only for a party with a name.
            if (expense.getParty() != null && !text(expense.getParty().getParty_name()).isEmpty()) {
                pdf.party("PAID TO", expense.getParty());
            }
            PdfPTable items = pdf.grid(new String[]{"#", "Item", "HSN", "Qty", "Rate", "GST", "Amount"}, new float[]{0.3f, 2.2f, 0.8f, 0.6f, 1f, 1f, 1.1f});
            int n = 0;
            if (expense.getExpensesDetails() != null) {
                for (ExpenseItemList item : expense.getExpensesDetails()) {
                    pdf.row(items, false, String.valueOf(++n), item.getItem_name(), item.getHsn_code(), qtyFormat.format(item.getQty()),
                            nf.format(item.getRate()), nf.format(item.getGst_amount()) + " (" + qtyFormat.format(item.getGst_per()) + "%)", nf.format(item.getTotal_amount()));
                }
            }
            pdf.add(items);
            PdfPTable totals = pdf.grid(new String[]{"Summary", "Amount"}, new float[]{2f, 1f});
            pdf.row(totals, false, "Taxable Amount", nf.format(expense.getTaxable_amount()));
            pdf.row(totals, false, "SGST", nf.format(expense.getSgst_tax_amount()));
            pdf.row(totals, false, "CGST", nf.format(expense.getCgst_tax_amount()));
            pdf.row(totals, false, "IGST", nf.format(expense.getIgst_tax_amount()));
            pdf.row(totals, false, "Discount", nf.format(expense.getDiscount_amount()));
            pdf.row(totals, false, "Round Off", nf.format(expense.getRound_off()));
            pdf.row(totals, true, "Total", rupees(expense.getTotal_amount()));
            pdf.row(totals, false, "Paid", nf.format(expense.getPaid_amount()));
            // The balance is worked out here: total 1,000 with 400 paid prints 600.00.
            pdf.row(totals, false, "Balance", nf.format(expense.getTotal_amount() - expense.getPaid_amount()));
            totals.setHorizontalAlignment(Element.ALIGN_RIGHT);
            // The summary is narrowed to 45 % and pushed to the right, under the amount columns.
            totals.setWidthPercentage(45);
            pdf.add(totals);
            // The words are for the full total, not the balance.
            pdf.note("Amount in Words: " + NumberToWords.toWords(String.valueOf(expense.getTotal_amount())));
            if (!text(expense.getExpense_notes()).isEmpty()) {
                pdf.note("Notes: " + expense.getExpense_notes());
            }
            pdf.signature();
            return pdf.close();
        });
        if (file != null) {
            deliver(file, share, false, false, false);
        }
    }

    // ---------------------------------------------------------------- party ledger

    /**
     * ledgerMode 0 lists Total and Balance (getPartyLedger), any other mode Debit and Credit
     * (getPartyLedger2), as the ledger screen does. Of share, print and download the first one
     * set is done; none set opens the PDF in ViewPdf.
     */
    public void PrintPartyLedger(int partyId, String startDate, String endDate, int ledgerMode, boolean share, boolean print,
                                 boolean download, boolean includeZeroBalance) {
        File file = make(() -> {
            // The PDF and the workbook share ledger, ledgerHeads, ledgerRows and ledgerTotals, so
            // both show the same cells.
            PartyLedger ledger = ledger(partyId, startDate, endDate, ledgerMode, includeZeroBalance);
            // The party name and dates go into the name, and newFile replaces other characters: "A
            // & B Traders" becomes "A___B_Traders".
            Pdf pdf = new Pdf("PARTY_LEDGER_" + partyName(ledger) + "_" + startDate + "_" + endDate);
            pdf.header("PARTY LEDGER", "From " + startDate + " To " + endDate);
            pdf.party("PARTY", ledger.getParty());
            String[] heads = ledgerHeads(ledgerMode);
            PdfPTable table = pdf.grid(heads, new float[]{0.9f, 2f, 1f, 1.1f, 1.1f});
            for (String[] row : ledgerRows(ledger, ledgerMode)) {
                pdf.row(table, false, row);
            }
            for (String[] row : ledgerTotals(ledger, ledgerMode)) {
                // Total rows come after every entry and are printed bold with the heavier rule.
                pdf.row(table, true, row);
            }
            pdf.add(table);
            return pdf.close();
        });
        if (file != null) {
            deliver(file, share, print, download, false);
        }
    }

    /** The ledger as an .xls sheet; share, print (opens it in a spreadsheet app) or download. */
    public void PartyLedgerExcel(int partyId, String startDate, String endDate, int ledgerMode, boolean share, boolean print,
                                 boolean download, boolean includeZeroBalance) {
        File file = make(() -> {
            PartyLedger ledger = ledger(partyId, startDate, endDate, ledgerMode, includeZeroBalance);
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("Party Ledger");
            // Uses the company carried by the ledger, else the current one, which is never null.
            Company company = ledger.getCompany() != null ? ledger.getCompany() : company();
            int r = 0;
            sheet.createRow(r++).createCell(0).setCellValue(text(company.getCompany_name()));
            BillingHelpers.setRowCellValues(sheet.createRow(r++), 0, "Party", 1, partyName(ledger));
            BillingHelpers.setRowCellValues(sheet.createRow(r++), 0, "From", 1, startDate);
            BillingHelpers.setRowCellValues(sheet.createRow(r++), 0, "To", 1, endDate);
            // Leaves row 4 blank, so the heading row of the table lands on row 5.
            r++;
            List<String[]> rows = new ArrayList<>();
            rows.add(ledgerHeads(ledgerMode));
            rows.addAll(ledgerRows(ledger, ledgerMode));
            rows.addAll(ledgerTotals(ledger, ledgerMode));
            for (String[] values : rows) {
                HSSFRow row = sheet.createRow(r++);
                for (int c = 0; c < values.length; c++) {
                    // Every value is written as text, so amounts in the sheet are the nf strings,
                    // not numbers a spreadsheet can sum.
                    row.createCell(c).setCellValue(values[c]);
                }
            }
            File out = newFile("PARTY_LEDGER_" + partyName(ledger) + "_" + startDate + "_" + endDate, XLS);
            // The stream closes even when writing fails; the exception then reaches make().
            try (OutputStream stream = new FileOutputStream(out)) {
                workbook.write(stream);
            }
            workbook.close();
            return out;
        });
        if (file != null) {
            deliver(file, share, print, download, false);
        }
    }

    private PartyLedger ledger(int partyId, String startDate, String endDate, int ledgerMode, boolean includeZeroBalance) {
        return ledgerMode == 0 ? dbHelper.getPartyLedger(partyId, startDate, endDate, includeZeroBalance)
                : dbHelper.getPartyLedger2(partyId, startDate, endDate, includeZeroBalance);
    }

    private static String partyName(PartyLedger ledger) {
        // Empty when there is no party, so the file name then reads "PARTY_LEDGER__" followed by
        // the dates.
        return ledger.getParty() != null ? text(ledger.getParty().getParty_name()) : "";
    }

    private static String[] ledgerHeads(int ledgerMode) {
        return ledgerMode == 0 ? new String[]{"Date", "Particulars", "No.", "Total", "Balance"}
                : new String[]{"Date", "Particulars", "No.", "Debit", "Credit"};
    }

    /** The cells the ledger screen shows for each entry, blank where it hides one. */
    private List<String[]> ledgerRows(PartyLedger ledger, int ledgerMode) {
        List<String[]> rows = new ArrayList<>();
        if (ledger.getItems() == null) {
            return rows;
        }
        for (PartyLedgerItem item : ledger.getItems()) {
            String detail = text(item.getDetail());
            // The receivable opening line is printed without a number.
            String number = detail.equals("Receivable Opening Balance") ? "" : text(item.getInvoice_no());
            if (ledgerMode == 0) {
                // In this mode opening lines leave Total blank, and payment lines leave Balance
                // blank.
                boolean opening = detail.equals("Receivable Opening Balance") || detail.equals("Payable Beginning Balance") || detail.equals("Payable Opening Balance");
                boolean payment = detail.equals("Payment In") || detail.equals("Payment Out");
                rows.add(new String[]{text(item.getDate()), detail, number, opening ? "" : nf.format(item.getTotal()), payment ? "" : nf.format(item.getBalance())});
            } else {
                // The line's balance, not its amount, goes under Debit when isdebit is set, and
                // under Credit otherwise.
                rows.add(new String[]{text(item.getDate()), detail, number, item.isIsdebit() ? nf.format(item.getBalance()) : "",
                        item.isIsdebit() ? "" : nf.format(item.getBalance())});
            }
        }
        return rows;
    }

    private List<String[]> ledgerTotals(PartyLedger ledger, int ledgerMode) {
        List<String[]> rows = new ArrayList<>();
        if (ledgerMode != 0) {
            // Only the debit and credit layout gets a totals row, taken from the ledger's own
            // sums.
            rows.add(new String[]{"", "Total", "", nf.format(ledger.getDebitBal()), nf.format(ledger.getCreditBal())});
        }
        // The sign picks the label and the absolute value is printed: an ending balance of -250
        // prints "Closing Payable Balance" with 250.00.
        rows.add(new String[]{"", ledger.getEndingBal() >= 0 ? "Closing Receivable Balance" : "Closing Payable Balance", "", "",
                nf.format(Math.abs(ledger.getEndingBal()))});
        return rows;
    }

    // ---------------------------------------------------------------- products and reports

    /** All products with their prices and stock; share, print or download as the reports. */
    public void ExportProducts(boolean share, boolean print, boolean download) {
        List<String[]> rows = new ArrayList<>();
        int n = 0;
        // The stock the product list screen shows (credit less debit quantity), read page by page as it does.
        HashMap<Integer, Double> stocks = new HashMap<>();
        // Keyset paging: each page is asked for after the last id of the previous one, and the
        // loop ends only when a page comes back empty.
        for (List<Product> page = dbHelper.getProductList(0, false, ""); !page.isEmpty(); page = dbHelper.getProductList(page.get(page.size() - 1).getProduct_id(), false, "")) {
            for (Product listed : page) {
                stocks.put(listed.getProduct_id(), listed.getCredit_qty() - listed.getDebit_qty());
            }
        }
        // The current company's products; getProducts() without an id lists the other companies' ones.
        for (Product product : dbHelper.getProducts(0)) {
            // The category is looked up once per product, and the stock column reads the map built
            // above, keyed by product id.
            rows.add(new String[]{String.valueOf(++n), text(product.getProduct_name()), text(dbHelper.getCategoryById(product.getCategory_id()).getCategory_name()), text(product.getHsn_code()),
                    nf.format(product.getSale_price()), nf.format(product.getPurchase_price()), qtyFormat.format(stocks.get(product.getProduct_id()))});
        }
        // The product list has no total row and no cash and bank summary.
        report("PRODUCT_LIST", "PRODUCT LIST", "Products: " + n, new String[]{"#", "Product", "Category", "HSN", "Sale Price", "Purchase Price", "Stock"},
                new float[]{0.3f, 2.2f, 1.2f, 0.8f, 1f, 1f, 0.8f}, rows, null, null, share, print, download, false);
    }

    /**
     * The four flags of the reports: share sends the file, print hands it to the print framework,
     * download keeps it in Documents and says so, whatsApp sends it to WhatsApp when installed.
     * None set opens the PDF in ViewPdf. The sale report adds the cash and bank summary.
     */
    public void PrintSaleTransactionReport(String startDate, String endDate, List<EachTransaction> transactions,
                                           boolean share, boolean print, boolean download, boolean whatsApp) {
        List<String[]> rows = new ArrayList<>();
        double total = 0, balance = 0;
        for (EachTransaction t : transactions) {
            rows.add(new String[]{text(t.getTransaction_date()), text(t.getTransaction_type()), text(t.getTransaction_number()),
                    text(t.getParty_name()), text(t.getPaymentMode()), nf.format(t.getTotal()), nf.format(t.getBalance())});
            // Credit rows add and the others subtract, as on the report screen.
            int sign = "CR".equals(t.getAmountType()) ? 1 : -1;
            // A CR row of 1,000 and any other row of 200 give a total of 800.00.
            total += sign * t.getTotal();
            balance += sign * t.getBalance();
        }
        List<String[]> summary = new ArrayList<>();
        // The summary is read from the database for the same two dates, not taken from the caller.
        for (CashBankModel cashBank : dbHelper.getCashBankSummary(startDate, endDate)) {
            summary.add(new String[]{text(cashBank.getBank_name()), nf.format(cashBank.getBalance())});
        }
        report("SALE_REPORT_" + startDate + "_" + endDate, "SALE REPORT", startDate + " - " + endDate,
                new String[]{"Date", "Type", "No.", "Party", "Mode", "Amount", "Balance"}, new float[]{1f, 0.9f, 0.7f, 1.8f, 1f, 1.1f, 1.1f},
                rows, new String[]{"Total", "", "", "", "", nf.format(total), nf.format(balance)}, summary, share, print, download, whatsApp);
    }

    public void PrintDateWiseSaleTransactionReport(String startDate, String endDate, List<EachTransaction> transactions, List<CashBankModel> cashBanks,
                                                   boolean share, boolean print, boolean download, boolean whatsApp) {
        List<String[]> rows = new ArrayList<>();
        double total = 0;
        int count = 0;
        for (EachTransaction day : transactions) {
            StringBuilder modes = new StringBuilder();
            if (day.getBank() != null) {
                for (CashBankModel bank : day.getBank()) {
                    // Each bank's name and amount goes on its own line inside one cell.
                    modes.append(modes.length() > 0 ? "\n" : "").append(text(bank.getBank_name())).append(": ").append(nf.format(bank.getBalance()));
                }
            }
            // For these rows getTransaction_id() is printed under "Invoices" and summed as the
            // count, so it carries the day's number of invoices.
            rows.add(new String[]{text(FormatUtils.toDisplayDate(day.getTransaction_date())), String.valueOf(day.getTransaction_id()), modes.toString(), nf.format(day.getTotal())});
            total += day.getTotal();
            count += day.getTransaction_id();
        }
        List<String[]> summary = new ArrayList<>();
        // Unlike the sale report, the summary here is the caller's list, printed as given.
        for (CashBankModel cashBank : cashBanks) {
            summary.add(new String[]{text(cashBank.getBank_name()), nf.format(cashBank.getBalance())});
        }
        report("DATE_WISE_SALE_REPORT_" + startDate + "_" + endDate, "DATE WISE SALE REPORT", startDate + " - " + endDate,
                new String[]{"Date", "Invoices", "Payment Modes", "Amount"}, new float[]{1f, 0.7f, 2f, 1.1f},
                rows, new String[]{"Total", String.valueOf(count), "", nf.format(total)}, summary, share, print, download, whatsApp);
    }

    public void PrintCustomerWiseSaleTransactionReport(String startDate, String endDate, List<EachTransaction> transactions,
                                                       boolean share, boolean print, boolean download, boolean whatsApp) {
        List<String[]> rows = new ArrayList<>();
        double total = 0;
        int count = 0, n = 0;
        for (EachTransaction t : transactions) {
            Party party = t.getParty();
            // Without a party object the name comes from the transaction, and phone and GSTIN stay
            // blank.
            rows.add(new String[]{String.valueOf(++n), party != null ? text(party.getParty_name()) : text(t.getParty_name()), party != null ? text(party.getParty_phone()) : "",
                    party != null ? text(party.getParty_gst_number()) : "", String.valueOf(t.getTransaction_id()), nf.format(t.getTotal())});
            total += t.getTotal();
            count += t.getTransaction_id();
        }
        report("CUSTOMER_WISE_SALE_REPORT_" + startDate + "_" + endDate, "CUSTOMER WISE SALE REPORT", startDate + " - " + endDate,
                new String[]{"#", "Party", "Phone", "GSTIN", "Invoices", "Amount"}, new float[]{0.3f, 2f, 1.1f, 1.3f, 0.7f, 1.1f},
                rows, new String[]{"", "Total", "", "", String.valueOf(count), nf.format(total)}, null, share, print, download, whatsApp);
    }

    public void PrintItemSaleSummaryReport(String startDate, String endDate, List<Product> products,
                                           boolean share, boolean print, boolean download, boolean whatsApp) {
        List<String[]> rows = new ArrayList<>();
        double qty = 0, value = 0;
        int n = 0;
        for (Product product : products) {
            // getStock and getStock_value are printed as the quantity and amount sold in the
            // period.
            rows.add(new String[]{String.valueOf(++n), text(product.getProduct_name()), qtyFormat.format(product.getStock()),
                    text(product.getMeasurements()), nf.format(product.getStock_value())});
            qty += product.getStock();
            value += product.getStock_value();
        }
        report("ITEM_SALE_SUMMARY_" + startDate + "_" + endDate, "ITEM SALE SUMMARY", startDate + " - " + endDate,
                new String[]{"#", "Product", "Qty", "Unit", "Amount"}, new float[]{0.3f, 2.5f, 0.8f, 0.7f, 1.2f},
                rows, new String[]{"", "Total", qtyFormat.format(qty), "", nf.format(value)}, null, share, print, download, whatsApp);
    }

    public void PrintItemWisePNLReport(String startDate, String endDate, List<StockSummary> items,
                                       boolean share, boolean print, boolean download, boolean whatsApp) {
        List<String[]> rows = new ArrayList<>();
        double purchase = 0, sale = 0, profit = 0;
        int n = 0;
        for (StockSummary item : items) {
            // The figures come from the caller; only the three money columns are summed for the
            // total row.
            rows.add(new String[]{String.valueOf(++n), text(item.getName()), qtyFormat.format(item.getQty()), nf.format(item.getPurchaseTotal()),
                    nf.format(item.getSaleTotal()), nf.format(item.getProfit())});
            purchase += item.getPurchaseTotal();
            sale += item.getSaleTotal();
            profit += item.getProfit();
        }
        report("ITEM_WISE_PNL_" + startDate + "_" + endDate, "ITEM WISE PROFIT & LOSS", startDate + " - " + endDate,
                new String[]{"#", "Product", "Sold Qty", "Purchase", "Sale", "Profit"}, new float[]{0.3f, 2.2f, 0.8f, 1.1f, 1.1f, 1.1f},
                rows, new String[]{"", "Total", "", nf.format(purchase), nf.format(sale), nf.format(profit)}, null, share, print, download, whatsApp);
    }

    /**
     * Stock on the given date by category. Value is the quantity at the purchase price, or at 1
     * where there is no purchase price, as the stock screen totals it.
     */
    public void PrintProductStockReport(String date, List<ProductByCategory> categories,
                                        boolean share, boolean print, boolean download, boolean whatsApp) {
        List<String[]> rows = new ArrayList<>();
        double qty = 0, value = 0;
        // The stock query leaves the unit out; the grouped product list reads it.
        HashMap<Integer, String> units = new HashMap<>();
        // Reads every category's products once, so the unit is found by product id; a product
        // missing from that list prints a blank unit.
        for (ProductByCategory group : dbHelper.getProductsGroupedByCategory(null)) {
            for (Product listed : group.getProducts()) {
                units.put(listed.getProduct_id(), listed.getMeasurements());
            }
        }
        for (ProductByCategory category : categories) {
            // Categories with no products get no heading row at all.
            if (category.getProducts() == null || category.getProducts().isEmpty()) {
                continue;
            }
            // The category name fills the first cell as a heading, and product names below it are
            // indented by three spaces.
            rows.add(new String[]{text(category.getCategory_name()), "", "", "", ""});
            for (Product product : category.getProducts()) {
                double stock = product.getCredit_qty() - product.getDebit_qty();
                // A stock of 10 at a price of 25 is worth 250.00. At a price of 0, or a negative
                // one, it counts at 1 and is worth 10.00.
                double worth = stock * (product.getPurchase_price() > 0 ? product.getPurchase_price() : 1);
                rows.add(new String[]{"   " + text(product.getProduct_name()), qtyFormat.format(stock), text(units.get(product.getProduct_id())),
                        nf.format(product.getPurchase_price()), nf.format(worth)});
                qty += stock;
                value += worth;
            }
        }
        report("STOCK_REPORT_" + date, "STOCK REPORT", "As on " + date, new String[]{"Product", "Stock", "Unit", "Purchase Price", "Value"},
                new float[]{2.5f, 0.8f, 0.7f, 1.1f, 1.2f}, rows, new String[]{"Total", qtyFormat.format(qty), "", "", nf.format(value)},
                null, share, print, download, whatsApp);
    }

    /**
     * The profit and loss statement with the figures the report screen computed; preview opens
     * it, otherwise it goes to the print framework.
     */
    public void PrintPNLPdf(String startDate, String endDate, double salesTotal, double salesReturnTotal, double purchaseTotal,
                            double purchaseReturnTotal, double netSales, double netPurchase, double directExpenses, double indirectExpenses,
                            double openingStock, double closingStock, double payableTax, double receivableTax, double otherExpenses,
                            double otherIncome, double depreciation, double grossProfit, double netProfit, boolean preview) {
        // The figures are printed as the caller computed them; nothing is added or checked here.
        String[][] lines = {
                {"Sale (+)", nf.format(salesTotal)}, {"Credit Note (-)", nf.format(salesReturnTotal)}, {"Net Sale", nf.format(netSales)},
                {"Purchase (-)", nf.format(purchaseTotal)}, {"Debit Note (+)", nf.format(purchaseReturnTotal)}, {"Net Purchase", nf.format(netPurchase)},
                {"Direct Expenses (-)", nf.format(directExpenses)}, {"Payable Tax (-)", nf.format(payableTax)},
                {"Receivable Tax (+)", nf.format(receivableTax)}, {"Opening Stock (-)", nf.format(openingStock)},
                {"Closing Stock (+)", nf.format(closingStock)}, {"Other Expenses (-)", nf.format(otherExpenses)},
                {"Other Income (+)", nf.format(otherIncome)}};
        List<String[]> rows = new ArrayList<>();
        for (String[] line : lines) {
            rows.add(line);
        }
        // Only the label follows the sign. The amount keeps its sign, so -500 prints "Gross Loss"
        // with -500.00.
        rows.add(new String[]{grossProfit >= 0 ? "Gross Profit" : "Gross Loss", nf.format(grossProfit)});
        rows.add(new String[]{"Indirect Expenses (-)", nf.format(indirectExpenses)});
        rows.add(new String[]{"Depreciation (+)", nf.format(depreciation)});
        // Only the print flag is set from preview, so preview true opens ViewPdf, and false goes
        // to the print framework.
        report("PROFIT_AND_LOSS_" + startDate + "_" + endDate, "PROFIT & LOSS", startDate + " - " + endDate, new String[]{"Particulars", "Amount"},
                new float[]{2f, 1f}, rows, new String[]{netProfit >= 0 ? "Net Profit" : "Net Loss", nf.format(netProfit)}, null,
                false, !preview, false, false);
    }

    /** One table with an optional total row and an optional two-column cash and bank summary. */
    private void report(String name, String title, String subtitle, String[] heads, float[] widths, List<String[]> rows, String[] totals,
                        List<String[]> summary, boolean share, boolean print, boolean download, boolean whatsApp) {
        File file = make(() -> {
            Pdf pdf = new Pdf(name);
            pdf.header(title, subtitle);
            PdfPTable table = pdf.grid(heads, widths);
            for (String[] row : rows) {
                pdf.row(table, false, row);
            }
            // A null totals array leaves the table without a bold closing row.
            if (totals != null) {
                pdf.row(table, true, totals);
            }
            pdf.add(table);
            // A null or empty summary adds no cash and bank table.
            if (summary != null && !summary.isEmpty()) {
                PdfPTable cashBank = pdf.grid(new String[]{"Cash / Bank", "Amount"}, new float[]{2f, 1f});
                for (String[] row : summary) {
                    pdf.row(cashBank, false, row);
                }
                // The summary sits at half width, on the left under the main table.
                cashBank.setWidthPercentage(50);
                cashBank.setHorizontalAlignment(Element.ALIGN_LEFT);
                pdf.add(cashBank);
            }
            return pdf.close();
        });
        if (file != null) {
            deliver(file, share, print, download, whatsApp);
        }
    }

    // ---------------------------------------------------------------- shared PDF parts

    /**
     * An A4 document with the company heading, themed tables and WatermarkPageEvent.
     */
    private class Pdf {
        final File file;
        final Document document = new Document(PageSize.A4, 20, 20, 30, 40);
        final PdfWriter writer;
        /**
         * Field initialisers run before the constructor body, so the company, theme and colours
         * are read once when each document starts.
         */
        final Company company = company();
        final ThemeSelect theme = theme();
        final BaseColor color = themeColor(theme);
        /**
         * Heading text falls back to white when the theme's text colour cannot be parsed.
         */
        final BaseColor textColor = color(theme.getTextColor(), BaseColor.WHITE);

        Pdf(String name) throws Exception {
            file = newFile(name, PDF);
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // Registered before open(), so the watermark applies from the first page.
            writer.setPageEvent(new WatermarkPageEvent(dbHelper, 0, false, ""));
            document.open();
        }

        /** Company name, address and contacts, then the title band in the theme colour. */
        void header(String title, String subtitle) throws DocumentException {
            PdfPTable table = BillingHelpers.createPercentTable(100f, 1);
            PdfPCell name = new PdfPCell(new Phrase(text(company.getCompany_name()), new Font(heading_bold_font, 16, Font.NORMAL, color)));
            BillingHelpers.styleCellTopPadding(name, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 0f);
            BillingHelpers.addCellToTable(table, name);
            StringBuilder contact = new StringBuilder(text(company.getCompany_address()));
            if (!text(company.getGst_number()).isEmpty()) {
                contact.append("\nGSTIN: ").append(company.getGst_number());
            }
            if (!text(company.getCompany_number()).isEmpty()) {
                contact.append("\nM.: ").append(company.getCompany_number());
            }
            if (!text(company.getCompany_email()).isEmpty()) {
                contact.append("   E.: ").append(company.getCompany_email());
            }
            PdfPCell details = new PdfPCell(new Phrase(contact.toString(), fontText));
            BillingHelpers.styleCellBorderPadding(details, Rectangle.NO_BORDER, 2f, 8f);
            BillingHelpers.addCellToTable(table, details);
            Phrase band = new Phrase(title, new Font(heading_bold_font, 13, Font.NORMAL, textColor));
            // With no subtitle an empty chunk is added, so the band holds the title alone.
            band.add(new Chunk(subtitle == null || subtitle.isEmpty() ? "" : "\n" + subtitle, new Font(text_font, 9, Font.NORMAL, textColor)));
            PdfPCell bandCell = new PdfPCell(band);
            BillingHelpers.styleCellTopPadding(bandCell, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
            bandCell.setPaddingBottom(7f);
            bandCell.setBackgroundColor(color);
            table.addCell(bandCell);
            table.setSpacingAfter(8f);
            document.add(table);
        }

        /** The party's name, phone, GSTIN and address under a small heading. */
        void party(String heading, Party party) throws DocumentException {
            // With no party the section is skipped and nothing is added.
            if (party == null) {
                return;
            }
            Phrase phrase = new Phrase(heading + "\n", new Font(heading_bold_font, 10, Font.NORMAL, color));
            phrase.add(new Chunk(text(party.getParty_name()) + "\n", fontBold));
            StringBuilder lines = new StringBuilder();
            if (!text(party.getParty_phone()).isEmpty()) {
                lines.append("M.: ").append(party.getParty_phone()).append("\n");
            }
            if (!text(party.getParty_gst_number()).isEmpty()) {
                lines.append("GSTIN: ").append(party.getParty_gst_number()).append("\n");
            }
            // The address comes last and has no trailing newline, so the cell ends without an
            // empty line.
            lines.append(text(party.getParty_address()));
            phrase.add(new Chunk(lines.toString(), fontText));
            PdfPTable table = BillingHelpers.createPercentTable(100f, 1);
            PdfPCell cell = new PdfPCell(phrase);
            BillingHelpers.styleCellBorderPadding(cell, Rectangle.NO_BORDER, 0f, 8f);
            table.addCell(cell);
            document.add(table);
        }

        /**
         * A table whose first row, repeated on each page, holds the headings on the theme colour.
         * Columns of amounts and counts (told by their heading) are right aligned.
         */
        PdfPTable grid(String[] heads, float[] widths) throws DocumentException {
            PdfPTable table = BillingHelpers.createPercentTable(100f, heads.length);
            table.setWidths(widths);
            // The heading row repeats at the top of each page a long table runs onto.
            table.setHeaderRows(1);
            table.setSpacingAfter(10f);
            Font font = new Font(heading_bold_font, 9, Font.NORMAL, textColor);
            for (int c = 0; c < heads.length; c++) {
                PdfPCell cell = new PdfPCell(new Phrase(heads[c], font));
                // For example, "Sale Price" and "Invoices" are right-aligned, while "Party" and
                // "Payment Modes" stay left-aligned.
                boolean number = NUMBER_HEADING.matcher(heads[c]).find();
                BillingHelpers.styleCellTopPadding(cell, number ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, 4f);
                cell.setPaddingBottom(6f);
                cell.setBackgroundColor(color);
                table.addCell(cell);
            }
            return table;
        }

        /** Each cell takes the alignment of its column's heading. */
        void row(PdfPTable table, boolean bold, String... values) {
            // Alignments are read from the heading row, so a row must not hold more values than
            // the table has headings.
            PdfPCell[] heads = table.getRow(0).getCells();
            for (int c = 0; c < values.length; c++) {
                PdfPCell cell = new PdfPCell(new Phrase(text(values[c]), bold ? fontBold : fontText));
                BillingHelpers.styleCellTopPadding(cell, heads[c].getHorizontalAlignment(), Element.ALIGN_MIDDLE, Rectangle.BOTTOM, 3f);
                BillingHelpers.addCellWithBottomPadding(cell, 5f, table, cell);
                cell.setBorderColor(bold ? color : BaseColor.LIGHT_GRAY);
                cell.setBorderWidthBottom(bold ? 1f : 0.5f);
            }
        }

        void note(String value) throws DocumentException {
            PdfPTable table = BillingHelpers.createPercentTable(100f, 1);
            PdfPCell cell = new PdfPCell(new Phrase(value, fontText));
            BillingHelpers.styleCellBorderPadding(cell, Rectangle.NO_BORDER, 2f, 4f);
            table.addCell(cell);
            document.add(table);
        }

        /** "For, company" and the signatory line at the right. */
        void signature() throws DocumentException {
            PdfPTable table = BillingHelpers.createPercentTable(40f, 1);
            table.setHorizontalAlignment(Element.ALIGN_RIGHT);
            // The space above keeps the signature block clear of the table before it.
            table.setSpacingBefore(20f);
            PdfPCell company = new PdfPCell(new Phrase("For, " + text(this.company.getCompany_name()), fontText));
            BillingHelpers.styleCellTopPadding(company, Element.ALIGN_CENTER, Element.ALIGN_TOP, Rectangle.NO_BORDER, 0f);
            // The fixed 50 pt height leaves room to sign between the company name and the line.
            company.setFixedHeight(50f);
            table.addCell(company);
            PdfPCell sign = new PdfPCell(new Phrase("Authorized Signatory", fontBold));
            // The top border is the signatory line.
            BillingHelpers.styleCellTopPadding(sign, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, Rectangle.TOP, 4f);
            table.addCell(sign);
            document.add(table);
        }

        void add(PdfPTable table) throws DocumentException {
            document.add(table);
        }

        File close() {
            // Ensures the page counts as used, so closing a document with no added content still
            // writes a valid page.
            writer.setPageEmpty(false);
            document.close();
            return file;
        }
    }

    /** Amount after the rupee sign of R.string.Rs, or after "Rs." where the text font has no such sign. */
    private String rupees(double amount) {
        // The check is on text_font, not rupee_font: with the Helvetica fallback, 1234.5 prints as
        // "Rs. 1,234.50".
        return (text_font.charExists(0x20B9) ? activity.getResources().getString(R.string.Rs) + " " : "Rs. ") + nf.format(amount);
    }

    private Company company() {
        Company company = dbHelper.getCompany(0);
        // An empty Company stands in when none is stored, so callers need no null checks; its null
        // fields print blank through text().
        return company != null ? company : new Company();
    }

    private ThemeSelect theme() {
        ThemeSelect theme = dbHelper.getTheme();
        // Without a stored theme, theme 1 is used with the default blue and white text.
        return theme != null ? theme : new ThemeSelect(1, "#509AFF", "#FFFFFF");
    }

    private static BaseColor themeColor(ThemeSelect theme) {
        return color(theme.getThemeColor(), new BaseColor(0x50, 0x9A, 0xFF));
    }

    private static BaseColor color(String value, BaseColor fallback) {
        // Only runtime exceptions from parsing are caught, and any of them gives the fallback
        // colour.
        try {
            return FormatUtils.toBaseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String text(String value) {
        // Turns null into an empty string, so every isEmpty() check and Phrase in this class can
        // take a null value.
        return value == null ? "" : value;
    }

    private static List<String> single(String copyName) {
        List<String> copies = new ArrayList<>();
        // A one-entry, modifiable list, passed where a bill takes a single copy.
        copies.add(copyName);
        return copies;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality of 100; the bytes go to iText's Image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** getFilesDir()/Documents/name.ext, with characters unsafe in a file name made "_". */
    private File newFile(String name, String extension) {
        File dir = new File(activity.getFilesDir() + "/Documents");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Every character outside letters, digits, "_" and "-" becomes "_": "A/7" becomes "A_7".
        // Because "A 7" maps to the same name, the later file replaces the earlier one.
        return new File(dir, name.replaceAll("[^A-Za-z0-9_-]", "_") + extension);
    }

    /** Runs one document job; a failure is logged and told to the user, and gives null. */
    private File make(Callable<File> job) {
        try {
            // Catches every Exception, including those thrown by the database loaders, but not
            // Errors.
            return job.call();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Unable to create the document.", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    // ---------------------------------------------------------------- handing on

    /**
     * share: ACTION_SEND through the FileProvider (to WhatsApp when asked and installed); print:
     * the print framework for a PDF, a spreadsheet app for an .xls; download: the file stays in
     * Documents, where the gallery lists it; none: a PDF opens in ViewPdf, an .xls in a
     * spreadsheet app.
     */
    void deliver(File file, boolean share, boolean print, boolean download, boolean whatsApp) {
        boolean pdf = file.getName().endsWith(PDF);
        String type = pdf ? "application/pdf" : "application/vnd.ms-excel";
        // The flags are checked in a fixed order, so only the first one set acts: with share and
        // download both set, the file is only shared.
        if (share) {
            // The authority must match the FileProvider the manifest declares under the package
            // name plus ".provider".
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the file through the content URI, which it could not
            // open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // whatsApp is read only together with share; when the app is missing, the chooser
            // opens as usual.
            if (whatsApp && isInstalled("com.whatsapp")) {
                intent.setPackage("com.whatsapp");
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, "Share Via"));
            }
        } else if (print && pdf) {
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            // The print job takes the file name as its title, with default attributes, so the user
            // picks paper and printer in the system dialog.
            printManager.print(file.getName(), new PdfPrintAdapter(activity, file.getPath()), new PrintAttributes.Builder().build());
        } else if (download) {
            Toast.makeText(activity, "Saved to Documents: " + file.getName(), Toast.LENGTH_LONG).show();
        } else if (pdf) {
            Intent intent = new Intent(activity, ViewPdf.class);
            // Clears any activities above an existing ViewPdf, so the new file opens there instead
            // of stacking another viewer on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FILE_URL", file.getPath());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Download a XLS Viewer to see the generated Report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // Throws when the package is missing, and also when Android's package visibility rules
            // hide it from this app, so both cases return false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
