/*
 * Checks the report screens against sales written directly through saveSale and purchases made
 * through the purchase editors. setUp sets the company's state to Gujarat and stores one category,
 * one rice product (sale 500, purchase 300, stock 10, GST id 8) and a registered Gujarat customer.
 * sell and line then build bills whose amounts the tests can predict. Each test opens its report
 * through the start screen and Reports, picks a period, and reads the figures on screen, the text
 * of the printed PDF in files/Documents, or the cells of the exported .xls workbook.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.CustomerWiseSaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.DateWiseSaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ItemSaleSummaryReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ItemWisePNLReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ProfitAndLossReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.SaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.StockReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The reports reached from the drawer's Reports button, each filled from the sales
 * saved through the app's own saveSale and written as a PDF (ViewPdf opened with FILE_URL) or as
 * the GSTR .xls in files/Documents.
 */
public class ReportJobsTest extends AppTestBase {

    /**
     * This is today's date in the dd-MM-yyyy form the screens show, for reports that default to
     * the current date.
     */
    static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    /** Seeded current financial year 2024-2025 (year_id 4); 2023-2024 is year_id 3. */
    static final String IN_YEAR = "15-06-2024";
    /**
     * These are year ids for setCurrentFinancialYear.
     */
    static final int FY_2023 = 3, FY_2024 = 4;

    /**
     * Set in setUp from MAX(product_id), which is the rice as the newest product row.
     */
    int productId;

    @Before
    public void setUp() {
        signIn();
        Company company = db().getCompany(0);
        // The company gets the same state as Ravi Traders, Gujarat.
        company.setCompany_state("Gujarat");
        db().saveCompany(company, company.getCompany_id());
        ProductCategory category = new ProductCategory();
        category.setCategory_name("Grocery");
        db().insertProductCategory(category);
        Product product = new Product();
        product.setProduct_name("Basmati Rice");
        product.setHsn_code("1006");
        product.setSale_price(500);
        product.setPurchase_price(300);
        product.setGst_id(8); // GST 18%
        product.setStock(10);
        product.setMeasurement_id(1);
        // The product takes the first stored category, Grocery, which the stock report shows as
        // its heading.
        product.setCategory_id(db().getProductCategories().get(0).getCategory_id());
        db().insertProduct2(product);
        productId = (int) DatabaseUtils.longForQuery(db().getReadableDatabase(), "SELECT MAX(product_id) FROM product_tbl", null);
        Party registered = new Party();
        registered.setParty_name("Ravi Traders");
        registered.setParty_type("Customer");
        registered.setParty_gst_type("Registered - Regular");
        // Only this party is stored with a GST number, so only its sales can form b2b rows in
        // GSTR-1.
        registered.setParty_gst_number("24AAFFG8339R1ZQ");
        registered.setParty_state("Gujarat");
        db().insertParty(registered);
    }

    /**
     * A sale as AddSaleActivity hands it to saveSale: one line of qty x 500 at 18%, both tax
     * pairs filled, paid in cash; the state decides IGST or CGST/SGST.
     */
    int sell(int invoiceNo, String date, String party, String state, double qty) {
        return sell(invoiceNo, date, party, state, line(qty, 18));
    }

    /** The same with the given lines (see line). */
    int sell(int invoiceNo, String date, String party, String state, SaleProductDetails... lines) {
        // The bill's totals are the sums of its lines. For qty 2 at 18% that is 1000 + 180 = 1180,
        // paid in full in cash.
        double taxable = 0, gst = 0;
        for (SaleProductDetails line : lines) {
            taxable += line.getTaxable_amount();
            gst += line.getGst_amount();
        }
        SaleBill bill = new SaleBill();
        bill.setInvoice_no(invoiceNo);
        bill.setInvoice_date(date);
        bill.setParty_name(party);
        bill.setState(state);
        bill.setTaxable_amount(taxable);
        // Both the IGST figure and the halved CGST and SGST figures are filled, leaving the choice
        // to the state on the bill.
        bill.setIgst_tax_amount(gst);
        bill.setCgst_tax_amount(gst / 2);
        bill.setSgst_tax_amount(gst / 2);
        bill.setTotal_amount(taxable + gst);
        bill.setPaid_amount(taxable + gst);
        bill.setPayment_mode(1);
        // saveSale returns a positive value on success and -1 when the invoice number is already
        // taken in the current year, as the profit and loss test relies on.
        return db().saveSale(bill, new ArrayList<>(Arrays.asList(lines)));
    }

