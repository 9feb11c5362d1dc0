/*
 * Robolectric tests that drive the sale editor through its views, then check what was saved by
 * querying the tables directly, and what was refused by its toasts and dialogs. Products, parties
 * and whole sales are built with helpers shared from SaleJobsTest, and screens are opened and read
 * through AppTestBase. Every test calls signIn before it touches anything else. Several tests
 * follow one pattern: fill the form, click save, then assert both whether the editor is finishing
 * and the row counts. This shows that a refused save leaves the database unchanged.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static com.syvino.gstbilling.invoicemaker.billingbuddy.SaleJobsTest.addSaleProduct;
import static com.syvino.gstbilling.invoicemaker.billingbuddy.SaleJobsTest.fillSale;
import static com.syvino.gstbilling.invoicemaker.billingbuddy.SaleJobsTest.itemDialog;
import static com.syvino.gstbilling.invoicemaker.billingbuddy.SaleJobsTest.saleThroughEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvo;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules sale invoices rest on: numbering, GST and totals, units, stock and ledger rows, cheque locks, checks. */
public class SaleRulesTest extends AppTestBase {

    /** The next number follows the last; a number already used this year is refused, also when an edit changes to it. */
    @Test
    public void invoiceNumbersFollowOnAndDuplicatesAreRefused() {
        signIn();
        addSaleProduct("Widget", "W-1", 100, 8, 1);
        // The first saved sale takes invoice number 1, so the next editor must propose 2.
        saleThroughEditor("Ravi Traders", "15-06-2024", "1", "0");
        AddSaleActivity second = launch(AddSaleActivity.class);
        assertEquals("2", text(second, R.id.invoiceNo));

        ((EditText) second.findViewById(R.id.invoiceNo)).setText("1");
        // The number is forced back to 1 before the rest of the form is filled, so the save below
        // must hit the duplicate check.
        fillSale(second, "Asha Stores", "16-06-2024", "1", "0");
        second.findViewById(R.id.saveButton).performClick();
        assertTrue(ShadowToast.showedToast("Invoice Number Already Exists!"));
        assertFalse(second.isFinishing());
        // A refused save writes nothing: there is still one sale, and the customer typed on the
        // form is not created as a party either.
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_master_tbl"), 0);
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM party_tbl WHERE party_name = 'Asha Stores'"), 0);

        // Saved normally, this sale takes number 2, which the last assertion checks is kept after
        // the refused edit.
        int saleId = saleThroughEditor("Asha Stores", "16-06-2024", "1", "0");
        AddSaleActivity edit = launch(AddSaleActivity.class, new Intent().putExtra("SALE_EDIT_ID", saleId));
        // On an opened sale the save button is clicked once first to make the form editable; the
        // locked-sale test below shows it keeps its EDIT label when that is refused.
        edit.findViewById(R.id.saveButton).performClick();
        ((EditText) edit.findViewById(R.id.invoiceNo)).setText("1");
        // Clears the toast left by the earlier refusal, so the next assertion can only pass on a
        // new one.
        ShadowToast.reset();
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(ShadowToast.showedToast("Invoice Number Already Exists!"));
        assertFalse(edit.isFinishing());
        // The stored number is still 2, so the refused edit changed nothing.
        assertEquals(2.0, queryDouble("SELECT invoice_no FROM sales_master_tbl WHERE sale_id = " + saleId), 0);
    }

