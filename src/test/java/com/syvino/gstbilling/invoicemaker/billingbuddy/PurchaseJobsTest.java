/*
 * Drives the purchase screens end to end through Robolectric. Each test signs in, saves a product,
 * fills an editor by clicking its views, then checks the rows written to purchase_master_tbl,
 * purchase_order_master_tbl, purchase_return_master_tbl, stock_transaction and ledger_tbl with
 * SQL. Screens hand work to each other through started intents, so each step takes the intent with
 * nextStarted and launches the next activity from it. Lists are launched again after each save so
 * their rows reflect the database. The static helpers at the end are the shared steps, and
 * ReportJobsTest calls recordPurchase as well.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;


import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchase bills, purchase orders, purchase returns, and the stock and ledger rows they post. */
public class PurchaseJobsTest extends AppTestBase {

    @Test
    public void purchaseBillRecordEditDuplicateDelete() {
        signIn();
        // Gst id 8 is 18% per the trailing note, so 2 units at 100 give 200 taxable plus 36 of
        // tax: the 236.00 asserted below.
        int rice = saveProduct("Rice", 100, 8); // GST 18%
        PurchaseListActivity list = launch(PurchaseListActivity.class, drawerEntry(R.id.purchaseButton));
        list.findViewById(R.id.addButton).performClick();
        AddPurchaseActivity add = launch(AddPurchaseActivity.class, nextStarted(list));
        fillHeader(add, "P-1", "Supplier A");
        addItem(add, 1, "2");
        assertEquals("236.00", text(add, R.id.total_amount));
        setText(add, R.id.paid_amount_edit, "100");
        add.findViewById(R.id.save_button).performClick();
        // A finishing editor is the sign that the save went through before the tables are queried.
        assertTrue(add.isFinishing());
        String bill = "SELECT %s FROM purchase_master_tbl WHERE invoice_no = 'P-1'";
        assertEquals(236, queryDouble(String.format(bill, "total_amount")), 0.001);
        // CGST carries half of the 36 of tax, which is 18.
        assertEquals(18, queryDouble(String.format(bill, "cgst_tax_amount")), 0.001);
        // Purchased stock is posted as CR rows with reference PURCHASE, summing to the 2 units
        // bought.
        assertEquals(2, queryDouble("SELECT SUM(actual_qty) FROM stock_transaction WHERE reference_object = 'PURCHASE' AND amount_type = 'CR' AND product_id = " + rice), 0.001);
        // The ledger row keeps what is still owed: 236 total less 100 paid leaves 136.
        assertEquals(136, queryDouble("SELECT balance FROM ledger_tbl WHERE reference_object = 'PURCHASE'"), 0.001);

        // edit: the row opens the bill read-only; EDIT unlocks it, SAVE updates it
        list = launch(PurchaseListActivity.class);
        // Tapping the row's lo view starts the editor with the bill's id in PURCHASE_EDIT_ID,
        // which is checked against the stored purchase_id.
        rowView(list, 0).findViewById(R.id.lo).performClick();
        Intent edit = nextStarted(list);
        assertEquals(queryDouble(String.format(bill, "purchase_id")), edit.getIntExtra("PURCHASE_EDIT_ID", 0), 0);
        add = launch(AddPurchaseActivity.class, edit);
        assertEquals("P-1", text(add, R.id.bill_number));
        // The first click on save_button acts as EDIT and only unlocks the fields. The second
        // click saves, so both clicks are needed.
        add.findViewById(R.id.save_button).performClick();
        setText(add, R.id.paid_amount_edit, "236");
        add.findViewById(R.id.save_button).performClick();
        assertEquals(236, queryDouble(String.format(bill, "paid_amount")), 0.001);
        // Paying the full 236 brings the ledger balance down to 0.
        assertEquals(0, queryDouble("SELECT balance FROM ledger_tbl WHERE reference_object = 'PURCHASE'"), 0.001);
        // Stock stays at 2 after the edit, so saving an edited bill replaces its stock rows
        // instead of adding new ones.
        assertEquals(2, queryDouble("SELECT SUM(actual_qty) FROM stock_transaction WHERE product_id = " + rice), 0.001);

        // duplicate: the row menu opens a new bill with the items and no number
        list = launch(PurchaseListActivity.class);
        // memo_button_text opens the row's popup menu, and clickPopupItem picks the entry from it.
        rowView(list, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.duplicateItem);
        add = launch(AddPurchaseActivity.class, nextStarted(list));
        // The copy keeps the items and total but has an empty number, so fillHeader must supply
        // one before saving.
        assertEquals("", text(add, R.id.bill_number));
        assertEquals("236.00", text(add, R.id.total_amount));
        fillHeader(add, "P-2", "Supplier A");
        add.findViewById(R.id.save_button).performClick();
        assertEquals(2, queryDouble("SELECT COUNT(*) FROM purchase_master_tbl"), 0);
        // Two bills of 2 units each now stand in stock, 4 in all.
        assertEquals(4, queryDouble("SELECT SUM(actual_qty) FROM stock_transaction WHERE product_id = " + rice), 0.001);

        // delete from the list: the bill goes with its stock and ledger rows
        list = launch(PurchaseListActivity.class);
        // Both bills hold 2 units, so whichever bill row 0 shows, deleting it leaves stock at 2
        // and one PURCHASE ledger row.
        rowView(list, 0).findViewById(R.id.delete_layout).performClick();
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM purchase_master_tbl"), 0);
        assertEquals(2, queryDouble("SELECT SUM(actual_qty) FROM stock_transaction WHERE product_id = " + rice), 0.001);
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM ledger_tbl WHERE reference_object = 'PURCHASE'"), 0);
    }