    /** A line of qty x 500 of the rice at GST 12% or 18%. */
    SaleProductDetails line(double qty, int gstPer) {
        // qty 1 at 12% gives 500 taxable and 60 of GST; at 18% it gives 90.
        double taxable = qty * 500, gst = taxable * gstPer / 100;
        SaleProductDetails line = new SaleProductDetails();
        line.setProduct_id(productId);
        line.setHsn_code("1006");
        line.setMeasurement_id(1);
        line.setMeasurement("PCS");
        line.setQty(qty);
        line.setSale_rate(500);
        // Any rate other than 12 maps to gst id 8.
        line.setGst_id(gstPer == 12 ? 7 : 8);
        line.setGst_per(gstPer);
        line.setGst_amount(gst);
        line.setIgst_per(gstPer);
        line.setIgst(gst);
        line.setCgst_per(gstPer / 2.0);
        line.setCgst(gst / 2);
        line.setSgst_per(gstPer / 2.0);
        line.setSgst(gst / 2);
        line.setTaxable_amount(taxable);
        line.setTotal_amount(taxable + gst);
        return line;
    }

    /** Reports screen from the drawer intent, then the report's button. */
    <T extends Activity> T openReport(int buttonId, Class<T> type) {
        StartActivity home = launch(StartActivity.class);
        home.findViewById(R.id.reportButton).performClick();
        Intent toReports = nextStarted(home);
        // Each hop checks the started intent's class before launching it, so a wrong button fails
        // here instead of later.
        assertEquals(Reports.class.getName(), toReports.getComponent().getClassName());
        Reports reports = launch(Reports.class, toReports);
        reports.findViewById(buttonId).performClick();
        Intent next = nextStarted(reports);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    static void pickPeriod(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The selection is handled through the looper, so idle lets the screen recompute its dates
        // and totals first.
        idle();
    }

    /** Clicks the menu item and reads the PDF of the ViewPdf screen it opens. */
    static String printedPdf(Activity activity, int menuId) throws Exception {
        Shadows.shadowOf(activity).clickMenuItem(menuId);
        idle();
        Intent viewer = nextStarted(activity);
        assertEquals(ViewPdf.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getStringExtra("FILE_URL"));
        // The PDF must be written directly under files/Documents.
        assertEquals(new File(context().getFilesDir(), "Documents"), pdf.getParentFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, and each page's text is followed by a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    static String rs(double amount) {
        // Expected amounts go through the same currencyFormat so they match the screen's text,
        // grouping included.
        return FormatUtils.currencyFormat.format(amount);
    }

    static Row rowStarting(HSSFSheet sheet, String first) {
        for (Row row : sheet) {
            // Rows without a first cell are skipped, and the first matching row wins.
            if (row.getCell(0) != null && first.equals(row.getCell(0).toString())) return row;
        }
        throw new AssertionError("no row " + first + " in " + sheet.getSheetName());
    }

    @Test
    public void gstr1ExportFillsTemplateWithSalesSplitByState() throws Exception {
        sell(1, TODAY, "Ravi Traders", "Gujarat", 2);     // intra-state: CGST 90 + SGST 90
        sell(2, TODAY, "Mehta Stores", "Maharashtra", 1); // inter-state: IGST 90
        sell(3, TODAY, "Ravi Traders", "Gujarat", line(1, 18), line(1, 12)); // 1,150 in two b2b rows
        // Expected totals: invoices 1180 + 590 + 1150 = 2920; taxable 1000 + 500 + 1000 = 2500;
        // IGST 90 from the Maharashtra bill; CGST and SGST 90 + 75 = 165 each.
        ReportGstrOneActivity screen = openReport(R.id.gstr1Button, ReportGstrOneActivity.class);
        screen.includeAllCheckBox.setChecked(true);
        assertEquals(rs(2920), screen.saleInvoiceAmountText.getText().toString());
        assertEquals(rs(2500), screen.saleTaxableValueText.getText().toString());
        assertEquals(rs(90), screen.saleIgstText.getText().toString());
        assertEquals(rs(165), screen.saleCgstText.getText().toString());
        assertEquals(rs(165), screen.saleSgstText.getText().toString());

        Shadows.shadowOf(screen).clickMenuItem(R.id.action_export);
        // The file name carries the screen's period, with dashes turned into underscores.
        File xls = new File(context().getFilesDir(), "Documents/GSTR_1_REPORT_" + screen.fromDate.replace("-", "_")
                + "_TO_" + screen.toDate.replace("-", "_") + ".xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            Row totals = rowStarting(book.getSheetAt(0), "Totals");
            // These cells hold formatted text, so they compare as strings such as 2,920.0.
            assertEquals("2,920.0", totals.getCell(5).toString());
            assertEquals("2,500.0", totals.getCell(8).toString());
            assertEquals("90.0", totals.getCell(10).toString());
            assertEquals("165.0", totals.getCell(11).toString());
            assertEquals("165.0", totals.getCell(12).toString());
            Row b2b = rowStarting(book.getSheetAt(1), "24AAFFG8339R1ZQ");
            // Invoice 3 splits into two rows of 500, so the row with 1000 taxable is invoice 1.
            assertEquals(1000, b2b.getCell(11).getNumericCellValue(), 0.001);
            Row b2bSummary = book.getSheetAt(1).getRow(2); // 2 invoices, each value counted once
            assertEquals(2, b2bSummary.getCell(2).getNumericCellValue(), 0.001);
            // Invoice 3 spans two rows but counts once: 1180 + 1150 of invoice value and 1000 +
            // 1000 taxable.
            assertEquals(1180 + 1150, b2bSummary.getCell(4).getNumericCellValue(), 0.001);
            assertEquals(2000, b2bSummary.getCell(11).getNumericCellValue(), 0.001);
        }
    }

    @Test
    public void gstr3bExportTotalsOutwardSuppliesWithIgstApart() throws Exception {
        sell(1, TODAY, "Ravi Traders", "Gujarat", 2);
        sell(2, TODAY, "Mehta Stores", "Maharashtra", 1);
        ReportGsrt3BActivity screen = openReport(R.id.gstr3bButton, ReportGsrt3BActivity.class);
        screen.findViewById(R.id.generateButton).performClick();
        File xls = new File(context().getFilesDir(), "Documents/GSTR_3B_REPORT_" + screen.fromDate.replace("-", "_")
                + "_TO_" + screen.toDate.replace("-", "_") + ".xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            Row outward = book.getSheetAt(0).getRow(5);
            // Outward taxable is 1000 + 500 = 1500, with IGST 90 from Maharashtra and CGST and
            // SGST of 90 each from Gujarat.
            assertEquals(1500, outward.getCell(1).getNumericCellValue(), 0.001);
            assertEquals(90, outward.getCell(2).getNumericCellValue(), 0.001);
            assertEquals(90, outward.getCell(3).getNumericCellValue(), 0.001);
            assertEquals(90, outward.getCell(4).getNumericCellValue(), 0.001);
        }

        // July 2024 picked in both month fields: an inter-state bill of 3 in July less the return
        // (dated in July) of a bill of 1 from April; 300 a unit with 18% GST included. A local bill
        // of 1 in July, returned in July, leaves no CGST/SGST credit.
        saveParty("Patel Agro", "Maharashtra");
        // P-1 is dated in April, outside July, but its return dated 10 July falls inside the
        // month.
        PurchaseJobsTest.recordPurchase("P-1", "Patel Agro", "01-04-2024", "1");
        returnNewestPurchase("10-07-2024", "Maharashtra");
        PurchaseJobsTest.recordPurchase("P-2", "Patel Agro", "05-07-2024", "3");
        saveParty("Shah Traders", "Gujarat");
        // P-3 and its return both fall in July and cancel each other out.
        PurchaseJobsTest.recordPurchase("P-3", "Shah Traders", "06-07-2024", "1");
        returnNewestPurchase("11-07-2024", "Gujarat");
        screen = openReport(R.id.gstr3bButton, ReportGsrt3BActivity.class);
        // Month 6 is July, because the wheel counts from 0.
        pickMonth(screen, R.id.fromMonthInput, 6, 2024);
        pickMonth(screen, R.id.toMonthInput, 6, 2024);
        // Picking a single month sets the period to its first and last day.
        assertEquals("01-07-2024 31-07-2024", screen.fromDate + " " + screen.toDate);
        screen.findViewById(R.id.generateButton).performClick();
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(context().getFilesDir(),
                "Documents/GSTR_3B_REPORT_01_07_2024_TO_31_07_2024.xls")))) {
            HSSFSheet header = book.getSheetAt(0);
            assertEquals("July", header.getRow(0).getCell(1).toString());
            assertEquals("2024", header.getRow(1).getCell(1).toString());
            assertEquals("July", header.getRow(0).getCell(3).toString());
            assertEquals("2024", header.getRow(1).getCell(3).toString());
            // The credit is 3 bought less 1 returned, at 300 gross with 18% included: 600 x 18 /
            // 118, about 91.53.
            assertEquals((3 - 1) * 300 * 18 / 118.0, book.getSheetAt(2).getRow(6).getCell(1).getNumericCellValue(), 0.001);
            // The Gujarat bill and its return cancel, leaving 0 in the next cell.
            assertEquals(0, book.getSheetAt(2).getRow(6).getCell(2).getNumericCellValue(), 0.001);
        }
    }

    /** The purchase list's first row returned in full from its row menu, on the date with the state. */
    static void returnNewestPurchase(String date, String state) {
        // Row 0 must be the bill just recorded; each call in this class comes right after a
        // recordPurchase.
        PurchaseListActivity purchases = launch(PurchaseListActivity.class);
        rowView(purchases, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.purchaseReturn);
        PurchaseReturnActivity ret = launch(PurchaseReturnActivity.class, nextStarted(purchases));
        setText(ret, R.id.returnDateEdit, date);
        setText(ret, R.id.stateEdit, state);
        // The date and state are set before the single save click.
        ret.findViewById(R.id.saveButton).performClick();
    }

    /** Clicks the month field and picks month (0-11) and year on the month picker it opens. */
    static void pickMonth(Activity screen, int fieldId, int month, int year) {
        screen.findViewById(fieldId).performClick();
        idle();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first NumberPicker found in the dialog is the month wheel, and the year wheel is the
        // second child of the same parent.
        NumberPicker monthWheel = findView(picker.getWindow().getDecorView(), NumberPicker.class);
        monthWheel.setValue(month);
        ((NumberPicker) ((ViewGroup) monthWheel.getParent()).getChildAt(1)).setValue(year);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void saleReportPdfListsTheYearsSales() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        sell(2, IN_YEAR, "Mehta Stores", "Maharashtra", 1);
        SaleReport screen = openReport(R.id.saleReportButton, SaleReport.class);
        // Position 4 gives the current financial year, starting 01-04-2024.
        pickPeriod(screen, R.id.periodSpinner, 4);
        assertEquals("01-04-2024", text(screen, R.id.fromDate));
        // The two bills give 1180 + 590 = 1770.
        assertEquals(rs(1770), text(screen, R.id.totalAmountView));
        String pdf = printedPdf(screen, R.id.printPreview);
        assertTrue(pdf, pdf.contains("Ravi Traders") && pdf.contains("Mehta Stores"));
        assertTrue(pdf, pdf.contains("1,180.00") && pdf.contains("590.00") && pdf.contains("1,770.00"));
    }

    @Test
    public void saleReportTotalKeepsPaise() {
        // qty 0.01 is 5 taxable plus 0.90 of GST, 5.90 a bill, so two bills must show 11.80 with
        // the paise kept.
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 0.01);
        sell(2, IN_YEAR, "Mehta Stores", "Maharashtra", 0.01);
        SaleReport screen = openReport(R.id.saleReportButton, SaleReport.class);
        pickPeriod(screen, R.id.periodSpinner, 4);
        assertEquals(rs(11.80), text(screen, R.id.totalAmountView));
    }

    @Test
    public void dateWiseSaleReportPdfSumsEachDay() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        sell(2, IN_YEAR, "Mehta Stores", "Maharashtra", 1);
        sell(3, "20-06-2024", "Ravi Traders", "Gujarat", 1);
        DateWiseSaleReport screen = openReport(R.id.dateWiseSaleButton, DateWiseSaleReport.class);
        pickPeriod(screen, R.id.period_spinner, 4);
        String pdf = printedPdf(screen, R.id.action_print_preview);
        // 15 June has two bills (1180 + 590) and 20 June one bill of 590, making 3 bills and 2360
        // in all.
        assertTrue(pdf, pdf.contains("15-06-2024 2 Cash: 1,770.00 1,770.00"));
        assertTrue(pdf, pdf.contains("20-06-2024 1 Cash: 590.00 590.00"));
        assertTrue(pdf, pdf.contains("Total 3 2,360.00"));
    }

    @Test
    public void customerWiseSaleReportPdfTotalsEachParty() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        sell(2, IN_YEAR, "Ravi Traders", "Gujarat", 1);
        sell(3, IN_YEAR, "Mehta Stores", "Maharashtra", 1);
        CustomerWiseSaleReport screen = openReport(R.id.customerWiseSaleButton, CustomerWiseSaleReport.class);
        pickPeriod(screen, R.id.spinner_period, 4);
        screen.findViewById(R.id.btn_search).performClick();
        idle();
        // Ravi Traders has 1180 + 590 = 1770, Mehta Stores has 590, and 2360 is the grand total.
        // Here action_share_image is the menu item that prints.
        String pdf = printedPdf(screen, R.id.action_share_image);
        assertTrue(pdf, pdf.contains("Ravi Traders") && pdf.contains("1,770.00"));
        assertTrue(pdf, pdf.contains("Mehta Stores") && pdf.contains("2,360.00"));
    }

    @Test
    public void itemSaleSummaryPdfGivesQtyAndAmountPerItem() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        sell(2, IN_YEAR, "Mehta Stores", "Maharashtra", 1);
        ItemSaleSummaryReport screen = openReport(R.id.itemSaleSummaryButton, ItemSaleSummaryReport.class);
        pickPeriod(screen, R.id.periodSpinner, 4);
        String pdf = printedPdf(screen, R.id.menu_pdf);
        // 3 units are sold in all, worth 1770.
        assertTrue(pdf, pdf.contains("Basmati Rice 3") && pdf.contains("1,770.00"));
    }

    @Test
    public void itemWiseProfitPdfSetsSaleAgainstPurchaseCost() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        ItemWisePNLReport screen = openReport(R.id.itemWisePnlButton, ItemWisePNLReport.class);
        pickPeriod(screen, R.id.periodSpinner, 4);
        String pdf = printedPdf(screen, R.id.action_share);
        // 2 units give 1000 of sale value, 600 of cost at the purchase price of 300, and 400 of
        // profit.
        assertTrue(pdf, pdf.contains("Basmati Rice") && pdf.contains("1,000.00") && pdf.contains("600.00")
                && pdf.contains("400.00"));
    }

    @Test
    public void profitAndLossPdfCountsOnlyTheCurrentFinancialYear() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        // Switching to 2023-2024 lets invoice number 1 be used again.
        db().setCurrentFinancialYear(FY_2023);
        assertTrue("invoice 1 is free again in another year", sell(1, "15-06-2023", "Ravi Traders", "Gujarat", 1) > 0);
        db().setCurrentFinancialYear(FY_2024);
        // Back in 2024-2025, invoice 1 is already taken, so only the 1180 bill counts for this
        // year.
        assertEquals(-1, sell(1, "16-06-2024", "Ravi Traders", "Gujarat", 1));
        ProfitAndLossReport screen = openReport(R.id.profitLossButton, ProfitAndLossReport.class);
        pickPeriod(screen, R.id.ple_period, 4);
        assertEquals("31-03-2025", text(screen, R.id.TV_enddate));
        assertEquals(rs(1180), text(screen, R.id.sales_import));
        String pdf = printedPdf(screen, R.id.menu_preview);
        assertTrue(pdf, pdf.contains("1,180.00"));
        // The 590 of the 2023 bill must not appear.
        assertFalse(pdf, pdf.contains("590.00"));
    }

    @Test
    public void stockReportPdfShowsStockLeftAfterSales() throws Exception {
        sell(1, IN_YEAR, "Ravi Traders", "Gujarat", 2);
        Product loose = new Product();
        loose.setProduct_name("Loose Salt");
        loose.setPurchase_price(20);
        // No category is set, so the report lists this product under No Category.
        loose.setGst_id(1);
        loose.setStock(5);
        loose.setMeasurement_id(1);
        db().insertProduct2(loose);
        StockReport screen = openReport(R.id.stockReportButton, StockReport.class);
        assertEquals(TODAY, text(screen, R.id.dateView));
        // Rice: 10 in stock less 2 sold leaves 8, at 300 that is 2400; salt: 5 at 20 is 100; 2500
        // in all at purchase price.
        assertEquals(rs(8 * 300 + 5 * 20), text(screen, R.id.totalValueView));
        String pdf = printedPdf(screen, R.id.printPreview);
        assertTrue(pdf, pdf.contains("Grocery") && pdf.contains("Basmati Rice 8 BAG 300.00 2,400.00"));
        assertTrue(pdf, pdf.contains("No Category") && pdf.contains("Loose Salt 5 BAG 20.00 100.00"));
    }
}