    /**
     * Tax-inclusive 118 at 18% is 100 + 18; 3 × 100 less 10% is 270 + 48.60; a buyer in another state pays
     * IGST only, one in the company's state CGST + SGST.
     */
    @Test
    public void gstTotalsInclusiveDiscountAndInterState() {
        signIn();
        // The company is placed in Gujarat, so a Maharashtra buyer is out of state and a Gujarat
        // buyer is in state.
        db().getWritableDatabase().execSQL("UPDATE company_tbl SET company_state = 'Gujarat'");
        addSaleProduct("Inclusive", "I-1", 118, 8, 0);
        addSaleProduct("Exclusive", "E-1", 100, 8, 1);
        AddSaleActivity sale = launch(AddSaleActivity.class);
        // Line one is the tax-inclusive product at 118, quantity 1, which splits into 100 taxable
        // plus 18 tax.
        fillSale(sale, "Ravi Traders", "15-06-2024", "Inclusive", "1", "0");
        rowView(sale, R.id.recyclerItems, 1).findViewById(R.id.add_new_row_btn).performClick();
        // The second line is 3 × 100 with a 10% discount typed in the dialog, so 300 − 30 = 270 is
        // taxable.
        Dialog second = itemDialog("Exclusive", "3");
        ((EditText) second.findViewById(R.id.discountInput)).setText("10");
        second.findViewById(R.id.saveButton).performClick();
        ((EditText) sale.findViewById(R.id.stateInput)).setText("Maharashtra");
        // Worked total shown before saving: taxable 100 + 270 = 370, tax 18 + 48.60 = 66.60, grand
        // total 436.60.
        assertEquals("436.60", text(sale, R.id.totalAmount));
        sale.findViewById(R.id.saveButton).performClick();

        String master = "FROM sales_master_tbl WHERE invoice_no = 1";
        assertEquals(370.0, queryDouble("SELECT taxable_amount " + master), 0.001);
        assertEquals(30.0, queryDouble("SELECT discount_amount " + master), 0.001);
        // All 66.6 of tax lands in IGST because the buyer's state differs from the company's; CGST
        // and SGST sum to zero.
        assertEquals(66.6, queryDouble("SELECT igst_tax_amount " + master), 0.001);
        assertEquals(0.0, queryDouble("SELECT cgst_tax_amount + sgst_tax_amount " + master), 0.001);
        assertEquals(100.0, queryDouble("SELECT taxable_amount FROM sales_details_tbl WHERE rate = 118"), 0.001);
        assertEquals(18.0, queryDouble("SELECT igst FROM sales_details_tbl WHERE rate = 118"), 0.001);
        // The exclusive line carries 270 × 18% = 48.60 as GST with CGST left null; a narrow band
        // is used instead of an exact match.
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_details_tbl WHERE cgst IS NULL AND rate = 100 AND gst_amount BETWEEN 48.59 AND 48.61"), 0);

        AddSaleActivity local = launch(AddSaleActivity.class);
        fillSale(local, "Asha Stores", "16-06-2024", "Exclusive", "1", "0");
        ((EditText) local.findViewById(R.id.stateInput)).setText("Gujarat");
        local.findViewById(R.id.saveButton).performClick();
        master = "FROM sales_master_tbl WHERE invoice_no = 2";
        // In state, the 18 tax on 100 is split evenly into 9 CGST and 9 SGST, with no IGST.
        assertEquals(9.0, queryDouble("SELECT cgst_tax_amount " + master), 0.001);
        assertEquals(9.0, queryDouble("SELECT sgst_tax_amount " + master), 0.001);
        assertEquals(0.0, queryDouble("SELECT igst_tax_amount " + master), 0.001);
    }

