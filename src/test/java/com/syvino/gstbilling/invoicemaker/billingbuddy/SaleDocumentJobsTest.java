/*
 * Robolectric tests drive the sale-side document screens (sale orders, estimates, delivery
 * challans, sale returns, transporters and the e-way bill export) through their real activities.
 * They click views, then check the outcome in the app's SQLite tables, generated PDFs, toasts,
 * dialogs and started intents. Robolectric only records an intent that an activity starts, so each
 * step takes that intent with nextStarted and launches its target by hand, walking list to editor
 * and back. The static helpers at the end chain these steps and share the ORDER, ESTIMATE and
 * CHALLAN id arrays, so one routine can fill all three editors. Most expected totals come from one
 * Widget unit worth 118 with tax (100 plus 18), so two units make 236.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfReader;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.AddEditTransport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.ViewTransport;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sale orders, estimates, delivery challans, sale returns, e-way bill, transporters. */
public class SaleDocumentJobsTest extends AppTestBase {

    /** Drawer "Sale Order" → add; 2 × 100 at 18%; list print, edit, duplicate, delete. */
    @Test
    public void saleOrderCreateEditDuplicateDeletePrint() throws Exception {
        signIn();
        saveProduct("Widget", 100, 8);
        // The list is opened through the drawer entry, so the test also covers the navigation path
        // a user takes.
        ViewSaleOrderList list = launch(ViewSaleOrderList.class, drawerEntry(R.id.saleOrderButton));
        list.findViewById(R.id.addButton).performClick();
        AddSaleOrderActivity order = launch(AddSaleOrderActivity.class, nextStarted(list));
        // On an empty order table, the editor proposes order number 1.
        assertEquals("1", text(order, R.id.saleInvoiceNoInput));
        fillParty(order, R.id.customerNameTextView, "Ravi Traders", R.id.invoiceDate, "15-06-2024");
        addItem(order, R.id.addItemsButton, R.id.productsSpinner, R.id.numberOfItems, "2", R.id.edit);
        // Only part of the bill is received: 100 of the 236 total. The ledger check at 49 depends
        // on this amount.
        setText(order, R.id.amountReceived, "100");
        order.findViewById(R.id.edit).performClick();
        // A successful save goes back to the order list. The list's class is read from the intent
        // the editor started.
        assertEquals(ViewSaleOrderList.class.getName(), nextStarted(order).getComponent().getClassName());
        // Worked total: 2 × 100 = 200 taxable, plus 18% of 200 = 36 tax, gives 236.
        assertEquals(236.0, queryDouble("SELECT total_amount FROM sales_order_master_tbl WHERE order_no = 1"), 0.001);
        // The CGST column holds 18, which is half of the 36 tax computed for the line.
        assertEquals(18.0, queryDouble("SELECT cgst_tax_amount FROM sales_order_master_tbl WHERE order_no = 1"), 0.001);
        assertEquals(2.0, queryDouble("SELECT qty FROM sales_order_details_tbl WHERE sale_order_no = 1"), 0.001);
        // The ledger balance is the unpaid part: 236 − 100 received = 136.
        assertEquals(136.0, queryDouble("SELECT balance FROM ledger_tbl WHERE reference_object = 'SALEORDER'"), 0.001);

        // The list is relaunched with a fresh intent so it reloads its rows from the database,
        // including the order just saved.
        list = launch(ViewSaleOrderList.class, new Intent(context(), ViewSaleOrderList.class));
        assertEquals("SO #1", text(rowView(list, R.id.recyclerView, 0), R.id.invoice_number));
        // Printing from the row writes the PDF and starts ViewPdf. assertPdf checks both the file
        // and the intent.
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.print_button).performClick();
        assertPdf(list, "SALE_ORDER_1.pdf", "Widget", "236.00", "Ravi Traders");

        rowView(list, R.id.recyclerView, 0).findViewById(R.id.edit_button).performClick();
        AddSaleOrderActivity edit = launch(AddSaleOrderActivity.class, nextStarted(list));
        // The editor shows the total as the plain double text "236.0", while the PDF prints two
        // decimals ("236.00").
        assertEquals("236.0", text(edit, R.id.invoiceTotal));
        edit.findViewById(R.id.edit).performClick();   // EDIT opens the form for change
        setText(edit, R.id.amountReceived, "236");
        edit.findViewById(R.id.edit).performClick();   // SAVE
        // Raising the received amount to the full 236 is stored as paid_amount on the same order
        // row. No second order is created.
        assertEquals(236.0, queryDouble("SELECT paid_amount FROM sales_order_master_tbl WHERE order_no = 1"), 0.001);

