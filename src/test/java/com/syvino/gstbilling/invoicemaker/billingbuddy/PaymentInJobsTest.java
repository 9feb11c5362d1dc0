/*
 * Drives the payment-in screens as a signed-in user and checks what each action leaves in the
 * database. The first test takes one receipt through save, list print and share, edit, copy and
 * delete. After each save it reads money_in_tbl, ledger_tbl and transaction_movement. The second
 * test checks the refusals: a missing amount, a date outside the financial year, a reused receipt
 * number and a deposited cheque. Both tests call signIn() before launching any screen, and read
 * results back through db() and queryDouble.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Payment-in (receipts from parties), with its numbering and cheque-deposit locks. */
public class PaymentInJobsTest extends AppTestBase {

    /** Drawer "Payment-In" → add 500 in cash; list print and share, edit, duplicate, delete. */
    @Test
    public void paymentInRecordEditDuplicateDeletePrint() throws Exception {
        signIn();
        ViewMoneyInOut list = launch(ViewMoneyInOut.class, drawerEntry(R.id.moneyInButton));
        list.findViewById(R.id.btn_add).performClick();
        // The add button only fires an intent. nextStarted(list) picks that intent up, and launch
        // builds the form from it, so the form opens exactly as the list would open it.
        MonyInOutActivity pay = launch(MonyInOutActivity.class, nextStarted(list));
        // On an empty table the form proposes receipt number 1. The copy made later gets 2, so the
        // proposed number follows what has been saved.
        assertEquals("1", text(pay, R.id.edit_form_number));
        fill(pay, "Ravi Traders", "500", "15-06-2024");
        pay.findViewById(R.id.button_primary).performClick();
        assertTrue(pay.isFinishing());
        // One save writes three rows, each carrying the 500: the receipt, a DR ledger entry tagged
        // MONEYIN, and a movement on bank_cash_id 1.
        assertEquals(500.0, queryDouble("SELECT moneyin_amount FROM money_in_tbl WHERE moneyin_number = 1"), 0.001);
        assertEquals(500.0, queryDouble("SELECT total_amount FROM ledger_tbl WHERE reference_object = 'MONEYIN' AND amount_type = 'DR'"), 0.001);
        assertEquals(500.0, queryDouble("SELECT paid_amount FROM transaction_movement WHERE reference_object = 'MONEYIN' AND bank_cash_id = 1"), 0.001);

        // The list is launched again so it reloads from the database and shows the saved receipt
        // as row 0.
        list = launch(ViewMoneyInOut.class, new Intent(context(), ViewMoneyInOut.class));
        assertEquals("#1", text(rowView(list, R.id.sales_list, 0), R.id.textInvoiceId));
        rowView(list, R.id.sales_list, 0).findViewById(R.id.imageEdit).performClick();
        // Tapping the row's imageEdit control yields a PDF named after receipt number 1. The PDF
        // must hold the receipt title, the amount and the party.
        SaleDocumentJobsTest.assertPdf(list, "MONEY_IN_RECEIPT_1.pdf", "PAYMENT RECEIPT", "500.00", "Ravi Traders");
        rowView(list, R.id.sales_list, 0).findViewById(R.id.imageShare).performClick();
        // Sharing goes through a chooser intent rather than straight to one target.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(list).getAction());

        rowView(list, R.id.sales_list, 0).findViewById(R.id.rowContainer).performClick();
        MonyInOutActivity edit = launch(MonyInOutActivity.class, nextStarted(list));
        // The form opens read-only. The first press of the primary button switches it to editing,
        // and the second press saves.
        edit.findViewById(R.id.button_primary).performClick();   // EDIT
        setText(edit, R.id.edit_amount, "650");
        edit.findViewById(R.id.button_primary).performClick();   // SAVE
        assertTrue(edit.isFinishing());
        // The edit changes receipt 1 in place, from 500 to 650, rather than adding a second row.
        assertEquals(650.0, queryDouble("SELECT moneyin_amount FROM money_in_tbl WHERE moneyin_number = 1"), 0.001);

        rowView(list, R.id.sales_list, 0).findViewById(R.id.imageAction).performClick();
        // The convertToExpense popup item opens a new form prefilled from row 0. The assertions
        // below check that it copies the party and the amount.
        clickPopupItem(R.id.convertToExpense);
        MonyInOutActivity copy = launch(MonyInOutActivity.class, nextStarted(list));
        // The copy takes the next free number, 2, and keeps the party. Its amount of 650 is
        // checked after saving.
        assertEquals("2", text(copy, R.id.edit_form_number));
        assertEquals("Ravi Traders", text(copy, R.id.list_party_name));
        setText(copy, R.id.edit_date, "16-06-2024");
        copy.findViewById(R.id.button_primary).performClick();
        assertEquals(650.0, queryDouble("SELECT moneyin_amount FROM money_in_tbl WHERE moneyin_number = 2"), 0.001);

        // The MONEY_INOUT_ID extra takes the database id, moneyin_id, not the receipt number.
        int copyId = (int) queryDouble("SELECT moneyin_id FROM money_in_tbl WHERE moneyin_number = 2");
        MonyInOutActivity open = launch(MonyInOutActivity.class,
                new Intent(context(), MonyInOutActivity.class).putExtra("MONEY_INOUT_ID", copyId));
        open.findViewById(R.id.button_secondary).performClick();   // DELETE
        // Delete asks for confirmation. The positive button carries out the delete and closes the
        // form.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(open.isFinishing());
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM money_in_tbl WHERE moneyin_number = 2"), 0.001);
        // Deleting by id also removes the receipt's MONEYIN ledger rows, not just the receipt.
        assertEquals(0.0, queryDouble("SELECT COUNT(*) FROM ledger_tbl WHERE reference_object = 'MONEYIN' AND reference_id = " + copyId), 0.001);
    }