    @Test
    public void purchaseOrderCreateEditDuplicatePrintConvertDelete() throws Exception {
        signIn();
        int rice = saveProduct("Rice", 100, 8);
        ViewPurchaseOrderList list = launch(ViewPurchaseOrderList.class, drawerEntry(R.id.purchaseOrderButton));
        list.findViewById(R.id.btn_add).performClick();
        AddPurchaseOrderActivity po = launch(AddPurchaseOrderActivity.class, nextStarted(list));
        // A new order proposes number 1 while no orders exist.
        assertEquals("1", text(po, R.id.orderNoEdit));
        // Dating the order at the start of the current financial year keeps it inside the year the
        // app works in.
        setText(po, R.id.purchaseDateEdit, db().getCurrentFinancialYear().getStartDate());
        setText(po, R.id.partyEdit, "Supplier B");
        // The order's item dialog uses other view ids, hence PO_IDS. 3 units at 100 plus 18% give
        // 354.
        addItem(po, PO_IDS, 1, "3");
        assertEquals(354, Double.parseDouble(text(po, R.id.totalEdit)), 0.001);
        po.findViewById(R.id.saveButton).performClick();
        // After saving, the order editor starts the order list.
        assertEquals(ViewPurchaseOrderList.class.getName(), nextStarted(po).getComponent().getClassName());
        String order = "SELECT %s FROM purchase_order_master_tbl WHERE order_no = '1'";
        int orderId = (int) queryDouble(String.format(order, "purchase_order_id"));
        assertEquals(354, queryDouble(String.format(order, "total_amount")), 0.001);
        assertEquals(3, queryDouble("SELECT qty FROM purchase_order_details_tbl WHERE purchase_order_id = " + orderId), 0.001);
        assertEquals("an order moves no stock", 0, queryDouble("SELECT COUNT(*) FROM stock_transaction"), 0);

        // edit: EDIT unlocks, the advance is saved
        list = launch(ViewPurchaseOrderList.class);
        rowView(list, 0).findViewById(R.id.edit_button).performClick();
        po = launch(AddPurchaseOrderActivity.class, nextStarted(list));
        // As with bills, this first saveButton click unlocks the order, and the next click stores
        // the advance of 54 as paid_amount.
        po.findViewById(R.id.saveButton).performClick();
        setText(po, R.id.advanceEdit, "54");
        po.findViewById(R.id.saveButton).performClick();
        assertEquals(54, queryDouble(String.format(order, "paid_amount")), 0.001);

        // print: the PDF holds the order's total, shown in ViewPdf
        list = launch(ViewPurchaseOrderList.class);
        rowView(list, 0).findViewById(R.id.print_button).performClick();
        Intent pdf = nextStarted(list);
        assertEquals(ViewPdf.class.getName(), pdf.getComponent().getClassName());
        // pdfText reads the file named by FILE_URL, and its text must carry the 354 total.
        assertTrue(pdfText(pdf.getStringExtra("FILE_URL")).contains("354"));

        // duplicate through the row menu: a new order with the next number
        rowView(list, 0).findViewById(R.id.row_layout).performClick();
        // convertToEstimate is the menu entry that duplicates the order here. The copy takes the
        // next number, 2.
        clickPopupItem(R.id.convertToEstimate);
        po = launch(AddPurchaseOrderActivity.class, nextStarted(list));
        assertEquals("2", text(po, R.id.orderNoEdit));
        setText(po, R.id.purchaseDateEdit, db().getCurrentFinancialYear().getStartDate());
        po.findViewById(R.id.saveButton).performClick();
        assertEquals(2, queryDouble("SELECT COUNT(*) FROM purchase_order_master_tbl"), 0);

        // convert order 1 into a purchase: the purchase posts the stock, the order is marked invoiced
        list = launch(ViewPurchaseOrderList.class);
        // The list shows order 2 at row 0 and order 1 at row 1, as the PURCHASE_ORDER_ID check
        // below confirms.
        rowView(list, 1).findViewById(R.id.row_layout).performClick();
        // convertToSale starts the purchase editor with the order's id, prefilled with its 354 of
        // items.
        clickPopupItem(R.id.convertToSale);
        Intent convert = nextStarted(list);
        assertEquals(orderId, convert.getIntExtra("PURCHASE_ORDER_ID", 0));
        AddPurchaseActivity purchase = launch(AddPurchaseActivity.class, convert);
        assertEquals("354.00", text(purchase, R.id.total_amount));
        fillHeader(purchase, "PB-9", "Supplier B");
        purchase.findViewById(R.id.save_button).performClick();
        int purchaseId = (int) queryDouble("SELECT purchase_id FROM purchase_master_tbl WHERE invoice_no = 'PB-9'");
        // Saving the purchase writes its id into the order's purchase_invoice_id. The 3 units
        // reach stock through the purchase, not the order.
        assertEquals(purchaseId, queryDouble(String.format(order, "purchase_invoice_id")), 0);
        assertEquals(3, queryDouble("SELECT SUM(actual_qty) FROM stock_transaction WHERE product_id = " + rice), 0.001);
        assertTrue(db().isPurchaseOrderInvoiced(orderId));

        // delete the duplicate from the list
        list = launch(ViewPurchaseOrderList.class);
        // Row 0 is order 2 again, the duplicate, so that is the one removed.
        rowView(list, 0).findViewById(R.id.delete_button).performClick();
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM purchase_order_master_tbl WHERE order_no = '2'"), 0);
    }