    /** A product sold in BOX offers BOX and its converted unit PCS; the line is kept in the unit chosen. */
    @Test
    public void itemUnitsAreThePrimaryUnitAndItsConversions() {
        signIn();
        // Unit ids are read from the seeded measurements table rather than written as fixed
        // numbers.
        int box = (int) queryDouble("SELECT unit_id FROM measurements_tbl WHERE unit_short = 'BOX'");
        int pcs = (int) queryDouble("SELECT unit_id FROM measurements_tbl WHERE unit_short = 'PCS'");
        UnitConvo conversion = new UnitConvo();
        conversion.setPrimary_unit(box);
        conversion.setSecond_unit(pcs);
        // Links BOX to PCS with rate 12; the assertion requires a positive result from the insert.
        conversion.setConvo_rate(12);
        assertTrue(db().insertUnitConversion(conversion) > 0);
        int productId = addSaleProduct("Soap", "S-1", 120, 1, 1);
        // The product is moved to BOX after it is created, so BOX becomes its own unit.
        db().getWritableDatabase().execSQL("UPDATE product_tbl SET unit_id = " + box + " WHERE product_id = " + productId);

        AddSaleActivity sale = launch(AddSaleActivity.class);
        ((EditText) sale.findViewById(R.id.txtPartyName)).setText("Ravi Traders");
        ((EditText) sale.findViewById(R.id.invoiceDate)).setText("15-06-2024");
        sale.findViewById(R.id.btnAddItems).performClick();
        Dialog item = itemDialog(1, "5");
        Spinner units = item.findViewById(R.id.unitSpinner);
        // The dialog's unit list holds exactly two entries: the product's unit first, then the
        // converted one.
        assertEquals(2, units.getAdapter().getCount());
        assertEquals(box, ((Units) units.getAdapter().getItem(0)).getUnit_id());
        assertEquals(pcs, ((Units) units.getAdapter().getItem(1)).getUnit_id());
        // PCS, at position 1, is the unit the detail row must store.
        units.setSelection(1);
        item.findViewById(R.id.saveButton).performClick();
        sale.findViewById(R.id.saveButton).performClick();
        assertEquals(pcs, queryDouble("SELECT measurement_id FROM sales_details_tbl WHERE product_id = " + productId), 0);
        // The stock row keeps the entered quantity 5 as it is; it is not multiplied by the rate
        // 12.
        assertEquals(5.0, queryDouble("SELECT actual_qty FROM stock_transaction WHERE reference_object = 'SALE'"), 0);
    }

    /**
     * Editing a sale that removes one line and adds another keeps one stock row per line and the ledger at
     * the new total; a cheque payment once deposited locks the sale against edit and delete.
     */
    @Test
    public void stockAndLedgerFollowEditsAndADepositedChequeLocksTheSale() {
        signIn();
        int widget = addSaleProduct("Widget", "W-1", 100, 8, 1);
        int gadget = addSaleProduct("Gadget", "G-1", 50, 1, 1);
        int gizmo = addSaleProduct("Gizmo", "Z-1", 10, 1, 1);
        AddSaleActivity sale = launch(AddSaleActivity.class);
        // The first version is Widget × 2 plus Gadget × 1, giving two stock rows for the sale.
        fillSale(sale, "Ravi Traders", "15-06-2024", "Widget", "2", "0");
        rowView(sale, R.id.recyclerItems, 1).findViewById(R.id.add_new_row_btn).performClick();
        itemDialog("Gadget", "1").findViewById(R.id.saveButton).performClick();
        sale.findViewById(R.id.saveButton).performClick();
        int saleId = (int) queryDouble("SELECT sale_id FROM sales_master_tbl");
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM stock_transaction WHERE reference_object = 'SALE'"), 0);

        AddSaleActivity edit = launch(AddSaleActivity.class, new Intent().putExtra("SALE_EDIT_ID", saleId));
        // Makes the opened sale editable before its lines are changed.
        edit.findViewById(R.id.saveButton).performClick();
        // Row 0 is the Widget line, which the delete icon removes.
        rowView(edit, R.id.recyclerItems, 0).findViewById(R.id.d_icon).performClick();
        rowView(edit, R.id.recyclerItems, 1).findViewById(R.id.add_new_row_btn).performClick();
        itemDialog("Gizmo", "4").findViewById(R.id.saveButton).performClick();
        ((EditText) edit.findViewById(R.id.receivedAmount)).setText("60");
        Spinner modes = edit.findViewById(R.id.paymentModeSpinner2);
        // Picks the payment mode named Cheque by scanning the adapter, so the test does not rely
        // on its position.
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if (((CashBankModel) modes.getAdapter().getItem(i)).getCash_bank_name().equals("Cheque")) modes.setSelection(i);
        }
        ((EditText) edit.findViewById(R.id.paymentRefNo)).setText("000123");
        edit.findViewById(R.id.saveButton).performClick();
        // The edit is accepted and the editor closes.
        assertTrue(edit.isFinishing());