    /**
     * Rules: a receipt number already used this year is refused, an empty amount is refused, a
     * date outside the current financial year is refused, and once its cheque is deposited a
     * payment can be neither edited nor deleted.
     */
    @Test
    public void paymentInNumberAmountYearAndChequeLocks() {
        signIn();
        MonyInOutActivity pay = launch(MonyInOutActivity.class);
        // An empty amount is refused with a toast. The count of 1 checked later shows this attempt
        // saved nothing.
        fill(pay, "Ravi Traders", "", "15-06-2024");
        pay.findViewById(R.id.button_primary).performClick();
        assertEquals("Payment-In Amount is Not Valid!", ShadowToast.getTextOfLatestToast());
        fill(pay, "Ravi Traders", "800", "15-06-2025");   // in 2025-2026, not the current year
        pay.findViewById(R.id.button_primary).performClick();
        // A date in the next financial year gives no message to check. The form simply stays open,
        // and nothing is saved.
        assertFalse(pay.isFinishing());
        // Back inside the current year, the same receipt saves, this time paid by cheque.
        setText(pay, R.id.edit_date, "15-06-2024");
        ((Spinner) pay.findViewById(R.id.spinner_payment_mode)).setSelection(1);   // "Cheque"
        setText(pay, R.id.edit_ref_no, "CHQ-77");
        pay.findViewById(R.id.button_primary).performClick();
        assertTrue(pay.isFinishing());
        // A cheque payment also writes an OPEN row in cheque_tbl, keyed by its reference number
        // and holding the full 800.
        assertEquals(800.0, queryDouble("SELECT amount FROM cheque_tbl WHERE cheque_no = 'CHQ-77' AND status = 'OPEN'"), 0.001);

        MonyInOutActivity again = launch(MonyInOutActivity.class);
        fill(again, "Mohan Stores", "300", "16-06-2024");
        // Typing 1 by hand reuses the cheque receipt's number. The save is refused, so
        // money_in_tbl still holds one row.
        setText(again, R.id.edit_form_number, "1");
        again.findViewById(R.id.button_primary).performClick();
        assertEquals("Payment Receipt Number Already Exists!", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM money_in_tbl"), 0.001);

        // The deposit is set directly in cheque_tbl, so the lock can be tested without going
        // through a deposit screen.
        db().getWritableDatabase().execSQL("UPDATE cheque_tbl SET status = 'DEPOSITED' WHERE cheque_no = 'CHQ-77'");
        int id = (int) queryDouble("SELECT moneyin_id FROM money_in_tbl WHERE moneyin_number = 1");
        MonyInOutActivity locked = launch(MonyInOutActivity.class,
                new Intent(context(), MonyInOutActivity.class).putExtra("MONEY_INOUT_ID", id));
        // With the cheque deposited, pressing the primary button leaves it reading EDIT instead of
        // opening the fields.
        locked.findViewById(R.id.button_primary).performClick();   // EDIT: refused
        assertEquals("EDIT", text(locked, R.id.button_primary));
        locked.findViewById(R.id.button_secondary).performClick();   // DELETE: only a notice
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete only dismisses a notice. The form stays open and the receipt
        // remains.
        assertFalse(locked.isFinishing());
        assertEquals(1.0, queryDouble("SELECT COUNT(*) FROM money_in_tbl"), 0.001);
    }

    /**
     * Fills party, amount and date as plain text. An empty amount string leaves the field blank,
     * which is how the missing-amount check is reached.
     */
    static void fill(MonyInOutActivity pay, String party, String amount, String date) {
        setText(pay, R.id.list_party_name, party);
        setText(pay, R.id.edit_amount, amount);
        setText(pay, R.id.edit_date, date);
    }
}
