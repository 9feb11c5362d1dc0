/*
 * Robolectric tests of the settings screens reached from the drawer. Premium and POS options first
 * send the user to SubscriptionActivity; after buyPlanPaid, a fresh SettingsActivity launched from
 * the same intent lets those options be switched and saved. Saved values are read back through
 * getSetting and the other database helpers, and copy names through PrintStatusCallback
 * preferences. The Wi-Fi printer tests open a loopback ServerSocket that accepts the app's
 * connections, and read what is sent with readUntil. A port that was bound and then released
 * serves as an address where nothing answers. The last test also shows invoice numbering
 * restarting per financial year.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test begins with signIn, then opens settings through drawerEntry(R.id.settingsButton) or
 * launches the screen under test directly.
 */
public class SettingsJobsTest extends AppTestBase {

    /** POS and premium options lead to the plan screen on a fresh install and are saved once bought. */
    @Test
    public void invoiceAndPosOptionsAreGatedThenSaved() throws Exception {
        signIn();
        Intent open = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, open);
        SwitchCompat thermal = settings.findViewById(R.id.thermal_printer_toggle);
        thermal.performClick();
        // Without a plan the thermal switch does not turn on; the click starts the plan screen
        // instead, which is captured as the next started intent.
        assertFalse(thermal.isChecked());
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        settings.findViewById(R.id.manual_billing_enable).performClick();
        assertEquals(SubscriptionActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        // Neither gated setting may be stored as true before the purchase.
        assertNotEquals("true", db().getSetting("DEFAULT_PRINTER_THERMAL"));
        assertNotEquals("true", db().getSetting("ENABLE_CALCULATOR_BILLING"));

        // After buying through the captured plan intent, settings are launched again from the same
        // intent, and the four switches are each clicked once.
        buyPlanPaid(gate, 1);
        settings = launch(SettingsActivity.class, open);
        for (int id : new int[]{R.id.thermal_printer_toggle, R.id.company_logo_toggle, R.id.manual_billing_enable, R.id.pos_kot_toggle}) {
            settings.findViewById(id).performClick();
        }
        Spinner pageSize = settings.findViewById(R.id.printer_page_size);
        pageSize.setSelection(1);
        // A spinner's selection callback runs from the main looper, so idle lets the page size be
        // saved before the assertions.
        idle();
        settings.findViewById(R.id.auto_backup_days_increase).performClick();
        settings.findViewById(R.id.manual_backup_days_decrease).performClick();
        assertEquals("true", db().getSetting("DEFAULT_PRINTER_THERMAL"));
        assertEquals("true", db().getSetting("POS_PRINT_COMPANY_LOGO"));
        assertEquals("true", db().getSetting("ENABLE_CALCULATOR_BILLING"));
        assertEquals("true", db().getSetting("POS_ENABLE_KOT"));
        assertEquals(settings.getResources().getStringArray(R.array.paper_widths)[1], db().getSetting("POS_PRINTER_PAGE_SIZE"));
        // One click on increase and one on decrease leave the stored day counts at 8 and 6.
        assertEquals("8", db().getSetting("AUTO_BACKUP_DAYS"));
        assertEquals("6", db().getSetting("MANUAL_BACKUP_DAYS"));

        // A new screen shows the saved values back in its switch and spinner.
        SettingsActivity reopened = launch(SettingsActivity.class, open);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.thermal_printer_toggle)).isChecked());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.printer_page_size)).getSelectedItemPosition());
    }

    /**
     * Printer set-up is behind the POS gate; a Wi-Fi printer is saved only after its
     * address answers, is set as the bill printer, and a receipt printed to it reaches the socket.
     */
    @Test
    public void wifiPrinterIsAddedSetAsDefaultAndPrintedTo() throws Exception {
        signIn();
        Intent open = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, open);
        // Before purchase this entry is gated; afterwards it opens the printer configuration
        // screen.
        settings.findViewById(R.id.thermal_greetings_layout).performClick();
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        buyPlanPaid(gate, 1);
        settings = launch(SettingsActivity.class, open);
        settings.findViewById(R.id.thermal_greetings_layout).performClick();
        ThermalPrinterConfigurationActivity config = launch(ThermalPrinterConfigurationActivity.class, nextStarted(settings));
        config.findViewById(R.id.scan_printer_button).performClick();
        AddWifiPrinter add = launch(AddWifiPrinter.class, nextStarted(config));

        // A loopback ServerSocket on a system-chosen port (0), with a backlog of 5, receives the
        // app's printer connections; its 10-second timeout makes each accept fail instead of
        // hanging.
        try (ServerSocket printerPort = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            printerPort.setSoTimeout(10_000);
            ((EditText) add.findViewById(R.id.device_name_input)).setText("Counter Printer");
            ((EditText) add.findViewById(R.id.ip_address_input)).setText("127.0.0.1");
            ((EditText) add.findViewById(R.id.port_input)).setText(String.valueOf(printerPort.getLocalPort()));
            // Saving succeeds because the address answers, and the add screen closes.
            add.findViewById(R.id.btn_save_printer_layout).performClick();
            assertTrue(add.isFinishing());
            // Accepts and closes the connection made while saving, so the next accept gets the
            // printing connection.
            printerPort.accept().close();
            List<PrinterModel> saved = db().getPrinters("wifi");
            assertEquals(1, saved.size());
            // The port is stored as text and is compared as a string.
            assertEquals(String.valueOf(printerPort.getLocalPort()), saved.get(0).getPrinter_port());

            config = launch(ThermalPrinterConfigurationActivity.class, new Intent(context(), ThermalPrinterConfigurationActivity.class));
            RecyclerView list = config.findViewById(R.id.printer_list);
            assertEquals(1, list.getAdapter().getItemCount());
            // The row's print button opens a popup whose Set As Default item makes this printer
            // the BILL printer.
            rowView(list, 0).findViewById(R.id.print_button).performClick();
            clickPopupItem("Set As Default");
            PrinterModel bill = db().getPrinter("BILL");
            assertEquals("Counter Printer", bill.getPrinter_name());

            // a receipt printed the way the app's thermal path prints it, once the printer answers
            java.util.concurrent.CountDownLatch connected = new java.util.concurrent.CountDownLatch(1);
            // The latch is released by the callback; it is awaited with no other call in between,
            // so construction alone must start the connection.
            ReceiptPrinter printer = new ReceiptPrinter(context(), config, db(), bill, type -> connected.countDown());
            try (Socket receipt = printerPort.accept()) {
                receipt.setSoTimeout(10_000);
                // Printing waits for the connection for up to 10 seconds.
                assertTrue(connected.await(10, java.util.concurrent.TimeUnit.SECONDS));
                printer.printStockReport("", "", new ArrayList<>(), 32);
                // Reads until the report title arrives; the company name must appear in the same
                // output.
                String sent = readUntil(receipt.getInputStream(), "Item Sale Summary Report");
                assertTrue(sent.contains("Your Company"));
            }
        }
    }

    /** The chosen layout and colour are saved as the invoice theme. */
    @Test
    public void invoiceThemeIsSaved() {
        signIn();
        SettingsActivity settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        settings.findViewById(R.id.theme_button).performClick();
        ThemeSelection themes = launch(ThemeSelection.class, nextStarted(settings));
        // The arrow moves to the next layout, which is saved as theme 2 together with the red
        // colour's hex value.
        themes.findViewById(R.id.onwardPdfArrow).performClick();
        themes.findViewById(R.id.themeRed).performClick();
        themes.findViewById(R.id.save_button).performClick();
        ThemeSelect theme = db().getTheme();
        assertEquals(2, theme.getThemeNo());
        assertEquals("#D32D41", theme.getThemeColor());
        assertTrue(themes.isFinishing());
    }

    /** Copy names are offered once duplicate/triplicate copies are on; an empty name is refused. */
    @Test
    public void duplicateAndTriplicateCopyNamesAreSaved() {
        signIn();
        Intent open = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, open);
        // The copy-name entry starts hidden and shows once the duplicate and triplicate toggles
        // are on.
        assertEquals(View.GONE, settings.findViewById(R.id.copy_options_layout).getVisibility());
        settings.findViewById(R.id.duplicate_bill_toggle).performClick();
        settings.findViewById(R.id.triplicate_bill_toggle).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.copy_options_layout).getVisibility());
        settings.findViewById(R.id.copy_options_layout).performClick();
        InvoiceCopyNames names = launch(InvoiceCopyNames.class, nextStarted(settings));
        EditText duplicate = names.findViewById(R.id.in_duplicate);
        EditText triplicate = names.findViewById(R.id.in_triplicate);
        assertEquals("Duplicate Copy", duplicate.getText().toString());
        duplicate.setText("Transporter Copy");
        // A name made only of spaces gets a field error, and the screen stays open.
        triplicate.setText("  ");
        names.findViewById(R.id.btn_save).performClick();
        assertNotNull(triplicate.getError());
        assertFalse(names.isFinishing());
        // The surrounding spaces are trimmed before saving, as the stored "Office Copy" shows.
        triplicate.setText(" Office Copy ");
        names.findViewById(R.id.btn_save).performClick();
        // Copy names are read from PrintStatusCallback preferences, not from getSetting.
        PrintStatusCallback prefs = new PrintStatusCallback(context());
        assertEquals("Transporter Copy", prefs.getString("DUPLICATE_COPY_NAME", ""));
        assertEquals("Office Copy", prefs.getString("TRIPLICATE_COPY_NAME", ""));
        assertTrue(names.isFinishing());
    }

    /** A term is added, edited through its row and deleted; an empty term is refused. */
    @Test
    public void termsAreAddedEditedAndDeleted() {
        signIn();
        SettingsActivity settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        settings.findViewById(R.id.terms_button).performClick();
        AddTermsConditions terms = launch(AddTermsConditions.class, nextStarted(settings));
        // Counts are taken relative to any terms already present.
        int before = db().getTermsConditions().size();
        EditText input = terms.findViewById(R.id.term_edit_text);
        // Adding with an empty field leaves the count unchanged.
        terms.findViewById(R.id.btn_add_bank).performClick();
        assertEquals(before, db().getTermsConditions().size());
        input.setText("Goods once sold will not be taken back.");
        terms.findViewById(R.id.btn_add_bank).performClick();
        List<TermsCondition> saved = db().getTermsConditions();
        assertEquals(before + 1, saved.size());
        RecyclerView list = terms.findViewById(R.id.rv_institute);
        // The new term is expected to be last, both in the list rows and in getTermsConditions.
        int row = saved.size() - 1;
        // Editing loads the term into the same input; the add button then updates it instead of
        // adding, so the count stays before + 1.
        rowView(list, row).findViewById(R.id.edit_button).performClick();
        assertEquals("Goods once sold will not be taken back.", input.getText().toString());
        input.setText("Subject to local jurisdiction.");
        terms.findViewById(R.id.btn_add_bank).performClick();
        saved = db().getTermsConditions();
        assertEquals(before + 1, saved.size());
        assertEquals("Subject to local jurisdiction.", saved.get(row).getTerms());
        rowView(list, row).findViewById(R.id.delete_button).performClick();
        assertEquals(before, db().getTermsConditions().size());
    }

    /** The greeting message is behind the premium gate, then saved. */
    @Test
    public void greetingMessageIsGatedThenSaved() throws Exception {
        signIn();
        Intent open = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, open);
        settings.findViewById(R.id.thermal_printer_config_layout).performClick();
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        buyPlanPaid(gate, 0);
        settings = launch(SettingsActivity.class, open);
        settings.findViewById(R.id.thermal_printer_config_layout).performClick();
        ChangeGreetingsActivity greetings = launch(ChangeGreetingsActivity.class, nextStarted(settings));
        ((EditText) greetings.findViewById(R.id.etGreetingMessage)).setText("  Thank you, visit again!  ");
        greetings.findViewById(R.id.btnSaveGreeting).performClick();
        // Leading and trailing spaces are trimmed before saving.
        assertEquals("Thank you, visit again!", db().getSetting("GREETING_MESSAGE"));
        assertTrue(greetings.isFinishing());
    }

    /** Changing the financial year is behind the premium gate; the year chosen becomes the current one. */
    @Test
    public void financialYearIsGatedThenChanged() throws Exception {
        signIn();
        Intent open = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, open);
        settings.findViewById(R.id.change_financial_year_button).performClick();
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        buyPlanPaid(gate, 1);
        settings = launch(SettingsActivity.class, open);
        settings.findViewById(R.id.change_financial_year_button).performClick();
        ChangeFinancialYear years = launch(ChangeFinancialYear.class, nextStarted(settings));
        List<FinancialYear> listed = db().getFinancialYears();
        // Finds the list position of year 2022-2023, skipping years with no name; the loop runs
        // past the end and throws if that year is absent.
        int row = 0;
        while (listed.get(row).getYearName() == null || !listed.get(row).getYearName().equals("2022-2023")) row++;
        RecyclerView list = years.findViewById(R.id.rvFinancialYears);
        assertEquals(listed.size(), list.getAdapter().getItemCount());
        // The row's delete_layout opens the popup that holds Set As Current Year.
        rowView(list, row).findViewById(R.id.delete_layout).performClick();
        clickPopupItem("Set As Current Year");
        assertEquals(listed.get(row).getFinancialId(), (int) queryDouble("SELECT year_id FROM financial_year_tbl WHERE is_current = 1"));
        // Exactly one year stays current, so the old current year was cleared.
        assertEquals(1, (int) queryDouble("SELECT COUNT(*) FROM financial_year_tbl WHERE is_current = 1"));
    }

    /** Rule: a Wi-Fi printer is refused with no name or a malformed address, and not saved when nothing answers. */
    @Test
    public void wifiPrinterIsNotSavedWithoutAValidAnsweringAddress() throws Exception {
        signIn();
        AddWifiPrinter add = launch(AddWifiPrinter.class);
        EditText name = add.findViewById(R.id.device_name_input);
        EditText ip = add.findViewById(R.id.ip_address_input);
        EditText port = add.findViewById(R.id.port_input);
        int closedPort;
        // Binding a port and closing it at the end of the try leaves a port with no listener, so
        // connecting there is expected to fail.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        ip.setText("127.0.0.1");
        port.setText(String.valueOf(closedPort));
        // With no name, the name field errors even though the address is well formed.
        add.findViewById(R.id.btn_save_printer_layout).performClick();
        assertNotNull(name.getError());
        name.setText("Kitchen");
        // 300.1.2 has only three parts and one part above 255, so the address field errors.
        ip.setText("300.1.2");
        add.findViewById(R.id.btn_save_printer_layout).performClick();
        assertNotNull(ip.getError());
        ip.setText("127.0.0.1");
        // With a well-formed address and no listener, the screen stays open and no Wi-Fi printer
        // is stored.
        add.findViewById(R.id.btn_save_printer_layout).performClick();
        assertFalse(add.isFinishing());
        assertTrue(db().getPrinters("wifi").isEmpty());
    }

    /** Rule: a bill printer that does not answer is reported with a message, and nothing is printed to it. */
    @Test
    public void unansweringBillPrinterIsReported() throws Exception {
        signIn();
        PrinterModel bill = new PrinterModel();
        bill.setPrinter_name("Counter Printer");
        bill.setPrinter_connection_type("wifi");
        bill.setPrinter_address("127.0.0.1");
        // The same bound-then-released port gives an address with nothing listening.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            bill.setPrinter_port(String.valueOf(probe.getLocalPort()));
        }
        ThermalPrinterConfigurationActivity config = launch(ThermalPrinterConfigurationActivity.class);
        java.util.concurrent.atomic.AtomicBoolean connected = new java.util.concurrent.atomic.AtomicBoolean();
        new ReceiptPrinter(context(), config, db(), bill, type -> connected.set(true));
        // Runs the looper until the failure toast appears; the callback must never have fired.
        idleUntil(() -> "Unable To Connect Printer.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable To Connect Printer.", ShadowToast.getTextOfLatestToast());
        assertFalse(connected.get());
    }

    /** Rules: an expired plan keeps the POS gate shut; invoice numbers are counted per financial year. */
    @Test
    public void expiredPlanStaysGatedAndNumbersFollowTheFinancialYear() {
        signIn();
        // A subscription whose expiry date has passed leaves zero remaining days.
        db().getWritableDatabase().execSQL("INSERT INTO sub_tbl (order_id, payment_ref_id, plan_name, payment_date, expiry_date, payment_amount)"
                + " VALUES ('BB1', 'T1', 'POS_YEAR', '2020-01-01', '2021-01-01', 1000)");
        assertEquals(0, db().getSubscriptionRemainingDays());
        SettingsActivity settings = launch(SettingsActivity.class, drawerEntry(R.id.settingsButton));
        settings.findViewById(R.id.thermal_printer_toggle).performClick();
        // The expired plan still sends the thermal switch to the plan screen.
        assertEquals(SubscriptionActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        int current = (int) queryDouble("SELECT year_id FROM financial_year_tbl WHERE is_current = 1");
        SaleBill bill = new SaleBill();
        bill.setInvoice_no(7);
        bill.setParty_name("Cash Sale");
        // The sale is dated today, in the dd-MM-yyyy form the sale forms use.
        bill.setInvoice_date(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()));
        bill.setTotal_amount(100);
        bill.setPaid_amount(100);
        bill.setPayment_mode(1);
        assertTrue(db().saveSale(bill, new ArrayList<>()) > 0);
        // The next number follows the one saved: 7 + 1 = 8.
        assertEquals(8, db().getNextSalesInvoiceNo());
        // The year with the next id has no sales, so numbering restarts at 1 there; switching back
        // returns 8.
        assertTrue(db().setCurrentFinancialYear(current + 1));
        assertEquals(1, db().getNextSalesInvoiceNo());
        assertTrue(db().setCurrentFinancialYear(current));
        assertEquals(8, db().getNextSalesInvoiceNo());
    }

    /**
     * Reads the stream into a growing buffer until the text so far contains expected, or read
     * reports end of stream, then returns everything read. ISO-8859-1 maps each byte to one char,
     * so any byte sequence decodes without error. The caller's socket timeout ends a stalled read
     * with an exception.
     */
    private static String readUntil(InputStream in, String expected) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while (!bytes.toString(StandardCharsets.ISO_8859_1.name()).contains(expected) && (read = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString(StandardCharsets.ISO_8859_1.name());
    }
}