        String stock = "FROM stock_transaction WHERE reference_object = 'SALE' AND reference_id = " + saleId;
        // After the edit there are still exactly two stock rows: none for the removed Widget, and
        // one each for Gadget (1) and Gizmo (4).
        assertEquals(2.0, queryDouble("SELECT COUNT(*) " + stock), 0);
        assertEquals(0.0, queryDouble("SELECT COUNT(*) " + stock + " AND product_id = " + widget), 0);
        assertEquals(1.0, queryDouble("SELECT actual_qty " + stock + " AND product_id = " + gadget), 0);
        assertEquals(4.0, queryDouble("SELECT actual_qty " + stock + " AND product_id = " + gizmo), 0);
        assertEquals(2.0, queryDouble("SELECT COUNT(*) FROM sales_details_tbl WHERE sale_id = " + saleId), 0);
        // Ledger total 90 = Gadget 50 + Gizmo 4 × 10; with 60 received the balance is 90 − 60 =
        // 30.
        assertEquals(90.0, queryDouble("SELECT total_amount FROM ledger_tbl WHERE reference_object = 'SALE' AND reference_id = " + saleId), 0.001);
        assertEquals(30.0, queryDouble("SELECT balance FROM ledger_tbl WHERE reference_object = 'SALE' AND reference_id = " + saleId), 0.001);
        // The cheque is stored as OPEN for the 60 received, and no bank or cash movement is posted
        // for the sale while it stays open.
        assertEquals(60.0, queryDouble("SELECT amount FROM cheque_tbl WHERE status = 'OPEN' AND cheque_no = '000123' AND reference_id = " + saleId), 0.001);
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM transaction_movement WHERE bank_cash_id IS NOT NULL AND reference_object = 'SALE'"), 0);

        // Marks the cheque deposited directly in the table, reaching the locked state without the
        // UI.
        db().getWritableDatabase().execSQL("UPDATE cheque_tbl SET status = 'DEPOSITED' WHERE reference_id = " + saleId);
        AddSaleActivity locked = launch(AddSaleActivity.class, new Intent().putExtra("SALE_EDIT_ID", saleId));
        locked.findViewById(R.id.saveButton).performClick();
        // The button keeps its EDIT label, so the form stays read-only; the dialog shown for this
        // is then dismissed.
        assertEquals("EDIT", text(locked, R.id.saveButton));
        ShadowDialog.getLatestDialog().dismiss();
        // A delete is attempted through cancel and confirmed, yet the editor stays open and the
        // sale row remains.
        locked.findViewById(R.id.cancelButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(locked.isFinishing());
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM sales_master_tbl WHERE sale_id = " + saleId), 0);
    }

    /** Refused with its message: a credit sale with no customer, no items, received above total, a date outside the year. */
    @Test
    public void incompleteSaleIsRefused() {
        signIn();
        addSaleProduct("Widget", "W-1", 100, 8, 1);
        AddSaleActivity sale = launch(AddSaleActivity.class);
        // The checks run in order (customer, then items, then received amount, then date), so each
        // following save fixes one field to reach the next message.
        sale.findViewById(R.id.saveButton).performClick();
        assertEquals("Please Select Customer!", ShadowToast.getTextOfLatestToast());
        ((EditText) sale.findViewById(R.id.txtPartyName)).setText("Ravi Traders");
        sale.findViewById(R.id.saveButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please add products"));

        // Receiving 200 is more than the one-unit sale total, so the received-amount rule refuses
        // it.
        fillSale(sale, "Ravi Traders", "15-06-2024", "1", "200");
        sale.findViewById(R.id.saveButton).performClick();
        assertEquals("Received amount on sale cannot be more than total sale amount.", ShadowToast.getTextOfLatestToast());
        ((EditText) sale.findViewById(R.id.receivedAmount)).setText("0");
        ((EditText) sale.findViewById(R.id.invoiceDate)).setText("15-06-2025");
        // With a date outside the current financial year, an info dialog is shown instead of a
        // toast.
        sale.findViewById(R.id.saveButton).performClick();
        android.widget.TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(sale.getString(R.string.info_dialog_title), title.getText().toString());
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("outside the current financial year"));
        // None of the refused saves wrote a sale.
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM sales_master_tbl"), 0);
        assertFalse(sale.isFinishing());
    }
}
