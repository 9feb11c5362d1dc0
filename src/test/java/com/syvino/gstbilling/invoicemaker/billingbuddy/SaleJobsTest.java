/*
 * Drives the sale screens end to end under Robolectric: each test signs in, seeds data through the
 * database helper or the UI, and clicks views. It then checks what landed in the sale, detail,
 * stock, ledger and payment tables, in the generated PDF, or in the bytes sent to a printer
 * socket. The static helpers in the lower half are shared: addSaleProduct seeds a product,
 * fillSale and itemDialog drive the add-sale screen and its item dialog, and saleThroughEditor
 * combines them to save a whole sale. Several tests first meet a subscription gate, call
 * buyPlanPaid, and then repeat the same action to see it go through. queryText and queryDouble
 * read one value, so each SQL check selects a single column.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Sale invoices, the sale list, printing and sharing, POS and calculator billing. */
public class SaleJobsTest extends AppTestBase {

    /** Drawer "Sale" → list → add; 2 × 100 at 18% GST to a party, 100 received; the PDF opens. */
    @Test
    public void createSaleInvoiceWritesRowsAndPdf() throws Exception {
        signIn();
        // Price 100 with GST slab id 8 and the tax-excluding flag set; the totals asserted below
        // fit an 18% rate added on top of the price.
        int productId = addSaleProduct("Widget", "W-1", 100, 8, 1);
        SaleListActivity list = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        list.findViewById(R.id.add_sale).performClick();
        AddSaleActivity sale = launch(AddSaleActivity.class, nextStarted(list));

        // With no sales yet the screen proposes invoice number 1, and the queries below select the
        // saved sale by that number.
        assertEquals("1", text(sale, R.id.invoiceNo));
        fillSale(sale, "Ravi Traders", "15-06-2024", "2", "100");
        // The due is computed before saving: 2 × 100 = 200 taxable, plus 18% gives 236, less the
        // 100 received leaves 136.
        assertEquals("136.00", text(sale, R.id.dueAmount));
        sale.findViewById(R.id.saveButton).performClick();
        idle();

        int saleId = (int) queryDouble("SELECT sale_id FROM sales_master_tbl WHERE invoice_no = 1");
        assertEquals(200.0, queryDouble("SELECT taxable_amount FROM sales_master_tbl WHERE sale_id = " + saleId), 0.001);
        // CGST is 9% of 200, i.e. 18; the 36 of tax inside the 236 total is twice this amount.
        assertEquals(18.0, queryDouble("SELECT cgst_tax_amount FROM sales_master_tbl WHERE sale_id = " + saleId), 0.001);
        assertEquals(236.0, queryDouble("SELECT total_amount FROM sales_master_tbl WHERE sale_id = " + saleId), 0.001);
        assertEquals(100.0, queryDouble("SELECT paid_amount FROM sales_master_tbl WHERE sale_id = " + saleId), 0.001);
        assertEquals(2.0, queryDouble("SELECT qty FROM sales_details_tbl WHERE sale_id = " + saleId + " AND product_id = " + productId), 0.001);
        // The ledger keeps the unpaid part, 236 − 100 = 136, keyed by reference object 'SALE' and
        // the sale id.
        assertEquals(136.0, queryDouble("SELECT balance FROM ledger_tbl WHERE reference_object = 'SALE' AND reference_id = " + saleId), 0.001);
        assertEquals("Ravi Traders", queryText("SELECT p.party_name FROM sales_master_tbl s JOIN party_tbl p ON s.party_id = p.party_id"));

        // Saving starts the PDF viewer with the file path in the FILE_URL extra and finishes the
        // sale screen.
        Intent viewer = nextStarted(sale);
        assertEquals(ViewPdf.class.getName(), viewer.getComponent().getClassName());
        assertPdf(viewer.getStringExtra("FILE_URL"), "SALE_INVOICE_1.pdf", "Widget", "236.00", "Ravi Traders");
        assertTrue(sale.isFinishing());
    }