        // Tapping the row body opens a popup menu instead of the editor. clickPopupItem then picks
        // the duplicate entry.
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.row_layout).performClick();
        clickPopupItem(R.id.sale_order_duplicate);
        Intent duplicate = nextStarted(list);
        // The duplicate screen is told which order to copy through the SALE_ORDER_DUPLICATE_ID
        // extra.
        assertTrue(duplicate.hasExtra("SALE_ORDER_DUPLICATE_ID"));
        AddSaleOrderActivity copy = launch(AddSaleOrderActivity.class, duplicate);
        // The copy takes the next free number, 2, not the number of the order it copies.
        assertEquals("2", text(copy, R.id.saleInvoiceNoInput));
        // Only the date is changed. The item line is carried over from order 1, as the quantity
        // check at 73 confirms.
        setText(copy, R.id.invoiceDate, "16-06-2024");
        copy.findViewById(R.id.edit).performClick();
        // The copy reproduces the source's 236 total under order number 2.
        assertEquals(236.0, queryDouble("SELECT total_amount FROM sales_order_master_tbl WHERE order_no = 2"), 0.001);
        assertEquals(2.0, queryDouble("SELECT qty FROM sales_order_details_tbl WHERE sale_order_no = 2"), 0.001);

        list = launch(ViewSaleOrderList.class, new Intent(context(), ViewSaleOrderList.class));
        // With orders 1 and 2 present, row 0 shows the higher number, SO #2.
        assertEquals("SO #2", text(rowView(list, R.id.recyclerView, 0), R.id.invoice_number));
        // The row's delete button removes the order directly, with no confirmation dialog, and the
        // list updates in place.
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.delete_button).performClick();
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM sales_order_master_tbl WHERE order_no = 2"), 0.001);
        // After order 2 is gone, row 0 of the same list shows SO #1 again.
        assertEquals("SO #1", text(rowView(list, R.id.recyclerView, 0), R.id.invoice_number));
    }

    /** Sale order item dialog: Add without a product adds nothing; clearing a discount restores the full line total. */
    @Test
    public void saleOrderItemNeedsProductAndClearedDiscountKeepsTotal() {
        signIn();
        saveProduct("Widget", 100, 8);
        ViewSaleOrderList list = launch(ViewSaleOrderList.class, drawerEntry(R.id.saleOrderButton));
        list.findViewById(R.id.addButton).performClick();
        AddSaleOrderActivity order = launch(AddSaleOrderActivity.class, nextStarted(list));
        order.findViewById(R.id.addItemsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing the dialog's add button before a product is chosen must leave the dialog open
        // and add no line.
        dialog.findViewById(R.id.edit).performClick();
        idle();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.productsSpinner)).setSelection(1);
        idle();
        ((EditText) dialog.findViewById(R.id.numberOfItems)).setText("2");
        ((EditText) dialog.findViewById(R.id.discount)).setText("10");
        ((EditText) dialog.findViewById(R.id.discount)).setText("");
        // With the discount cleared, the line total is back to 2 × 118 = 236, shown with two
        // decimals.
        assertEquals("236.00", ((EditText) dialog.findViewById(R.id.total)).getText().toString());
        dialog.findViewById(R.id.edit).performClick();
        idle();
        // With a product chosen, the add button accepts the line and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Drawer "Estimate" → add; list print and share, edit the notes, duplicate, delete. */
    @Test
    public void estimateCreateEditDuplicateDeletePrint() throws Exception {
        signIn();
        // The party is saved beforehand with an empty state so pickParty can select it from the
        // party selector.
        saveParty("Ravi Traders", "");
        saveProduct("Widget", 100, 8);
        ViewEstimateList list = launch(ViewEstimateList.class, drawerEntry(R.id.estimateButton));
        list.findViewById(R.id.btnAdd).performClick();
        AddSalesEstimatesActivity estimate = launch(AddSalesEstimatesActivity.class, nextStarted(list));
        assertEquals("1", text(estimate, R.id.invoice_no));
        fillParty(estimate, R.id.party_selector, "Ravi Traders", R.id.invoice_date, "15-06-2024");
        // After typing the name, the first suggestion is picked so the estimate links to the saved
        // party rather than creating a new one.
        pickParty(estimate, R.id.party_selector, 1);
        addItem(estimate, R.id.add_items, R.id.products_spinner, R.id.itemQty, "3", R.id.edit_save_sale);
        estimate.findViewById(R.id.edit_save_sale).performClick();
        assertEquals(ViewEstimateList.class.getName(), nextStarted(estimate).getComponent().getClassName());
        // Three units: 3 × 118 = 354.
        assertEquals(354.0, queryDouble("SELECT total_amount FROM sales_estimate_master_tbl WHERE estimate_no = 1"), 0.001);
        assertEquals(3.0, queryDouble("SELECT qty FROM sales_estimate_details_tbl"), 0.001);

        list = launch(ViewEstimateList.class, new Intent(context(), ViewEstimateList.class));
        assertEquals("EST #1", text(rowView(list, R.id.recyclerView, 0), R.id.estimate_docno_text));
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_print_image).performClick();
        assertPdf(list, "SALE_ESTIMATE_1.pdf", "Widget", "354.00", "Ravi Traders");
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_email_image).performClick();
        // Sharing from the row starts a chooser intent rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(list).getAction());

        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_edit_btn).performClick();
        AddSalesEstimatesActivity edit = launch(AddSalesEstimatesActivity.class, nextStarted(list));
        edit.findViewById(R.id.edit_save_sale).performClick();   // EDIT
        setText(edit, R.id.notes, "Valid 15 days");
        edit.findViewById(R.id.edit_save_sale).performClick();   // SAVE
        // The edited notes land on the existing estimate row, so exactly one row carries them.
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_estimate_master_tbl WHERE estimate_notes = 'Valid 15 days'"), 0.001);

        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_row).performClick();
        clickPopupItem(R.id.action_duplicate_estimate);
        AddSalesEstimatesActivity copy = launch(AddSalesEstimatesActivity.class, nextStarted(list));
        // The duplicate estimate is numbered 2, the next free estimate number.
        assertEquals("2", text(copy, R.id.invoice_no));
        setText(copy, R.id.invoice_date, "16-06-2024");
        copy.findViewById(R.id.edit_save_sale).performClick();
        assertEquals(354.0, queryDouble("SELECT total_amount FROM sales_estimate_master_tbl WHERE estimate_no = 2"), 0.001);

        list = launch(ViewEstimateList.class, new Intent(context(), ViewEstimateList.class));
        // In this list, the row icon named estimate_pdf_image removes the estimate, as the count
        // check on the next line shows.
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_pdf_image).performClick();
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM sales_estimate_master_tbl WHERE estimate_no = 2"), 0.001);
        // Once the copy is deleted, the first row shows estimate 1 again.
        assertEquals("EST #1", text(rowView(list, R.id.recyclerView, 0), R.id.estimate_docno_text));
    }

    /** Drawer "Delivery Challan" → add; list print, edit, duplicate, delete from the editor. */
    @Test
    public void deliveryChallanCreateEditDuplicateDeletePrint() throws Exception {
        signIn();
        saveProduct("Widget", 100, 8);
        ViewDeliveryChallanList list = launch(ViewDeliveryChallanList.class, drawerEntry(R.id.deliveryChallanButton));
        list.findViewById(R.id.btnAdd).performClick();
        AddDeliveryChallan challan = launch(AddDeliveryChallan.class, nextStarted(list));
        // Challan numbering starts at 1 on its own table, separate from orders and estimates.
        assertEquals("1", text(challan, R.id.editTextInvoiceNO));
        fillParty(challan, R.id.itemName_spinner, "Ravi Traders", R.id.editTextDate, "15-06-2024");
        addItem(challan, R.id.button_add, R.id.spinner_product_name, R.id.editTextQuantity, "1", R.id.button_save);
        challan.findViewById(R.id.button_save).performClick();
        assertEquals(ViewDeliveryChallanList.class.getName(), nextStarted(challan).getComponent().getClassName());
        // One unit: 100 plus 18% tax = 118.
        assertEquals(118.0, queryDouble("SELECT total_amount FROM delivery_challan_master_tbl WHERE challan_no = 1"), 0.001);
        assertEquals(1.0, queryDouble("SELECT qty FROM delivery_challan_details_tbl"), 0.001);

        list = launch(ViewDeliveryChallanList.class, new Intent(context(), ViewDeliveryChallanList.class));
        // The challan list reuses the estimate row layout ids (estimate_docno_text,
        // estimate_print_image and others) for its own fields.
        assertEquals("CHALLAN #1", text(rowView(list, R.id.recyclerView, 0), R.id.estimate_docno_text));
        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_print_image).performClick();
        assertPdf(list, "DELIVERY_CHALLAN_1.pdf", "Widget", "118.00", "Ravi Traders");

        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_edit_btn).performClick();
        AddDeliveryChallan edit = launch(AddDeliveryChallan.class, nextStarted(list));
        edit.findViewById(R.id.button_save).performClick();   // EDIT
        setText(edit, R.id.editTextNotes, "Fragile");
        edit.findViewById(R.id.button_save).performClick();   // SAVE
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM delivery_challan_master_tbl WHERE delivery_challan_notes = 'Fragile'"), 0.001);

        rowView(list, R.id.recyclerView, 0).findViewById(R.id.estimate_row).performClick();
        clickPopupItem(R.id.action_duplicate_delivery);
        AddDeliveryChallan copy = launch(AddDeliveryChallan.class, nextStarted(list));
        assertEquals("2", text(copy, R.id.editTextInvoiceNO));
        setText(copy, R.id.editTextDate, "16-06-2024");
        copy.findViewById(R.id.button_save).performClick();
        // The copy's database id is read back so the editor can be opened straight onto that
        // record through an extra.
        int copyId = (int) queryDouble("SELECT delivery_challan_id FROM delivery_challan_master_tbl WHERE challan_no = 2");
        assertEquals(118.0, queryDouble("SELECT total_amount FROM delivery_challan_master_tbl WHERE challan_no = 2"), 0.001);

        AddDeliveryChallan open = launch(AddDeliveryChallan.class,
                new Intent(context(), AddDeliveryChallan.class).putExtra("DELIVERY_CHALLAN_EDIT_ID", copyId));
        // On an existing challan, the cancel button acts as delete. It asks for confirmation
        // before removing anything.
        open.findViewById(R.id.button_cancel).performClick();   // DELETE
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM delivery_challan_master_tbl WHERE challan_no = 2"), 0.001);
        // After a confirmed delete, the editor closes itself.
        assertTrue(open.isFinishing());
    }

    /** A sale's menu "Return" → credit note from it; list print, edit, duplicate, delete. */
    @Test
    public void saleReturnFromSaleEditDuplicateDeletePrint() throws Exception {
        signIn();
        // saleOf creates the sale the return will be based on, with 2 units totalling 236, and
        // returns its id.
        int saleId = saleOf("Ravi Traders", "2");
        SaleListActivity sales = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        // The row's memo button opens the sale's popup menu, which holds the Return entry.
        rowView(sales, R.id.rv_entries, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.menu_sale_return);
        Intent fromSale = nextStarted(sales);
        // The return screen receives the source sale through the SALE_ID extra.
        assertEquals(saleId, fromSale.getIntExtra("SALE_ID", 0));
        AddSaleReturnActivity ret = launch(AddSaleReturnActivity.class, fromSale);
        // The first return is numbered 1, and the party is filled in from the sale.
        assertEquals("1", text(ret, R.id.retrun_invoice_no));
        assertEquals("Ravi Traders", text(ret, R.id.party_auto));
        setText(ret, R.id.return_date_text, "20-06-2024");
        ret.findViewById(R.id.btn_positive).performClick();
        assertEquals(ViewSaleReturnList.class.getName(), nextStarted(ret).getComponent().getClassName());
        // Saving without touching the items returns the whole sale: 2 units, 236.
        assertEquals(236.0, queryDouble("SELECT total_amount FROM sales_return_master_tbl WHERE return_invoice_no = 1"), 0.001);
        assertEquals(2.0, queryDouble("SELECT qty FROM sales_return_details_tbl"), 0.001);

        ViewSaleReturnList list = launch(ViewSaleReturnList.class, drawerEntry(R.id.saleReturnButton));
        // Returns are listed with a CN (credit note) prefix and printed as CREDIT_NOTE PDFs.
        assertEquals("CN #1", text(rowView(list, R.id.recyclerSales, 0), R.id.invoice_text));
        rowView(list, R.id.recyclerSales, 0).findViewById(R.id.img_pdf).performClick();
        assertPdf(list, "CREDIT_NOTE_1.pdf", "Widget", "236.00", "Ravi Traders");

        // In the returns list, tapping the row's lo layout opens the editor directly, with no
        // popup.
        rowView(list, R.id.recyclerSales, 0).findViewById(R.id.lo).performClick();
        AddSaleReturnActivity edit = launch(AddSaleReturnActivity.class, nextStarted(list));
        edit.findViewById(R.id.btn_positive).performClick();   // EDIT
        setText(edit, R.id.invoice_notes, "Damaged");
        edit.findViewById(R.id.btn_positive).performClick();   // SAVE
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_return_master_tbl WHERE invoice_notes = 'Damaged'"), 0.001);

        rowView(list, R.id.recyclerSales, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.duplicate);
        AddSaleReturnActivity copy = launch(AddSaleReturnActivity.class, nextStarted(list));
        // The duplicate editor is checked through the return_no_edit field, while the first return
        // was checked through retrun_invoice_no.
        assertEquals("2", text(copy, R.id.return_no_edit));
        setText(copy, R.id.return_date_text, "21-06-2024");
        copy.findViewById(R.id.btn_positive).performClick();
        // The duplicate is a second return row, so the count is 2.
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM sales_return_master_tbl"), 0.001);

        list = launch(ViewSaleReturnList.class, new Intent(context(), ViewSaleReturnList.class));
        // The row's delete_layout removes one return. The count is read only after idle() has run
        // pending work.
        rowView(list, R.id.recyclerSales, 0).findViewById(R.id.delete_layout).performClick();
        idle();
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_return_master_tbl"), 0.001);
    }

    /** Drawer "Transport" → add a transporter (GSTIN checked), edit it, delete it. */
    @Test
    public void transporterAddEditDelete() {
        signIn();
        ViewTransport list = launch(ViewTransport.class, drawerEntry(R.id.transportButton));
        list.findViewById(R.id.add_button).performClick();
        AddEditTransport add = launch(AddEditTransport.class, nextStarted(list));
        setText(add, R.id.party_name_edit, "Speed Cargo");
        // An 11-character GSTIN is typed first. The save must refuse it, because a GSTIN has 15
        // characters.
        setText(add, R.id.party_gst_Edit, "29ABCDE1234");
        add.findViewById(R.id.edit_button).performClick();
        assertFalse(add.isFinishing());   // an invalid GSTIN is refused
        // A well-formed 15-character GSTIN replaces the refused one before the second save.
        setText(add, R.id.party_gst_Edit, "29ABCDE1234F1Z5");
        setText(add, R.id.party_mobile_edit, "9800011122");
        add.findViewById(R.id.edit_button).performClick();
        // A new transporter ends the screen with result code 152. The edit at 268 ends with 151,
        // so callers can tell the two cases apart.
        assertEquals(152, org.robolectric.Shadows.shadowOf(add).getResultCode());
        // The new transporter's id comes back in the result's ID extra and is used to read it from
        // the database.
        int id = org.robolectric.Shadows.shadowOf(add).getResultIntent().getIntExtra("ID", 0);
        assertEquals("Speed Cargo", db().getTransport(id).getTransport_name());

        list = launch(ViewTransport.class, drawerEntry(R.id.transportButton));
        View first = rowView(list, R.id.recycleView, 0);
        // The list row prefixes the stored GSTIN with the label "GSTIN.: ".
        assertEquals("GSTIN.: 29ABCDE1234F1Z5", text(first, R.id.gst_text));
        first.findViewById(R.id.view_edit_delete_icon).performClick();
        AddEditTransport edit = launch(AddEditTransport.class, nextStarted(list));
        edit.findViewById(R.id.edit_button).performClick();   // EDIT
        setText(edit, R.id.party_address_edit, "Peenya, Bengaluru");
        edit.findViewById(R.id.edit_button).performClick();   // SAVE
        assertEquals(151, org.robolectric.Shadows.shadowOf(edit).getResultCode());
        // The address typed in the edit is stored on the same transporter id.
        assertEquals("Peenya, Bengaluru", db().getTransport(id).getTransport_address());

        list = launch(ViewTransport.class, drawerEntry(R.id.transportButton));
        rowView(list, R.id.recycleView, 0).findViewById(R.id.view_edit_delete_icon).performClick();
        AddEditTransport open = launch(AddEditTransport.class, nextStarted(list));
        open.findViewById(R.id.delete_button).performClick();   // DELETE
        // Deleting a transporter needs the confirmation dialog's positive button. The editor then
        // finishes.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(open.isFinishing());
        // After the delete, no transporters are left.
        assertEquals(0, db().loadTransports().size());
    }

    /**
     * A sale's menu "Transport" leads to SubscriptionActivity without a plan; after a plan
     * is bought it opens SelectTransport, which writes the e-way bill JSON to the chosen file and
     * keeps the distance on the party.
     */
    @Test
    public void eWayBillJsonBehindPlanGate() throws Exception {
        signIn();
        // The seller's details feed the e-way bill. The GSTIN starts with 29, which matches the
        // fromStateCode asserted at 324.
        db().getWritableDatabase().execSQL("UPDATE company_tbl SET gst_number = '29AAACT1234K1Z5', company_address = 'MG Road',"
                + " company_pincode = '560001', company_state = 'Karnataka', company_city = 'Bengaluru'");
        // The buyer's state is Maharashtra. Its GST state code, 27, is asserted as toStateCode at
        // 325.
        saveParty("Ravi Traders", "Maharashtra");
        db().getWritableDatabase().execSQL("UPDATE party_tbl SET party_address = 'FC Road', party_pincode = '411004', party_station = 'Pune'");
        int saleId = saleOf("Ravi Traders", "2");
        // An HSN code is set on every sale line so the exported item carries 8471.
        db().getWritableDatabase().execSQL("UPDATE sales_details_tbl SET hsn_code = '8471'");

        SaleListActivity sales = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        rowView(sales, R.id.rv_entries, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.menu_transport);
        Intent gate = nextStarted(sales);
        // Without a plan, the Transport menu entry opens SubscriptionActivity instead of the
        // export screen.
        assertEquals(com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity.class.getName(), gate.getComponent().getClassName());

        // After a plan is bought through the gate, the same menu entry opens SelectTransport
        // instead.
        buyPlanPaid(gate, 0);
        sales = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        rowView(sales, R.id.rv_entries, 0).findViewById(R.id.memo_button_text).performClick();
        clickPopupItem(R.id.menu_transport);
        Intent open = nextStarted(sales);
        // The export screen receives the sale through the SALE_ID extra.
        assertEquals(saleId, open.getIntExtra("SALE_ID", 0));
        com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport export =
                launch(com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport.class, open);
        setText(export, R.id.vehicleNoInput, "KA01AB1234");
        setText(export, R.id.distanceInput, "840");
        export.findViewById(R.id.exportButton).performClick();
        // Export asks the system to create a document and waits for a result, so the test picks up
        // that request instead of a plain started activity.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker =
                org.robolectric.Shadows.shadowOf(export).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // The suggested file name combines the sale's document name and number with an
        // _EWAYBILL.json suffix.
        assertEquals("SALE_INVOICE_1_EWAYBILL.json", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        android.net.Uri file = android.net.Uri.parse("content://docs/SALE_INVOICE_1_EWAYBILL.json");
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Writes to this content Uri go into the in-memory buffer, so the JSON can be parsed
        // without touching real storage.
        org.robolectric.Shadows.shadowOf(export.getContentResolver()).registerOutputStream(file, written);
        // The picker's success result is delivered with the chosen Uri, and the export writes
        // there.
        org.robolectric.Shadows.shadowOf(export).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        // idle() runs pending work so the buffer is filled before it is parsed.
        idle();

        // Only the first entry of the billLists array is checked, since one sale gives one bill.
        org.json.JSONObject bill = new org.json.JSONObject(written.toString()).getJSONArray("billLists").getJSONObject(0);
        assertEquals("29AAACT1234K1Z5", bill.getString("fromGstin"));
        assertEquals(29, bill.getInt("fromStateCode"));
        assertEquals(27, bill.getInt("toStateCode"));
        // The invoice value is the sale total: 2 × 118 = 236.
        assertEquals(236.0, bill.getDouble("totInvValue"), 0.001);
        assertEquals(840, bill.getInt("transDistance"));
        assertEquals("KA01AB1234", bill.getString("vehicleNo"));
        assertEquals(8471, bill.getJSONArray("itemList").getJSONObject(0).getInt("hsnCode"));
        // The distance typed on the export screen is also saved on the party and compared as the
        // text '840'.
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM party_tbl WHERE distance = '840'"), 0.001);

        // a state of supply chosen on the sale itself goes out in place of the party's state
        db().getWritableDatabase().execSQL("UPDATE sales_master_tbl SET states = 'Gujarat' WHERE sale_id = " + saleId);
        // The same SALE_ID intent is reused for a second export after the sale's own state of
        // supply has been set.
        export = launch(com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport.class, open);
        setText(export, R.id.vehicleNoInput, "KA01AB1234");
        export.findViewById(R.id.exportButton).performClick();
        picker = org.robolectric.Shadows.shadowOf(export).getNextStartedActivityForResult();
        // The buffer is emptied and registered again so the second JSON is parsed on its own.
        written.reset();
        org.robolectric.Shadows.shadowOf(export.getContentResolver()).registerOutputStream(file, written);
        org.robolectric.Shadows.shadowOf(export).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        // Gujarat, the sale's own state, gives toStateCode 24. The party's Maharashtra (27) is not
        // used.
        assertEquals(24, new org.json.JSONObject(written.toString()).getJSONArray("billLists").getJSONObject(0).getInt("toStateCode"));
    }

    /** Rules: each document takes the next number of its kind; a number used this year is refused. */
    @Test
    public void documentNumbersAreSequentialAndDuplicatesRefused() {
        signIn();
        saveParty("Ravi Traders", "");
        saveProduct("Widget", 100, 8);
        // The loop runs the same numbering checks on all three editors.
        for (int[] kind : new int[][]{ORDER, ESTIMATE, CHALLAN}) {
            // Comparing kind with == works because the loop yields the same array objects as the
            // static fields.
            Class<? extends Activity> type = kind == ORDER ? AddSaleOrderActivity.class
                    : kind == ESTIMATE ? AddSalesEstimatesActivity.class : AddDeliveryChallan.class;
            // Two saves without a typed number take numbers 1 and 2.
            saveDocument(type, kind, null);
            saveDocument(type, kind, null);
            // A freshly launched editor proposes 3, the next number. The class name labels any
            // failure.
            assertEquals(type.getSimpleName(), "3", text(launch(type), kind[0]));
            // Queued intents from the probe launch are drained before the refused save.
            drainStarted();
            // Typing 2, a number already used, makes the save fail with a toast.
            Activity second = saveDocument(type, kind, "2");
            assertTrue(ShadowToast.showedToast(kind == ORDER ? "Sale Order Number Already Exists!"
                    : kind == ESTIMATE ? "Estimate Number Already Exists!" : "Challan Number Already Exists!"));
            // A refused save starts nothing, so the editor stays open.
            assertNull(nextStarted(second));
        }
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM sales_order_master_tbl"), 0.001);
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM sales_estimate_master_tbl"), 0.001);
        // The refused saves added no rows: each table still holds exactly two documents.
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM delivery_challan_master_tbl"), 0.001);

        // an order edited to carry a number another order has is refused too
        int second = (int) queryDouble("SELECT sale_order_id FROM sales_order_master_tbl WHERE order_no = 2");
        AddSaleOrderActivity edit = launch(AddSaleOrderActivity.class,
                new Intent(context(), AddSaleOrderActivity.class).putExtra("SALE_ORDER_EDIT_ID", second));
        edit.findViewById(R.id.edit).performClick();
        // Changing order 2's number to 1 collides with order 1.
        setText(edit, R.id.saleInvoiceNoInput, "1");
        edit.findViewById(R.id.edit).performClick();
        assertTrue(ShadowToast.showedToast("Sale Order Number Already Exists!"));
        // Order 2 keeps its number after the refused edit.
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_order_master_tbl WHERE order_no = 2"), 0.001);
    }

    /**
     * Conversions: an order, an estimate and a challan each become a sale holding their items and
     * are then linked to it; a linked one is refused a second conversion, and a converted order
     * can no longer be edited.
     */
    @Test
    public void orderEstimateChallanConvertToSaleOnce() {
        signIn();
        saveParty("Ravi Traders", "");
        saveProduct("Widget", 100, 8);
        saveDocument(AddSaleOrderActivity.class, ORDER, null);
        ViewSaleOrderList orders = launch(ViewSaleOrderList.class, drawerEntry(R.id.saleOrderButton));
        // The order row's view button starts the sale conversion, which saveConvertedSale then
        // picks up.
        rowView(orders, R.id.recyclerView, 0).findViewById(R.id.view_button).performClick();
        int saleId = saveConvertedSale(orders, "SALE_ORDER_ID");
        // After conversion, the order stores the new sale's id in its sale_id column.
        assertEquals(saleId, queryDouble("SELECT sale_id FROM sales_order_master_tbl"), 0.001);
        // After conversion, no transaction_movement rows are tagged SALEORDER.
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM transaction_movement WHERE reference_object = 'SALEORDER'"), 0.001);
        orders = launch(ViewSaleOrderList.class, drawerEntry(R.id.saleOrderButton));
        // Intents queued by the relaunch are drained so the assertNull at 399 covers only the
        // refused conversion.
        drainStarted();
        rowView(orders, R.id.recyclerView, 0).findViewById(R.id.row_layout).performClick();
        // The order menu's convert entry has the id convert_to_purchase.
        clickPopupItem(R.id.convert_to_purchase);
        assertEquals("Sale Order Already Converted into Sale.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(orders));
        rowView(orders, R.id.recyclerView, 0).findViewById(R.id.edit_button).performClick();
        AddSaleOrderActivity converted = launch(AddSaleOrderActivity.class, nextStarted(orders));
        converted.findViewById(R.id.edit).performClick();
        // The button still reads EDIT, so the converted order never switched to edit mode.
        assertEquals("EDIT", text(converted, R.id.edit));   // refused: the not-editable notice shows

        saveDocument(AddSalesEstimatesActivity.class, ESTIMATE, null);
        ViewEstimateList estimates = launch(ViewEstimateList.class, drawerEntry(R.id.estimateButton));
        rowView(estimates, R.id.recyclerView, 0).findViewById(R.id.estimate_row).performClick();
        clickPopupItem(R.id.action_convert_sale);
        saleId = saveConvertedSale(estimates, "SALE_ESTIMATE_ID");
        // The estimate is linked to the sale that conversion produced.
        assertEquals(saleId, queryDouble("SELECT sale_id FROM sales_estimate_master_tbl"), 0.001);
        estimates = launch(ViewEstimateList.class, drawerEntry(R.id.estimateButton));
        rowView(estimates, R.id.recyclerView, 0).findViewById(R.id.estimate_row).performClick();
        clickPopupItem(R.id.action_convert_sale);
        assertEquals("Sale Estimate Already Converted into Sale.", ShadowToast.getTextOfLatestToast());

        saveDocument(AddDeliveryChallan.class, CHALLAN, null);
        ViewDeliveryChallanList challans = launch(ViewDeliveryChallanList.class, drawerEntry(R.id.deliveryChallanButton));
        // The challan row's estimate_convert_text starts the conversion directly, with no popup
        // menu.
        rowView(challans, R.id.recyclerView, 0).findViewById(R.id.estimate_convert_text).performClick();
        saleId = saveConvertedSale(challans, "CHALLAN_ID");
        assertEquals(saleId, queryDouble("SELECT sale_id FROM delivery_challan_master_tbl"), 0.001);
        challans = launch(ViewDeliveryChallanList.class, drawerEntry(R.id.deliveryChallanButton));
        rowView(challans, R.id.recyclerView, 0).findViewById(R.id.estimate_row).performClick();
        clickPopupItem(R.id.action_convert_delivery);
        assertEquals("Delivery Challan Already Converted into Sale.", ShadowToast.getTextOfLatestToast());
        // Each conversion created one sale, so there are three in total.
        assertEquals(3.0, queryDouble("SELECT COUNT(*) FROM sales_master_tbl"), 0.001);
    }

    /**
     * A return paid back by cheque: the goods come back into stock and the party ledger is debited;
     * once the cheque is deposited the return can be neither edited nor deleted.
     */
    @Test
    public void saleReturnStockLedgerAndChequeLock() {
        signIn();
        int saleId = saleOf("Ravi Traders", "2");
        // With FROM_SALE and SALE_ID, the return screen opens filled from the sale, without going
        // through a list.
        AddSaleReturnActivity ret = launch(AddSaleReturnActivity.class, new Intent(context(), AddSaleReturnActivity.class)
                .putExtra("FROM_SALE", true).putExtra("SALE_ID", saleId));
        setText(ret, R.id.return_date_text, "20-06-2024");
        ((Spinner) ret.findViewById(R.id.payment_modes)).setSelection(1);   // "Cheque"
        setText(ret, R.id.invoice_ref_no, "CHQ-9");
        // The full 236 is paid back through the cheque.
        setText(ret, R.id.my_share, "236");
        ret.findViewById(R.id.btn_positive).performClick();
        int returnId = (int) queryDouble("SELECT sale_return_id FROM sales_return_master_tbl");
        // The returned 2 units are recorded as a stock credit.
        assertEquals(2.0, queryDouble("SELECT actual_qty FROM stock_transaction WHERE reference_object = 'SALERETURN' AND amount_type = 'CR'"), 0.001);
        // The party ledger is debited with the whole return value, 236.
        assertEquals(236.0, queryDouble("SELECT total_amount FROM ledger_tbl WHERE reference_object = 'SALERETURN' AND amount_type = 'DR'"), 0.001);
        // The cheque is recorded with status OPEN for the amount paid back.
        assertEquals(236.0, queryDouble("SELECT amount FROM cheque_tbl WHERE reference_object = 'SALERETURN' AND status = 'OPEN'"), 0.001);

        // The cheque status is changed straight in the database to simulate a deposit.
        db().getWritableDatabase().execSQL("UPDATE cheque_tbl SET status = 'DEPOSITED' WHERE cheque_no = 'CHQ-9'");
        AddSaleReturnActivity locked = launch(AddSaleReturnActivity.class,
                new Intent(context(), AddSaleReturnActivity.class).putExtra("SALE_RETURN_EDIT_ID", returnId));
        locked.findViewById(R.id.btn_positive).performClick();   // EDIT: refused
        assertEquals("EDIT", text(locked, R.id.btn_positive));
        locked.findViewById(R.id.btn_negative).performClick();   // DELETE: only the cheque notice
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The confirmation here only closes the cheque notice, so the editor stays open.
        assertFalse(locked.isFinishing());
        // The return row is still there after the refused delete.
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_return_master_tbl"), 0.001);
    }

    // ---------------------------------------------------------------- steps

    /** Editor ids: number, party, date, add items, product spinner, quantity, save (editor and dialog). */
    static final int[] ORDER = {R.id.saleInvoiceNoInput, R.id.customerNameTextView, R.id.invoiceDate,
            R.id.addItemsButton, R.id.productsSpinner, R.id.numberOfItems, R.id.edit};
    /**
     * ESTIMATE uses the same index order as ORDER, so saveDocument can read any array by position.
     */
    static final int[] ESTIMATE = {R.id.invoice_no, R.id.party_selector, R.id.invoice_date,
            R.id.add_items, R.id.products_spinner, R.id.itemQty, R.id.edit_save_sale};
    static final int[] CHALLAN = {R.id.editTextInvoiceNO, R.id.itemName_spinner, R.id.editTextDate,
            R.id.button_add, R.id.spinner_product_name, R.id.editTextQuantity, R.id.button_save};

    /** A new document for the first saved party: 2 × the first product, dated in the current year. */
    static Activity saveDocument(Class<? extends Activity> type, int[] ids, String number) {
        // Launching by class alone opens the editor for a new document.
        Activity editor = launch(type);
        // With number null, the editor's proposed number is kept. Otherwise the given number
        // replaces it.
        if (number != null) {
            setText(editor, ids[0], number);
        }
        fillParty(editor, ids[1], "Ravi Traders", ids[2], "15-06-2024");
        // The typed party is linked to the first saved party by picking position 1 in the
        // selector.
        pickParty(editor, ids[1], 1);
        // ids[6] is used both as the item dialog's add button and as the editor's save button.
        addItem(editor, ids[3], ids[4], ids[5], "2", ids[6]);
        editor.findViewById(ids[6]).performClick();
        idle();
        // The editor is returned so callers can check what it started, or that it started nothing.
        return editor;
    }

    /** The sale screen a conversion opened, dated in the current year and saved; the new sale's id. */
    static int saveConvertedSale(Activity list, String sourceExtra) {
        Intent convert = nextStarted(list);
        // The conversion must open the sale editor and name its source through an id extra greater
        // than zero.
        assertEquals(AddSaleActivity.class.getName(), convert.getComponent().getClassName());
        assertTrue(convert.getIntExtra(sourceExtra, 0) > 0);
        AddSaleActivity sale = launch(AddSaleActivity.class, convert);
        setText(sale, R.id.invoiceDate, "16-06-2024");
        sale.findViewById(R.id.saveButton).performClick();
        idle();
        // Saving a sale goes on to ViewPdf.
        assertEquals(ViewPdf.class.getName(), nextStarted(sale).getComponent().getClassName());
        // The highest sale_id is taken as the sale just saved.
        int saleId = (int) queryDouble("SELECT MAX(sale_id) FROM sales_master_tbl");
        assertEquals(236.0, queryDouble("SELECT total_amount FROM sales_master_tbl WHERE sale_id = " + saleId), 0.001);
        // A total of 236 and quantity 2 show the source's item line was copied into the sale.
        assertEquals(2.0, queryDouble("SELECT qty FROM sales_details_tbl WHERE sale_id = " + saleId), 0.001);
        return saleId;
    }


    /** The party typed (a new name is created on save) and the document date. */
    static void fillParty(Activity editor, int partyId, String party, int dateId, String date) {
        setText(editor, partyId, party);
        setText(editor, dateId, date);
    }

    /** ADD ITEMS, pick the first product, type the quantity, add it from the item dialog. */
    static Dialog addItem(Activity editor, int addButton, int spinnerId, int qtyId, String qty, int saveId) {
        editor.findViewById(addButton).performClick();
        // The item dialog is found as the latest dialog shown, so it must have opened on the
        // click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(1);
        // idle() lets the product selection settle before the quantity is typed.
        idle();
        ((EditText) dialog.findViewById(qtyId)).setText(qty);
        // In the sale editor, the dialog's add button and the screen's save button share the id
        // saveButton.
        dialog.findViewById(saveId).performClick();
        idle();
        return dialog;
    }

    /** The bill PDF the list wrote in files/Documents opened in ViewPdf, holding the given texts. */
    static void assertPdf(Activity list, String name, String... texts) throws Exception {
        Intent viewer = nextStarted(list);
        assertEquals(ViewPdf.class.getName(), viewer.getComponent().getClassName());
        // The list writes the PDF under the app's files directory, in Documents, under the given
        // name.
        File pdf = new File(list.getFilesDir(), "Documents/" + name);
        // ViewPdf receives the file's path in the FILE_URL extra.
        assertEquals(pdf.getPath(), viewer.getStringExtra("FILE_URL"));
        // Only page 1 is read, so every expected text must appear on the first page.
        String page = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        for (String text : texts) {
            // On failure, the message shows the extracted page text.
            assertTrue(text + " in " + page, page.contains(text));
        }
    }

    /** A credit sale of 2 × Widget (100 at 18% GST) to the party, saved through the sale screen; its id. */
    static int saleOf(String party, String qty) {
        // saleOf saves Widget itself, so tests that use it do not seed the product first.
        saveProduct("Widget", 100, 8);
        SaleListActivity list = launch(SaleListActivity.class, drawerEntry(R.id.saleButton));
        list.findViewById(R.id.add_sale).performClick();
        AddSaleActivity sale = launch(AddSaleActivity.class, nextStarted(list));
        // The party name is only typed. fillParty's own comment says a new name is created on
        // save.
        fillParty(sale, R.id.txtPartyName, party, R.id.invoiceDate, "15-06-2024");
        addItem(sale, R.id.btnAddItems, R.id.productSpinner, R.id.qtyInput, qty, R.id.saveButton);
        sale.findViewById(R.id.saveButton).performClick();
        idle();
        // The highest sale_id is returned as the sale just saved.
        return (int) queryDouble("SELECT MAX(sale_id) FROM sales_master_tbl");
    }
}