    @Test
    public void purchaseReturnFromPurchaseEditDuplicatePrintDelete() throws Exception {
        signIn();
        int rice = saveProduct("Rice", 100, 8);
        recordPurchase("P-1", "Supplier A", "2");
        PurchaseListActivity purchases = launch(PurchaseListActivity.class);
        rowView(purchases, 0).findViewById(R.id.memo_button_text).performClick();
        // purchaseReturn in the bill's row menu opens the return editor prefilled from P-1: return
        // number 1, the bill's number and its 236 total.
        clickPopupItem(R.id.purchaseReturn);
        PurchaseReturnActivity ret = launch(PurchaseReturnActivity.class, nextStarted(purchases));
        assertEquals("1", text(ret, R.id.invoiceNoEdit));
        assertEquals("P-1", text(ret, R.id.returnInvoiceNoEdit));
        assertEquals("236.00", text(ret, R.id.totalAmountEdit));
        setText(ret, R.id.returnDateEdit, db().getCurrentFinancialYear().getStartDate());
        ret.findViewById(R.id.saveButton).performClick();
        // Saving a return starts the return list.
        assertEquals(ViewPurchaseReturnList.class.getName(), nextStarted(ret).getComponent().getClassName());
        String dn = "SELECT %s FROM purchase_return_master_tbl WHERE return_invoice_no = '1'";
        assertEquals(236, queryDouble(String.format(dn, "total_amount")), 0.001);
        // CR rows count in and the other rows count out, so the 2 bought and the 2 returned net to
        // 0.
        assertEquals("the return takes the 2 bought back out", 0,
                queryDouble("SELECT SUM(CASE amount_type WHEN 'CR' THEN actual_qty ELSE -actual_qty END) FROM stock_transaction WHERE product_id = " + rice), 0.001);

        // edit from the list (drawer entry): EDIT, received 100, SAVE
        ViewPurchaseReturnList list = launch(ViewPurchaseReturnList.class, drawerEntry(R.id.purchaseReturnButton));
        // This list is launched from the drawer entry, and lo opens row 0 for editing.
        rowView(list, 0).findViewById(R.id.lo).performClick();
        ret = launch(PurchaseReturnActivity.class, nextStarted(list));
        // The first saveButton click unlocks the return and the next one saves. The received
        // amount is stored in paid_amount.
        ret.findViewById(R.id.saveButton).performClick();
        setText(ret, R.id.receivedAmountEdit, "100");
        ret.findViewById(R.id.saveButton).performClick();
        assertEquals(100, queryDouble(String.format(dn, "paid_amount")), 0.001);

        // print: the debit note PDF with its total
        list = launch(ViewPurchaseReturnList.class);
        // img_pdf prints the debit note and starts ViewPdf with FILE_URL.
        rowView(list, 0).findViewById(R.id.img_pdf).performClick();
        Intent pdf = nextStarted(list);
        assertTrue(pdfText(pdf.getStringExtra("FILE_URL")).contains("236"));

        // duplicate through the row menu: the next return number, same items
        rowView(list, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.duplicate_item);
        ret = launch(PurchaseReturnActivity.class, nextStarted(list));
        // The duplicate proposes return number 2 but leaves the date and the original bill number
        // for the test to fill.
        assertEquals("2", text(ret, R.id.invoiceNoEdit));
        setText(ret, R.id.returnDateEdit, db().getCurrentFinancialYear().getStartDate());
        setText(ret, R.id.returnInvoiceNoEdit, "P-1");
        ret.findViewById(R.id.saveButton).performClick();
        assertEquals(2, queryDouble("SELECT COUNT(*) FROM purchase_return_master_tbl"), 0);

        // delete the copy: its stock rows go too
        list = launch(ViewPurchaseReturnList.class);
        // Deleting row 0 removes one return with its stock rows, leaving only the other return's
        // single PURCHASERETURN row.
        rowView(list, 0).findViewById(R.id.delete_layout).performClick();
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM purchase_return_master_tbl"), 0);
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM stock_transaction WHERE reference_object = 'PURCHASERETURN'"), 0);
    }


