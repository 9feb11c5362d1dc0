/*
 * Tests for parties: adding and editing, choosing one from a sale, paging and search, the
 * transactions screen, reminders, ledger exports, copying from another company, Excel import, and
 * the form's rules. Every test is signed in by setUp. Data is seeded directly through db() and the
 * static helpers party and saveCreditSale, and screens are driven through Robolectric shadows.
 * Checks read database rows, adapter counts, started intents and the newest file in
 * files/Documents. Lists are relaunched after each change, so they reload from the database.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.syvino.gstbilling.invoicemaker.billingbuddy.importData.ImportPartyActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** Parties. */
public class PartyJobsTest extends AppTestBase {

    @Before
    public void setUp() {
        signIn();
    }

    /** Add a party from the party list, then edit it through its row's edit icon. */
    @Test
    public void addAndEditPartyFromPartyList() {
        // The drawer's intent is kept and reused for each relaunch of the list, so the list
        // reloads its data each time.
        Intent toList = drawerEntry(R.id.partyButton);
        PartyListActivity list = launch(PartyListActivity.class, toList);
        list.findViewById(R.id.add_party_btn).performClick();
        AddPartyActivity add = launch(AddPartyActivity.class, nextStarted(list));
        ((EditText) add.findViewById(R.id.partyNameEdit)).setText("Ravi Traders");
        ((EditText) add.findViewById(R.id.partyPhoneEdit)).setText("9898989898");
        ((EditText) add.findViewById(R.id.partyGstinEdit)).setText("24aaffg8339r1zq");
        ((EditText) add.findViewById(R.id.partyStateEdit)).setText("Gujarat");
        // Save finishes the form and returns the new party's id in the result intent's ID extra.
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());
        int id = Shadows.shadowOf(add).getResultIntent().getIntExtra("ID", 0);
        Party saved = db().loadParty(id);
        assertEquals("Ravi Traders", saved.getParty_name());
        // The GSTIN was typed in lowercase and is expected to be stored in uppercase.
        assertEquals("24AAFFG8339R1ZQ", saved.getParty_gst_number());
        assertEquals("Gujarat", saved.getParty_state());
        // The type was never chosen in the form, and the saved party is expected to be a Customer.
        assertEquals("Customer", saved.getParty_type());