    /** The list row opens the sale; EDIT, the line's quantity 2 → 3, SAVE; then DELETE removes every row. */
    @Test
    public void editAndDeleteSavedSale() {
        signIn();
        addSaleProduct("Widget", "W-1", 100, 8, 1);
        int saleId = saleThroughEditor("Ravi Traders", "15-06-2024", "2", "100");
        SaleListActivity list = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        // Tapping the row's lo layout starts the editor, passing the sale id in the SALE_EDIT_ID
        // extra.
        rowView(list, R.id.rv_entries, 0).findViewById(R.id.lo).performClick();
        Intent edit = nextStarted(list);
        assertEquals(saleId, edit.getIntExtra("SALE_EDIT_ID", 0));

        AddSaleActivity sale = launch(AddSaleActivity.class, edit);
        assertEquals("236.00", text(sale, R.id.totalAmount));
        // On a saved sale the first click only unlocks editing, so the button's label turns to
        // SAVE and nothing is written yet.
        sale.findViewById(R.id.saveButton).performClick();
        assertEquals("SAVE", text(sale, R.id.saveButton));
        // The line's barcode_icon opens the item dialog for that line; idling lets it show before
        // getLatestDialog reads it.
        rowView(sale, R.id.recyclerItems, 0).findViewById(R.id.barcode_icon).performClick();
        idle();
        Dialog item = ShadowDialog.getLatestDialog();
        ((EditText) item.findViewById(R.id.qtyInput)).setText("3");
        item.findViewById(R.id.saveButton).performClick();
        sale.findViewById(R.id.saveButton).performClick();
        assertTrue(sale.isFinishing());
        // Quantity 3 must reach both the detail row and the stock transaction; the ledger follows:
        // 300 + 54 tax = 354, less the 100 received, is 254.
        assertEquals(3.0, queryDouble("SELECT qty FROM sales_details_tbl WHERE sale_id = " + saleId), 0.001);
        assertEquals(3.0, queryDouble("SELECT actual_qty FROM stock_transaction WHERE reference_object = 'SALE' AND reference_id = " + saleId), 0.001);
        assertEquals(254.0, queryDouble("SELECT balance FROM ledger_tbl WHERE reference_object = 'SALE' AND reference_id = " + saleId), 0.001);

        // Relaunching with the same intent reopens the saved sale; its cancel button, confirmed
        // with the positive dialog button, deletes it.
        AddSaleActivity again = launch(AddSaleActivity.class, edit);
        again.findViewById(R.id.cancelButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        // Master and detail rows are keyed by sale_id, while stock, ledger and movement rows are
        // keyed by reference object and id, so the two loops query differently.
        for (String table : new String[]{"sales_master_tbl", "sales_details_tbl"}) {
            assertEquals(table, 0.0, queryDouble("SELECT COUNT(*) FROM " + table + " WHERE sale_id = " + saleId), 0);
        }
        for (String table : new String[]{"stock_transaction", "ledger_tbl", "transaction_movement"}) {
            assertEquals(table, 0.0, queryDouble("SELECT COUNT(*) FROM " + table + " WHERE reference_object = 'SALE' AND reference_id = " + saleId), 0);
        }
    }

    /** The list's totals; a row's pay button opens Payment-In prefilled and records the due; a row deleted; the year cleared. */
    @Test
    public void saleListTotalsPaymentAndClearYear() {
        signIn();
        addSaleProduct("Widget", "W-1", 100, 8, 1);
        saleThroughEditor("Ravi Traders", "15-06-2024", "2", "100");
        saleThroughEditor("Asha Stores", "16-06-2024", "1", "0");
        SaleListActivity list = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        // The header sums both sale totals, 236 + 118 = 354, in the app's currency format, and
        // counts two sales.
        assertEquals(FormatUtils.currencyFormat.format(354), text(list, R.id.sale_amount));
        assertEquals("2", text(list, R.id.sale_quantity));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_entries)).getAdapter().getItemCount());

        // Row 0 is the later sale, to Asha Stores, as the party id in the intent confirms; its
        // status text starts Payment-In for that party.
        rowView(list, R.id.rv_entries, 0).findViewById(R.id.status_text).performClick();
        Intent pay = nextStarted(list);
        assertEquals(MonyInOutActivity.class.getName(), pay.getComponent().getClassName());
        int asha = (int) queryDouble("SELECT party_id FROM party_tbl WHERE party_name = 'Asha Stores'");
        assertEquals(asha, pay.getIntExtra("party_id", 0));
        MonyInOutActivity money = launch(MonyInOutActivity.class, pay);
        // The amount is prefilled with that sale's whole due: 1 × 100 + 18% = 118, since nothing
        // was received.
        assertEquals("118.0", text(money, R.id.edit_amount));
        ((EditText) money.findViewById(R.id.edit_form_number)).setText("1");
        ((TextView) money.findViewById(R.id.edit_date)).setText("20-06-2024");
        money.findViewById(R.id.button_primary).performClick();
        idle();
        assertEquals(118.0, queryDouble("SELECT moneyin_amount FROM money_in_tbl WHERE party_id = " + asha), 0.001);

        // Row 1 is the Ravi Traders sale, invoice 1; deleting it drops the totals to the remaining
        // 118 and one sale, and removes its ledger rows, checked by reference number 1.
        rowView(list, R.id.rv_entries, 1).findViewById(R.id.delete_layout).performClick();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_entries)).getAdapter().getItemCount());
        assertEquals(FormatUtils.currencyFormat.format(118), text(list, R.id.sale_amount));
        assertEquals("1", text(list, R.id.sale_quantity));
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM ledger_tbl WHERE reference_object = 'SALE' AND reference_number = 1"), 0);

        // Clearing takes three steps: the toolbar clear action, the delete-all popup item, then
        // the confirming dialog button; afterwards both sale tables are empty and the no-entries
        // view shows.
        Shadows.shadowOf(list).clickMenuItem(R.id.action_clear);
        clickPopupItem(R.id.menu_delete_all);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM sales_master_tbl"), 0);
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM sales_details_tbl"), 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_entries).getVisibility());
    }

    /** From the list, the print button opens the invoice PDF and the share button sends it. */
    @Test
    public void printAndShareSaleFromListAsPdf() throws Exception {
        signIn();
        addSaleProduct("Widget", "W-1", 100, 8, 1);
        saleThroughEditor("Ravi Traders", "15-06-2024", "2", "100");
        // Deleting the PDF written at save time makes the print button prove it builds the file
        // again; delete returning true also shows that saving had written it at this path.
        File pdf = new File(context().getFilesDir(), "Documents/SALE_INVOICE_1.pdf");
        assertTrue(pdf.delete());
        SaleListActivity list = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));

        rowView(list, R.id.rv_entries, 0).findViewById(R.id.img_pdf).performClick();
        Intent viewer = nextStarted(list);
        assertEquals(ViewPdf.class.getName(), viewer.getComponent().getClassName());
        assertPdf(viewer.getStringExtra("FILE_URL"), "SALE_INVOICE_1.pdf", "Widget", "236.00", "Ravi Traders");

        // Sharing goes through a chooser that wraps an ACTION_SEND carrying the PDF as a stream.
        rowView(list, R.id.rv_entries, 0).findViewById(R.id.share_layout).performClick();
        Intent chooser = nextStarted(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Thermal printing: the default-thermal-printer setting is a POS setting, bought through its gate; a Wi-Fi
     * bill printer (a local ServerSocket) gets the receipt from the list's print button as ESC/POS bytes.
     */
    @Test
    public void printSaleReceiptToWifiPrinter() throws Exception {
        signIn();
        addSaleProduct("Widget", "W-1", 100, 8, 1);
        saleThroughEditor("Ravi Traders", "15-06-2024", "2", "100");
        SettingsActivity settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        ((CompoundButton) settings.findViewById(R.id.thermal_printer_toggle)).setChecked(true);
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        assertNotEquals("true", db().getSetting("DEFAULT_PRINTER_THERMAL"));
        // Buying plan index 0 lets the same toggle, on a fresh settings screen, store
        // DEFAULT_PRINTER_THERMAL as "true".
        buyPlanPaid(gate, 0);
        settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        ((CompoundButton) settings.findViewById(R.id.thermal_printer_toggle)).setChecked(true);
        assertEquals("true", db().getSetting("DEFAULT_PRINTER_THERMAL"));

        try (ServerSocket printerPort = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            printerPort.setSoTimeout(10_000);
            saveBillPrinter("wifi", "127.0.0.1", String.valueOf(printerPort.getLocalPort()));
            // The list is launched before accept, and accept returns only once it has connected to
            // the saved default bill printer.
            SaleListActivity list = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
            try (Socket printer = printerPort.accept()) {
                // Printing waits until the list's bluetoothReady flag is set, even though this
                // printer is on Wi-Fi.
                idleUntil(() -> list.bluetoothReady);
                rowView(list, R.id.rv_entries, 0).findViewById(R.id.img_pdf).performClick();
                byte[] bytes = readUntil(printer.getInputStream(), "Grand Total");
                // The stream must open with ESC @ (0x1B 0x40), the ESC/POS initialize command.
                assertEquals(0x1B, bytes[0]);
                assertEquals('@', bytes[1]);
                // ISO-8859-1 maps each byte to exactly one char, so the raw receipt bytes can be
                // searched as text.
                String receipt = new String(bytes, StandardCharsets.ISO_8859_1);
                assertTrue(receipt, receipt.contains("Your Company") && receipt.contains("Widget") && receipt.contains("236"));
            }
        }
    }

    /** POS from the home card is behind the POS plan; bought, one tapped product becomes a cash sale. */
    @Test
    public void posBillingBehindPlanGate() throws Exception {
        signIn();
        int productId = addSaleProduct("Widget", "W-1", 100, 8, 1);
        StartActivity home = launch(StartActivity.class);
        // Without a plan the POS card opens the subscription gate instead of POS.
        home.findViewById(R.id.posLayout).performClick();
        Intent gate = nextStarted(home);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        buyPlanPaid(gate, 0);
        assertTrue(db().getSubscriptionRemainingDays() > 0);

        home = launch(StartActivity.class);
        home.findViewById(R.id.posLayout).performClick();
        Intent posIntent = nextStarted(home);
        assertEquals(POSOrderActivity.class.getName(), posIntent.getComponent().getClassName());
        POSOrderActivity pos = launch(POSOrderActivity.class, posIntent);
        // cart_list holds categories, each with its own product list; both recyclers are laid out
        // by hand so a view holder exists at position 0.
        RecyclerView categories = pos.findViewById(R.id.cart_list);
        layout(categories);
        RecyclerView products = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoryProductList);
        layout(products);
        // Two taps on the same product give quantity 2: 200 + 18% = 236.
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_layout).performClick();
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_layout).performClick();
        ((CompoundButton) pos.findViewById(R.id.received_check)).setChecked(true);
        pos.findViewById(R.id.save_button).performClick();
        idle();

        assertEquals(1.0, queryDouble("SELECT is_cash_sale FROM sales_master_tbl WHERE invoice_no = 1"), 0);
        assertEquals(236.0, queryDouble("SELECT total_amount FROM sales_master_tbl WHERE invoice_no = 1"), 0.001);
        assertEquals(236.0, queryDouble("SELECT paid_amount FROM sales_master_tbl WHERE invoice_no = 1"), 0.001);
        assertEquals(2.0, queryDouble("SELECT qty FROM sales_details_tbl WHERE product_id = " + productId), 0.001);
    }

    /** The calculator card shows only once its premium-gated setting is on; keyed lines become a cash sale. */
    @Test
    public void calculatorBillingBehindItsSetting() throws Exception {
        signIn();
        // The setting is off by default, so the home card is hidden.
        assertEquals(View.GONE, launch(StartActivity.class).findViewById(R.id.calculatorCard).getVisibility());
        SettingsActivity settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        ((CompoundButton) settings.findViewById(R.id.manual_billing_enable)).setChecked(true);
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        assertNotEquals("true", db().getSetting("ENABLE_CALCULATOR_BILLING"));
        // This gate is passed with plan index 1, not 0.
        buyPlanPaid(gate, 1);
        settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        ((CompoundButton) settings.findViewById(R.id.manual_billing_enable)).setChecked(true);

        StartActivity home = launch(StartActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.calculatorCard).getVisibility());
        home.findViewById(R.id.calculatorCard).performClick();
        CalculatorBilling calc = launch(CalculatorBilling.class, nextStarted(home));
        // Keys go to the focused quantity field first.
        calc.findViewById(R.id.qtyInput).requestFocus();
        // The entries 2, 50, 1 and 25, each closed by add item, yield two detail lines and a total
        // of 125, which fits 2 × 50 + 1 × 25; every line uses the one product named Calculator
        // Billing Item.
        for (int key : new int[]{R.id.key2, R.id.addItemButton, R.id.key5, R.id.key0, R.id.addItemButton,
                R.id.key1, R.id.addItemButton, R.id.key2, R.id.key5, R.id.addItemButton, R.id.saveButton}) {
            calc.findViewById(key).performClick();
        }
        idle();
        assertEquals(125.0, queryDouble("SELECT total_amount FROM sales_master_tbl WHERE invoice_no = 1"), 0.001);
        assertEquals(1.0, queryDouble("SELECT is_cash_sale FROM sales_master_tbl WHERE invoice_no = 1"), 0);
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM sales_details_tbl d JOIN product_tbl p ON d.product_id = p.product_id WHERE p.product_name = 'Calculator Billing Item'"), 0);
    }

    // ---------------------------------------------------------------- steps

    /** A product as AddProductActivity saves it (sale price, GST slab id, tax-excluding flag), 10 in stock. */
    static int addSaleProduct(String name, String code, double price, int gstId, int taxExcluding) {
        // Purchase price is set to half the sale price, and stock starts at 10.
        Product product = new Product();
        product.setProduct_name(name);
        product.setProduct_code(code);
        product.setSale_price(price);
        product.setPurchase_price(price / 2);
        product.setGst_id(gstId);
        product.setSale_tax_excluding(taxExcluding);
        product.setStock(10);
        assertTrue(db().insertProduct2(product));
        // The new id is read back as MAX(product_id), which holds while ids only grow and nothing
        // else inserts in between.
        return (int) queryDouble("SELECT MAX(product_id) FROM product_tbl");
    }

    /** A credit sale to the party on the date: ADD ITEMS, the first product at qty, then received. */
    static void fillSale(AddSaleActivity sale, String party, String date, String qty, String received) {
        // A null product makes the other overload pick spinner row 1.
        fillSale(sale, party, date, null, qty, received);
    }

    /** The same with the named product (null: the first). */
    static void fillSale(AddSaleActivity sale, String party, String date, String product, String qty, String received) {
        ((EditText) sale.findViewById(R.id.txtPartyName)).setText(party);
        ((EditText) sale.findViewById(R.id.invoiceDate)).setText(date);
        // ADD ITEMS opens the item dialog, and saving it adds the line before the received amount
        // is typed.
        sale.findViewById(R.id.btnAddItems).performClick();
        (product == null ? itemDialog(1, qty) : itemDialog(product, qty)).findViewById(R.id.saveButton).performClick();
        idle();
        ((EditText) sale.findViewById(R.id.receivedAmount)).setText(received);
    }

    /** The item dialog ADD ITEMS opened, with the product at spinner row productRow picked and qty typed. */
    static Dialog itemDialog(int productRow, String qty) {
        // This relies on ADD ITEMS having just opened the dialog; row 1 is the row these tests use
        // for the first product, and idling after the selection lets its listener run before qty
        // is typed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.productSpinner)).setSelection(productRow);
        idle();
        ((EditText) dialog.findViewById(R.id.qtyInput)).setText(qty);
        return dialog;
    }

    /** The item dialog with the named product picked and qty typed. */
    static Dialog itemDialog(String product, String qty) {
        // Each item is compared with String.equals, so the adapter must hold names equal to the
        // given string; if no row matches, an AssertionError names the product.
        Spinner products = ShadowDialog.getLatestDialog().findViewById(R.id.productSpinner);
        for (int row = 0; row < products.getAdapter().getCount(); row++) {
            if (product.equals(products.getAdapter().getItem(row))) return itemDialog(row, qty);
        }
        throw new AssertionError("no product " + product);
    }

    /** A new sale saved through the sale screen as the list's add button opens it; returns its id. */
    static int saleThroughEditor(String party, String date, String qty, String received) {
        // Launched without extras, the screen opens blank as a new sale; its id is read back as
        // MAX(sale_id).
        AddSaleActivity sale = launch(AddSaleActivity.class);
        fillSale(sale, party, date, qty, received);
        sale.findViewById(R.id.saveButton).performClick();
        idle();
        return (int) queryDouble("SELECT MAX(sale_id) FROM sales_master_tbl");
    }

    /** A printer as the printer configuration screen keeps the bill printer. */
    static void saveBillPrinter(String type, String address, String port) {
        // The printer is saved with is_default 1 and printer_for BILL, under the given connection
        // type, address and port.
        PrinterModel printer = new PrinterModel();
        printer.setPrinter_name("Counter");
        printer.setPrinter_address(address);
        printer.setPrinter_port(port);
        printer.setPrinter_for("BILL");
        printer.setPrinter_connection_type(type);
        printer.setIs_default(1);
        assertTrue(db().savePrinter(printer));
    }

    static String queryText(String sql) {
        // Returns the first column of the first row as text, or null when there are no rows; the
        // cursor is closed in finally even if reading throws.
        android.database.Cursor c = db().getReadableDatabase().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static void layout(View view) {
        // An exact 1080 by 20000 pixel size is tall enough for a RecyclerView to bind its rows, so
        // findViewHolderForAdapterPosition can return holders without a real screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    static void assertPdf(String path, String name, String... texts) throws Exception {
        File pdf = new File(path);
        // The viewer's path must be exactly filesDir/Documents/name; only page 1's text is then
        // searched for each expected string, and a failure message includes the page.
        assertEquals(new File(context().getFilesDir(), "Documents/" + name), pdf);
        PdfReader reader = new PdfReader(pdf.getPath());
        String page = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        for (String text : texts) {
            assertTrue(text + " in " + page, page.contains(text));
        }
    }

    /** Bytes read from the printer until marker has come (10 s at most). */
    static byte[] readUntil(InputStream in, String marker) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The deadline is 10 s; each pass checks the marker against all bytes so far, so a marker
        // split across two reads is still found, and the loop ends early at end of stream.
        long end = System.currentTimeMillis() + 10_000;
        while (!new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains(marker) && System.currentTimeMillis() < end) {
            int n = in.read(buffer);
            if (n < 0) break;
            out.write(buffer, 0, n);
        }
        // Empty output fails here; output without the marker is still returned, leaving the
        // caller's assertions to judge it.
        assertFalse("nothing printed", out.size() == 0);
        return out.toByteArray();
    }
}