    @Test
    public void purchaseNumberingGstDiscountAndInclusivePrices() {
        signIn();
        saveProduct("Rice", 100, 8); // GST 18%, price without tax
        Party kerala = new Party();
        kerala.setParty_name("Kerala Traders");
        kerala.setParty_type("Supplier");
        kerala.setParty_state("Kerala");
        // Kerala Traders is stored with the state Kerala, so the state chosen on each bill decides
        // between IGST and CGST with SGST.
        db().insertParty(kerala);

        // an empty bill number is refused
        AddPurchaseActivity add = launch(AddPurchaseActivity.class);
        // The bill gets an empty number but a valid item, so the save must stop at the number
        // check.
        fillHeader(add, "", "Kerala Traders");
        Dialog item = itemDialog(add, BILL_IDS, 1);
        ((TextView) item.findViewById(R.id.qty_edit)).setText("2");
        ((TextView) item.findViewById(R.id.all_discount_edit)).setText("10");
        item.findViewById(R.id.save_button).performClick();
        add.findViewById(R.id.save_button).performClick();
        // The refusal appears as a toast and no row is written.
        assertEquals("Please enter Bill Number.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM purchase_master_tbl"), 0);

        // another state than the supplier's: IGST only; 2 x 100 less 10% = 180 taxable + 18%
        setText(add, R.id.bill_number, "K-1");
        ((android.widget.AutoCompleteTextView) add.findViewById(R.id.sate_auto_complete)).setText("Tamil Nadu", false);
        add.findViewById(R.id.save_button).performClick();
        String k1 = "SELECT %s FROM purchase_master_tbl WHERE invoice_no = 'K-1'";
        // 180 taxable plus 18% of it (32.40) gives 212.40, all of it as IGST with CGST at 0.
        assertEquals(212.40, queryDouble(String.format(k1, "total_amount")), 0.001);
        assertEquals(180, queryDouble(String.format(k1, "taxable_amount")), 0.001);
        assertEquals(32.40, queryDouble(String.format(k1, "igst_tax_amount")), 0.001);
        assertEquals(0, queryDouble(String.format(k1, "cgst_tax_amount")), 0.001);