        list = launch(PartyListActivity.class, toList);
        // The only party sits at row 0, and its edit icon must pass the same id as PARTY_ID.
        rowView((RecyclerView) list.findViewById(R.id.parties_recycler_view), 0).findViewById(R.id.editIcon).performClick();
        Intent toEdit = nextStarted(list);
        assertEquals(id, toEdit.getIntExtra("PARTY_ID", 0));
        AddPartyActivity edit = launch(AddPartyActivity.class, toEdit);
        EditText phone = edit.findViewById(R.id.partyPhoneEdit);
        assertEquals("9898989898", phone.getText().toString());
        phone.setText("9000000001");
        ((EditText) edit.findViewById(R.id.openingBalanceEdit)).setText("1000");
        ((android.widget.Spinner) edit.findViewById(R.id.balanceTypeSpinner)).setSelection(1);   // To Receive
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("9000000001", db().loadParty(id).getParty_phone());
        list = launch(PartyListActivity.class, toList);
        // An opening balance of 1000 is shown with the rupee sign and two decimals.
        assertEquals("₹1,000.00", text(rowView((RecyclerView) list.findViewById(R.id.parties_recycler_view), 0), R.id.amountText));
        // Editing updated the existing row; no second party was created.
        assertEquals(1, db().listParties(0, false, "").size());
    }

    /** From a document editor: the party added through the sale's picker is selected in that sale. */
    @Test
    public void partyAddedFromSalePickerIsSelectedInTheSale() {
        SaleListActivity sales = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        sales.findViewById(R.id.add_sale).performClick();
        AddSaleActivity sale = launch(AddSaleActivity.class, nextStarted(sales));
        android.widget.AutoCompleteTextView partyInput = sale.findViewById(R.id.txtPartyName);
        // The listener is called directly with null views and position 0, which the test expects
        // to start AddPartyActivity for a result.
        partyInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(sale).getNextStartedActivityForResult();
        assertEquals(AddPartyActivity.class.getName(), picker.intent.getComponent().getClassName());

        AddPartyActivity add = launch(AddPartyActivity.class, picker.intent);
        ((EditText) add.findViewById(R.id.partyNameEdit)).setText("Mehta Wholesale");
        add.findViewById(R.id.saveButton).performClick();
        ShadowActivity addShadow = Shadows.shadowOf(add);
        // Hands the form's result code and intent back to the sale, as the framework does on
        // return; idle then runs any work the sale posted.
        Shadows.shadowOf(sale).receiveResult(picker.intent, addShadow.getResultCode(), addShadow.getResultIntent());
        idle();

        assertEquals("Mehta Wholesale", partyInput.getText().toString());
        // The sale both shows the new name and keeps the id returned by the form.
        assertEquals(addShadow.getResultIntent().getIntExtra("ID", 0), sale.selectedPartyId);
    }

    /** The list pages 20 at a time, searches by name, a row opens the party's transactions, and a cleared search pages again. */
    @Test
    public void browseSearchAndOpenParty() {
        // Twenty-two parties give a first page of 20 rows plus a load-more row (21). Clicking that
        // row at index 20 loads the other 2 in place of it (22).
        for (int i = 1; i <= 22; i++) {
            db().insertParty(party("Party " + i));
        }
        PartyListActivity list = launch(PartyListActivity.class, drawerEntry(R.id.partyButton));
        RecyclerView rows = list.findViewById(R.id.parties_recycler_view);
        assertEquals(21, rows.getAdapter().getItemCount());
        rowView(rows, 20).findViewById(R.id.addText).performClick();
        assertEquals(22, rows.getAdapter().getItemCount());

        // Submitting the query narrows the list to the only name that contains this text.
        list.searchView.setQuery("Party 17", true);
        assertEquals(1, rows.getAdapter().getItemCount());
        rowView(rows, 0).findViewById(R.id.rowLayout).performClick();
        Intent open = nextStarted(list);
        assertEquals(PartyTransactionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Party 17", db().loadParty(open.getIntExtra("PARTY_ID", 0)).getParty_name());

        // clearing the search brings back the first page with its load-more row
        list.searchView.setQuery("", false);
        // The list reloads on the text change without a submit, because this setQuery passes
        // false.
        assertEquals(21, rows.getAdapter().getItemCount());
        rowView(rows, 20).findViewById(R.id.addText).performClick();
        assertEquals(22, rows.getAdapter().getItemCount());
    }

    /** A party's sale is listed; its card opens the sale editor and its share icon writes the invoice PDF. */
    @Test
    public void partyTransactionsOpenAndShareSale() throws Exception {
        // insertParty returns a long id, cast to int for the intent extras.
        int partyId = (int) db().insertParty(party("Ravi Traders"));
        // saveCreditSale links the sale by party name, not by id.
        int saleId = saveCreditSale("Ravi Traders", 7, 1180);
        PartyTransactionActivity screen = openTransactions(partyId);
        RecyclerView rows = screen.findViewById(R.id.transactionList);
        assertEquals(1, rows.getAdapter().getItemCount());

        // The card opens the sale editor with the sale id in SALE_EDIT_ID.
        rowView(rows, 0).findViewById(R.id.transaction_list_card_view).performClick();
        Intent edit = nextStarted(screen);
        assertEquals(AddSaleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(saleId, edit.getIntExtra("SALE_EDIT_ID", 0));

        // Sharing writes the invoice PDF into Documents and then opens a chooser; the newest .pdf
        // there is the file just written.
        rowView(rows, 0).findViewById(R.id.adapter_transaction_share).performClick();
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = pdfText(newestDocument(".pdf").getPath());
        assertTrue(text, text.contains("Ravi Traders"));
        assertTrue(text, text.contains("1,180.00"));
    }

    /** The reminder sheet sends the balance due to WhatsApp, SMS or any app. */
    @Test
    public void remindPartyOfBalance() {
        // The phone number is needed for the WhatsApp jid checked below.
        Party p = party("Ravi Traders");
        p.setParty_phone("9898989898");
        int partyId = (int) db().insertParty(p);
        saveCreditSale("Ravi Traders", 1, 1180);
        PartyTransactionActivity screen = openTransactions(partyId);

        screen.findViewById(R.id.reminderLayout).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.whatsappLayout).performClick();
        Intent whatsApp = nextStarted(screen);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The jid is the phone number with a 91 prefix and the s.whatsapp.net suffix.
        assertEquals("919898989898@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("1,180.00"));

        sheet.findViewById(R.id.shareLayout).performClick();
        // The any-app choice wraps its send intent in a chooser, so the text is read from the
        // inner intent.
        Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1,180.00"));
    }

    /** The ledger screen opened from the party's transactions exports its statement as PDF and Excel. */
    @Test
    public void partyLedgerStatementToPdfAndExcel() throws Exception {
        int partyId = (int) db().insertParty(party("Ravi Traders"));
        // The sale of 2360 is the debit, and the payment of 500 entered through MonyInOutActivity
        // is the credit.
        saveCreditSale("Ravi Traders", 3, 2360);
        MonyInOutActivity pay = launch(MonyInOutActivity.class);
        PaymentInJobsTest.fill(pay, "Ravi Traders", "500", "16-06-2024");
        // button_primary saves the payment that was filled in the line above.
        pay.findViewById(R.id.button_primary).performClick();
        PartyTransactionActivity screen = openTransactions(partyId);
        screen.findViewById(R.id.ledgerLayout).performClick();
        Intent toLedger = nextStarted(screen);
        assertEquals("Ravi Traders", toLedger.getStringExtra("PARTY_NAME"));
        PartyLedgerActivity ledger = launch(PartyLedgerActivity.class, toLedger);
        ((android.widget.Spinner) ledger.findViewById(R.id.periodSpinner)).setSelection(4);   // This Financial Year
        // Idling lets the reload started by the spinner selection fill the list before it is
        // counted.
        idle();
        assertEquals("sale and payment listed", 2, ((RecyclerView) ledger.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // The debit/credit menu item fills the totals checked next.
        Shadows.shadowOf(ledger).clickMenuItem(R.id.menu_debit_credit);
        assertTrue(text(ledger, R.id.debitText), text(ledger, R.id.debitText).contains("2,360.00"));
        assertTrue(text(ledger, R.id.creditText), text(ledger, R.id.creditText).contains("500.00"));

        // Each export writes a new file, so newestDocument picks the one that was just made.
        Shadows.shadowOf(ledger).clickMenuItem(R.id.menu_ledger_pdf_cs);
        String text = pdfText(newestDocument(".pdf").getPath());
        assertTrue(text, text.contains("PARTY LEDGER"));
        assertTrue(text, text.contains("2,360.00"));

        Shadows.shadowOf(ledger).clickMenuItem(R.id.menu_ledger_excel_cs);
        try (FileInputStream in = new FileInputStream(newestDocument(".xls"))) {
            // The .xls is read with POI's HSSF classes; row 1, cell 1 holds the party name, and
            // every cell is then joined with | so the amount can be found anywhere.
            org.apache.poi.hssf.usermodel.HSSFSheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(in).getSheetAt(0);
            assertEquals("Ravi Traders", sheet.getRow(1).getCell(1).getStringCellValue());
            StringBuilder cells = new StringBuilder();
            sheet.forEach(r -> r.forEach(c -> cells.append(c.toString()).append('|')));
            assertTrue(cells.toString(), cells.toString().contains("2,360.00"));
        }
    }

    /** Parties of another company are copied into the current one through the overflow menu. */
    @Test
    public void copyPartiesFromAnotherCompany() {
        // The current company's id is kept so the test can switch back to it after seeding the
        // other company.
        int home = db().getCompany(0).getCompany_id();
        com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company other =
                new com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company();
        other.setCompany_name("Branch");
        db().saveCompany(other, 0);
        // The new company's id is read as the highest company_id, not taken from saveCompany.
        int otherId = (int) queryDouble("SELECT MAX(company_id) FROM company_tbl");
        // While the other company is the default, the two parties are filed under it; switching
        // back leaves the current company with none.
        db().setDefaultCompany(otherId);
        db().insertParty(party("Branch Customer A"));
        db().insertParty(party("Branch Customer B"));
        db().setDefaultCompany(home);

        PartyListActivity list = launch(PartyListActivity.class, drawerEntry(R.id.partyButton));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_overflow);
        // The item is confirmed present before it is clicked, so a missing item fails with a clear
        // message.
        assertTrue(popupHas(R.id.import_contacts));
        clickPopupItem(R.id.import_contacts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.discount_list_view);
        // The item at position 1 is chosen, and the checks below expect only the second seeded
        // party to be copied.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        dialog.findViewById(R.id.handle_dialog).performClick();

        List<Party> mine = db().listParties(0, false, "");
        assertEquals(1, mine.size());
        assertEquals("Branch Customer B", mine.get(0).getParty_name());
        // The copy belongs to the current company, not to the company it came from.
        assertEquals(home, mine.get(0).getCompany_id());
    }

    /** The sample sheet is saved where the user picks, and importing it adds its parties. */
    @Test
    public void importPartiesFromExcelSample() throws Exception {
        PartyListActivity list = launch(PartyListActivity.class, drawerEntry(R.id.partyButton));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_overflow);
        clickPopupItem(R.id.import_party_excel);
        ImportPartyActivity screen = launch(ImportPartyActivity.class, nextStarted(list));

        // The test passes this cache file as the location chosen in the create-document picker,
        // and the sample is written there.
        File sample = new File(context().getCacheDir(), "sample_party_import_file.xlsx");
        screen.findViewById(R.id.downloadSampleCard).performClick();
        answer(screen, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(sample));
        assertTrue(sample.length() > 0);

        screen.findViewById(R.id.import_file_card).performClick();
        // The same file goes back through the open-document picker, so the sample just written is
        // the file that is imported.
        answer(screen, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(sample));
        RecyclerView parsed = screen.findViewById(R.id.partyRecycler);
        // Parsing finishes after the picker result, so the test idles until both sample rows are
        // listed.
        idleUntil(() -> parsed.getAdapter().getItemCount() == 2);
        screen.findViewById(R.id.import_btn).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        idleUntil(screen::isFinishing);

        List<Party> parties = db().listParties(0, false, "");
        assertEquals(2, parties.size());
        // The test expects the list to put the Supplier at index 0 and the named customer at index
        // 1.
        Party ravi = parties.get(1);
        assertEquals("Ravi Traders", ravi.getParty_name());
        assertEquals("9876543210", ravi.getParty_phone());
        assertEquals("24AAFFG8339R1ZQ", ravi.getParty_gst_number());
        assertEquals("Supplier", parties.get(0).getParty_type());
        // The sample's opening balances come through as a credit of 1200 on one party and a debit
        // of 500 on the other.
        assertEquals("opening balance listed", 1200, ravi.getCredit_bal(), 0.001);
        assertEquals("opening balance listed", 500, parties.get(0).getDebit_bal(), 0.001);
        assertTrue(screen.isFinishing());
    }

    /** Rules of the party form: a name is required, a GSTIN must be valid, an opening balance books a ledger row, a used party is not deleted. */
    @Test
    public void partyFormRulesAndOpeningBalance() {
        AddPartyActivity add = launch(AddPartyActivity.class);
        // With an empty name, save keeps the form open and sets an error on the name field.
        add.findViewById(R.id.saveButton).performClick();
        assertFalse(add.isFinishing());
        assertNotNull(((EditText) add.findViewById(R.id.partyNameEdit)).getError());
        ((EditText) add.findViewById(R.id.partyNameEdit)).setText("Ravi Traders");
        ((EditText) add.findViewById(R.id.partyGstinEdit)).setText("24AAFFG8339R1Z");
        add.findViewById(R.id.saveButton).performClick();
        assertFalse(add.isFinishing());
        assertEquals(0, db().listParties(0, false, "").size());

        ((EditText) add.findViewById(R.id.partyGstinEdit)).setText("");
        ((EditText) add.findViewById(R.id.openingBalanceEdit)).setText("500");
        ((android.widget.Spinner) add.findViewById(R.id.balanceTypeSpinner)).setSelection(2);
        add.findViewById(R.id.saveButton).performClick();
        int id = Shadows.shadowOf(add).getResultIntent().getIntExtra("ID", 0);
        assertEquals(500, queryDouble("SELECT balance FROM ledger_tbl WHERE party_id = ? AND amount_type = 'DR'"
                + " AND transaction_desc = 'Payable Opening Balance'", String.valueOf(id)), 0.001);

        // A credit sale of 100 against the 500 payable leaves 500 - 100 = 400, shown as Payable.
        saveCreditSale("Ravi Traders", 1, 100);
        PartyListActivity list = launch(PartyListActivity.class);
        android.view.View row = rowView((RecyclerView) list.findViewById(R.id.parties_recycler_view), 0);
        assertEquals("Payable - ₹400.00", text(row, R.id.typeText) + text(row, R.id.amountText));
        Intent toEdit = new Intent(context(), AddPartyActivity.class).putExtra("PARTY_ID", id);
        AddPartyActivity edit = launch(AddPartyActivity.class, toEdit);
        // A party with transactions is not deleted; a toast explains why, and the row stays.
        edit.findViewById(R.id.deleteButton).performClick();
        assertEquals("This party is used in transactions and cannot be deleted.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(db().loadParty(id).getParty_name());

        // A party with no transactions is deleted after the dialog is confirmed, leaving only the
        // party used above.
        int unused = (int) db().insertParty(party("Walk-in"));
        edit = launch(AddPartyActivity.class, new Intent(context(), AddPartyActivity.class).putExtra("PARTY_ID", unused));
        edit.findViewById(R.id.deleteButton).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(1, db().listParties(0, false, "").size());
    }

    // ------------------------------------------------------------------ helpers

    static Party party(String name) {
        // Builds an unsaved Customer with no opening balance and an empty payment term; callers
        // insert it through db().
        Party party = new Party();
        party.setParty_type("Customer");
        party.setParty_name(name);
        party.setParty_open_bal_type("None");
        party.setParty_payment_term("");
        return party;
    }

    /** A credit sale dated 15-06-2024 for the named party, as AddSaleActivity hands it to saveSale; returns the sale id. */
    static int saveCreditSale(String partyName, int invoiceNo, double total, int... productIds) {
        SaleBill bill = new SaleBill();
        bill.setInvoice_no(invoiceNo);
        bill.setParty_name(partyName);
        // Every credit sale gets the same date, ReportJobsTest.IN_YEAR; with nothing paid, the
        // whole total is owed.
        bill.setInvoice_date(ReportJobsTest.IN_YEAR);
        bill.setTaxable_amount(total);
        bill.setTotal_amount(total);
        bill.setPaid_amount(0);
        bill.setPayment_mode(1);
        List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails> lines = new ArrayList<>();
        // One line per product id, each at quantity 1 and the full bill total, so two ids give
        // lines that add up to twice the total; with no ids the sale has no lines.
        for (int productId : productIds) {
            com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails line =
                    new com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails();
            line.setProduct_id(productId);
            line.setQty(1);
            line.setSale_rate(total);
            line.setTaxable_amount(total);
            line.setTotal_amount(total);
            lines.add(line);
        }
        return db().saveSale(bill, lines);
    }

    /** PartyTransactionActivity as the party list's row opens it. */
    static PartyTransactionActivity openTransactions(int partyId) {
        Intent intent = new Intent(context(), PartyTransactionActivity.class).putExtra("PARTY_ID", partyId);
        // FLAG_ACTIVITY_CLEAR_TOP is set as on the intent from a party-list row.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return launch(PartyTransactionActivity.class, intent);
    }

    static File newestDocument(String extension) {
        File newest = null;
        // listFiles returns null when the folder is missing; that case is treated as empty, so the
        // assertion fails with the extension in its message.
        File[] files = new File(context().getFilesDir(), "Documents").listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Using >= means that on equal timestamps the file listed later wins.
            if (f.getName().endsWith(extension) && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        assertNotNull("no " + extension + " in Documents", newest);
        return newest;
    }

    static boolean popupHas(int itemId) {
        // Scans the open popup's adapter, reading each item as a MenuItem, and returns false when
        // no item matches.
        ListView items = popupItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    static String popupTitle(int itemId) {
        // Unlike popupHas, a missing item throws an AssertionError that names the id.
        ListView items = popupItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.MenuItem item = (android.view.MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                return item.getTitle().toString();
            }
        }
        throw new AssertionError("popup has no item " + itemId);
    }

    /** The system picker the screen launched answers with the given document. */
    static void answer(Activity screen, String action, Uri document) {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Takes the screen's next start-for-result, checks the picker action, and replies
        // RESULT_OK with the document URI; idle lets the screen handle the reply before the caller
        // goes on.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(action, picker.intent.getAction());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        idle();
    }
}