        // the supplier's own state: CGST + SGST; a tax-inclusive rate of 118 is 100 + 18
        add = launch(AddPurchaseActivity.class);
        fillHeader(add, "K-2", "Kerala Traders");
        ((android.widget.AutoCompleteTextView) add.findViewById(R.id.sate_auto_complete)).setText("Kerala", false);
        item = itemDialog(add, BILL_IDS, 1);
        ((TextView) item.findViewById(R.id.rate_edit)).setText("118");
        ((android.widget.CompoundButton) item.findViewById(R.id.set_including_gst)).setChecked(true);
        item.findViewById(R.id.save_button).performClick();
        add.findViewById(R.id.save_button).performClick();
        String k2 = "SELECT %s FROM purchase_master_tbl WHERE invoice_no = 'K-2'";
        assertEquals(118, queryDouble(String.format(k2, "total_amount")), 0.001);
        assertEquals(100, queryDouble(String.format(k2, "taxable_amount")), 0.001);
        assertEquals(9, queryDouble(String.format(k2, "cgst_tax_amount")), 0.001);
        assertEquals(9, queryDouble(String.format(k2, "sgst_tax_amount")), 0.001);
        assertEquals(0, queryDouble(String.format(k2, "igst_tax_amount")), 0.001);

        // the same number again from the same supplier in the same year is refused
        add = launch(AddPurchaseActivity.class);
        fillHeader(add, "K-1", "Kerala Traders");
        addItem(add, 1, "1");
        add.findViewById(R.id.save_button).performClick();
        // Reusing a number from the same supplier in the same year fails with a toast, and the
        // table keeps its 2 bills.
        assertTrue(ShadowToast.showedToast("Invoice Number Already Exists!"));
        assertEquals(2, queryDouble("SELECT COUNT(*) FROM purchase_master_tbl"), 0);
    }

    /**
     * The ids are in the order the helpers read them: add button, product spinner, quantity field,
     * Done button.
     */
    static final int[] BILL_IDS = {R.id.add_items_button, R.id.product_spinner, R.id.qty_edit, R.id.save_button};

    /**
     * These are the same four roles on the purchase order editor.
     */
    static final int[] PO_IDS = {R.id.addItemButton, R.id.productSpinner, R.id.qtyEdit, R.id.saveButton};

    /** Save in a bill's or a return's item dialog with the product left on "Select Product" writes no product. */
    @Test
    public void itemDialogSavesNoProductUntilOneIsPicked() {
        signIn();
        saveProduct("Rice", 100, 8);
        AddPurchaseActivity add = launch(AddPurchaseActivity.class);
        String total = text(add, R.id.total_amount);
        // Spinner position 0 is the Select Product entry, so no product is picked.
        Dialog item = itemDialog(add, BILL_IDS, 0);
        item.findViewById(R.id.save_button).performClick();
        idle();
        // The dialog stays open and the total is unchanged, so nothing was added.
        assertTrue(item.isShowing());
        assertEquals(total, text(add, R.id.total_amount));

        PurchaseReturnActivity ret = launch(PurchaseReturnActivity.class);
        total = text(ret, R.id.totalAmountEdit);
        // Only the add button and spinner ids are given, because itemDialog reads just the first
        // two entries.
        item = itemDialog(ret, new int[]{R.id.addItemButton, R.id.itemSpinner}, 0);
        item.findViewById(R.id.saveButton).performClick();
        idle();
        assertTrue(item.isShowing());
        assertEquals(total, text(ret, R.id.totalAmountEdit));
    }

    /** Deleting a bill from the list brings the amount and count above it down to the bills left. */
    @Test
    public void purchaseListTotalsFollowADelete() {
        signIn();
        saveProduct("Rice", 100, 8);
        recordPurchase("P-1", "Supplier A", "2");
        recordPurchase("P-2", "Supplier A", "1");
        PurchaseListActivity list = launch(PurchaseListActivity.class);
        // countText shows how many bills the list holds.
        assertEquals("2", text(list, R.id.countText));
        rowView(list, 0).findViewById(R.id.delete_layout).performClick();
        assertEquals("1", text(list, R.id.countText));
        // With one bill left, the unfiltered query returns its total, formatted the way the screen
        // is expected to show it.
        assertEquals(FormatUtils.currencyFormat.format(queryDouble("SELECT total_amount FROM purchase_master_tbl")),
                text(list, R.id.amountText));
    }

    // ---- steps shared by the purchase editors ----

    /** A purchase bill recorded through the editor: the first product, qty, nothing paid. */
    static void recordPurchase(String number, String party, String qty) {
        // This overload dates the bill at the start of the current financial year.
        recordPurchase(number, party, db().getCurrentFinancialYear().getStartDate(), qty);
    }

    /** The same bill dated date. */
    static void recordPurchase(String number, String party, String date, String qty) {
        AddPurchaseActivity add = launch(AddPurchaseActivity.class);
        fillHeader(add, number, party);
        // This runs after fillHeader, so this date replaces the one fillHeader wrote.
        setText(add, R.id.invoice_date, date);
        // Position 1 is the first real product, after the placeholder at 0.
        addItem(add, 1, qty);
        add.findViewById(R.id.save_button).performClick();
        assertTrue(add.isFinishing());
    }

    /** Bill number, a date inside the current financial year, and the supplier typed by name. */
    static void fillHeader(Activity editor, String number, String party) {
        // The date comes first, so callers that need another date must overwrite it afterwards.
        setText(editor, R.id.invoice_date, db().getCurrentFinancialYear().getStartDate());
        setText(editor, R.id.bill_number, number);
        setText(editor, R.id.party_auto_complete, party);
    }

    /** ADD ITEMS, pick the product at spinner position pos, type the quantity, Done. */
    static void addItem(Activity editor, int pos, String qty) {
        addItem(editor, BILL_IDS, pos, qty);
    }

    /** The same on an editor whose add button and dialog fields carry other ids (add, product, qty, done). */
    static void addItem(Activity editor, int[] ids, int pos, String qty) {
        Dialog d = itemDialog(editor, ids, pos);
        ((TextView) d.findViewById(ids[2])).setText(qty);
        // Done closes the dialog and adds the line. idle is called so queued UI work finishes
        // before the caller reads the totals.
        d.findViewById(ids[3]).performClick();
        idle();
    }

    /** The item dialog opened by the add button, with the product at spinner position pos picked. */
    static Dialog itemDialog(Activity editor, int[] ids, int pos) {
        editor.findViewById(ids[0]).performClick();
        // Without this idle the dialog may not be showing yet, and getLatestDialog could return an
        // earlier one.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(ids[1])).setSelection(pos);
        // The spinner selection is handled through the looper, so idle lets the dialog react
        // before its fields are filled.
        idle();
        return d;
    }
}
