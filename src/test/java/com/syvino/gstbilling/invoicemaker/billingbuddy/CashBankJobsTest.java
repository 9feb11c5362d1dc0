/*
 * Exercises cash and bank flows through their screens under Robolectric: money paid out, expenses
 * with a new item, bank accounts, transfers between bank and cash, and cheques from purchases.
 * Each test signs in, opens a list from its drawer entry, launches the editor from the intent the
 * list started, fills fields and clicks. It then checks rows in money_out_tbl, expense_tbl,
 * ledger_tbl, cash_bank_tbl, cheque_tbl and transaction_movement, and balances from db(). Editors
 * reopened with the same edit intent show that save, edit and delete act on one record. The pick
 * helper selects accounts in the dropdowns.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment-out, expenses, cash in hand, bank accounts and transfers, cheques. */
public class CashBankJobsTest extends AppTestBase {

    @Test
    public void paymentOutRecordEditPrintDelete() throws Exception {
        signIn();
        Intent listIntent = drawerEntry(R.id.moneyOutButton);
        // The drawer's money-out entry reuses the money in/out list and marks it with the MONEYOUT
        // flag; the edit intent below carries the same flag.
        assertTrue(listIntent.getBooleanExtra("MONEYOUT", false));
        ViewMoneyInOut list = launch(ViewMoneyInOut.class, listIntent);
        list.findViewById(R.id.btn_add).performClick();
        MonyInOutActivity pay = launch(MonyInOutActivity.class, nextStarted(list));
        setText(pay, R.id.edit_form_number, "OUT-1");
        setText(pay, R.id.list_party_name, "Supplier A");
        setText(pay, R.id.edit_amount, "500");
        // The date is the start of the current financial year, read from the database, so the
        // payment falls inside that year.
        setText(pay, R.id.edit_date, db().getCurrentFinancialYear().getStartDate());
        pay.findViewById(R.id.button_primary).performClick();
        // A finishing editor shows that the save passed validation; the payment then has its own
        // row and a MONEYOUT ledger entry, both for 500.
        assertTrue(pay.isFinishing());
        assertEquals(500, queryDouble("SELECT moneyout_amount FROM money_out_tbl"), 0.001);
        assertEquals(500, queryDouble("SELECT paid_amount FROM ledger_tbl WHERE reference_object = 'MONEYOUT'"), 0.001);
        // cash in hand lists the payment under its party
        assertEquals("Supplier A", text(rowView(launch(CashInHandActivity.class), R.id.recyclerView, 0), R.id.transactionPartyText));

        // edit from the list: EDIT, amount 400, SAVE
        list = launch(ViewMoneyInOut.class, listIntent);
        rowView(list, 0).findViewById(R.id.rowContainer).performClick();
        Intent edit = nextStarted(list);
        assertTrue(edit.getBooleanExtra("MONEYOUT", false));
        pay = launch(MonyInOutActivity.class, edit);
        assertEquals("OUT-1", text(pay, R.id.edit_form_number));
        // On an opened record, the first click on the primary button only switches it into edit
        // mode; the second click, after the amount change, saves 400 over the same row.
        pay.findViewById(R.id.button_primary).performClick();
        setText(pay, R.id.edit_amount, "400");
        pay.findViewById(R.id.button_primary).performClick();
        assertEquals(400, queryDouble("SELECT moneyout_amount FROM money_out_tbl"), 0.001);

        // print: the payment voucher PDF with the amount
        list = launch(ViewMoneyInOut.class, listIntent);
        // On this row imageEdit is the print control: it starts an intent whose FILE_URL extra
        // points at the generated PDF, whose text must hold the edited amount.
        rowView(list, 0).findViewById(R.id.imageEdit).performClick();
        assertTrue(pdfText(nextStarted(list).getStringExtra("FILE_URL")).contains("400"));

        // delete from the editor, confirmed
        pay = launch(MonyInOutActivity.class, edit);
        pay.findViewById(R.id.button_secondary).performClick();
        // Deleting goes through a confirm dialog, and its positive button removes both the payment
        // and its MONEYOUT ledger row.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM money_out_tbl"), 0);
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM ledger_tbl WHERE reference_object = 'MONEYOUT'"), 0);
    }


    @Test
    public void expenseWithNewItemRecordEditPrintDuplicateDelete() throws Exception {
        signIn();
        ExpenseListActivity list = launch(ExpenseListActivity.class, drawerEntry(R.id.expenseButton));
        list.findViewById(R.id.addButton).performClick();
        AddExpenseActivity add = launch(AddExpenseActivity.class, nextStarted(list));
        setText(add, R.id.input_expense_date, db().getCurrentFinancialYear().getStartDate());
        ((Spinner) add.findViewById(R.id.spinner_category)).setSelection(2);
        // ADD ITEM, then the blank row of the item list opens the new-item dialog: "Fuel" at 250
        add.findViewById(R.id.button_add_item).performClick();
        // Calling the name field's item-click listener with position 0 acts as a tap without
        // showing the dropdown; the dialog it opens becomes the latest one, while item still
        // refers to the item dialog.
        idle();
        Dialog item = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) item.findViewById(R.id.spinner_item_name)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        Dialog newItem = ShadowDialog.getLatestDialog();
        ((TextView) newItem.findViewById(R.id.input_item_name)).setText("Fuel");
        ((TextView) newItem.findViewById(R.id.input_item_price)).setText("250");
        // Saving the new item returns to the item dialog, where quantity 2 at price 250 gives a
        // line total, and a form total, of 500.
        newItem.findViewById(R.id.btn_new_item_save).performClick();
        ((TextView) item.findViewById(R.id.input_qty)).setText("2");
        item.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(500, Double.parseDouble(text(add, R.id.input_total)), 0.001);
        // On a new expense button_edit saves at once; on an opened expense the first click only
        // unlocks the form, as the edit steps below show.
        add.findViewById(R.id.button_edit).performClick();
        assertTrue(add.isFinishing());
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM expense_item_tbl WHERE item_name = 'Fuel'"), 0);
        assertEquals(500, queryDouble("SELECT total_amount FROM expense_tbl"), 0.001);
        assertEquals(2, queryDouble("SELECT qty FROM expense_details_tbl"), 0.001);
        assertEquals("no party ledger without GST", 0, queryDouble("SELECT COUNT(*) FROM ledger_tbl"), 0);
        // Even without a ledger row, the expense writes exactly one EXPENSE movement.
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM transaction_movement WHERE reference_object = 'EXPENSE'"), 0);

        // edit: EDIT, notes, SAVE (an expense without GST is paid in full)
        list = launch(ExpenseListActivity.class);
        // view_edit opens the editor; the same intent is kept to reopen this expense for deletion
        // later.
        rowView(list, 0).findViewById(R.id.view_edit).performClick();
        Intent edit = nextStarted(list);
        add = launch(AddExpenseActivity.class, edit);
        add.findViewById(R.id.button_edit).performClick();
        setText(add, R.id.input_notes, "diesel");
        add.findViewById(R.id.button_edit).performClick();
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM expense_tbl WHERE expense_notes = 'diesel' AND paid_amount = 500"), 0);

        // print: the expense voucher PDF with its total
        list = launch(ExpenseListActivity.class);
        // view_calendar is the print control of the row; the PDF path comes back in FILE_URL.
        rowView(list, 0).findViewById(R.id.view_calendar).performClick();
        assertTrue(pdfText(nextStarted(list).getStringExtra("FILE_URL")).contains("500"));

        // duplicate through the row menu
        rowView(list, 0).findViewById(R.id.row_item).performClick();
        clickPopupItem(R.id.options_expense_duplicate);
        add = launch(AddExpenseActivity.class, nextStarted(list));
        setText(add, R.id.input_expense_date, db().getCurrentFinancialYear().getStartDate());
        add.findViewById(R.id.button_edit).performClick();
        assertEquals(2, queryDouble("SELECT COUNT(*) FROM expense_tbl"), 0);

        // delete from the editor, confirmed
        add = launch(AddExpenseActivity.class, edit);
        add.findViewById(R.id.button_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM expense_tbl"), 0);
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM transaction_movement WHERE reference_object = 'EXPENSE'"), 0);
    }


    @Test
    public void bankAccountAddEditDelete() {
        signIn();
        ViewBankAccount list = launch(ViewBankAccount.class, drawerEntry(R.id.bankButton));
        list.findViewById(R.id.addButton).performClick();
        AddBankActivity add = launch(AddBankActivity.class, nextStarted(list));
        // Saving with no name is refused and writes nothing, so no bank row exists yet.
        add.findViewById(R.id.saveButton).performClick();
        assertEquals("an account needs a name", 0, queryDouble("SELECT COUNT(*) FROM cash_bank_tbl WHERE isbank = 1"), 0);
        setText(add, R.id.accountNameEdit, "HDFC");
        setText(add, R.id.openingBalanceEdit, "1000");
        setText(add, R.id.accountNumberEdit, "50100123");
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());
        // Template for reading one column of the single bank row.
        String bank = "SELECT %s FROM cash_bank_tbl WHERE isbank = 1";
        int bankId = (int) queryDouble(String.format(bank, "cash_bank_id"));
        assertEquals(1000, queryDouble(String.format(bank, "opening_bal")), 0.001);
        // With no transactions yet, the balance equals the opening balance: 1000 here, and 1200
        // after the edit below.
        assertEquals(1000, db().getCashBankBalance(bankId), 0.001);

        // edit from the list row
        list = launch(ViewBankAccount.class);
        // card_image opens the editor with the account id in EDIT_CASHBANK_ID.
        rowView(list, 0).findViewById(R.id.card_image).performClick();
        Intent edit = nextStarted(list);
        assertEquals(bankId, edit.getIntExtra("EDIT_CASHBANK_ID", 0));
        add = launch(AddBankActivity.class, edit);
        assertEquals("HDFC", text(add, R.id.accountNameEdit));
        setText(add, R.id.accountNameEdit, "HDFC Savings");
        setText(add, R.id.openingBalanceEdit, "1200");
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM cash_bank_tbl WHERE cash_bank_name = 'HDFC Savings' AND opening_bal = 1200"), 0);
        assertEquals(1200, db().getCashBankBalance(bankId), 0.001);

        // delete from the account's row
        list = launch(ViewBankAccount.class);
        // The delete button on the row removes the account with no confirmation step, as the count
        // right after shows.
        rowView(list, 0).findViewById(R.id.btnDeleteCashBankAccount).performClick();
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM cash_bank_tbl WHERE isbank = 1"), 0);
    }

    @Test
    public void bankStatementTransferToCashThenDepositCashIntoBank() {
        signIn();
        String date = db().getCurrentFinancialYear().getStartDate();
        AddBankActivity add = launch(AddBankActivity.class);
        setText(add, R.id.accountNameEdit, "HDFC");
        setText(add, R.id.openingBalanceEdit, "1000");
        // The opening date and the transfer dates below share the start of the current financial
        // year.
        setText(add, R.id.openingDateEdit, date);
        add.findViewById(R.id.saveButton).performClick();
        int bankId = (int) queryDouble("SELECT cash_bank_id FROM cash_bank_tbl WHERE isbank = 1");
        // Cash is a cash_bank_tbl row named Cash that this test does not create, so its id can be
        // read straight away.
        int cashId = (int) queryDouble("SELECT cash_bank_id FROM cash_bank_tbl WHERE cash_bank_name = 'Cash'");

        // the statement opens from the account row; withdraw 300 into Cash
        ViewBankAccount list = launch(ViewBankAccount.class, drawerEntry(R.id.bankButton));
        // Tapping the card opens the statement with the account id in BANK_ID.
        rowView(list, 0).findViewById(R.id.card).performClick();
        Intent statement = nextStarted(list);
        assertEquals(bankId, statement.getIntExtra("BANK_ID", 0));
        BankTransactionActivity bankScreen = launch(BankTransactionActivity.class, statement);
        // The balance may be shown with or without a thousands separator, so both forms are
        // accepted.
        assertTrue(text(bankScreen, R.id.balanceText).contains("1,000") || text(bankScreen, R.id.balanceText).contains("1000"));
        bankScreen.findViewById(R.id.transferButton).performClick();
        idle();
        Dialog transfer = ShadowDialog.getLatestDialog();
        ((TextView) transfer.findViewById(R.id.edtTransferAmount)).setText(".");
        ((TextView) transfer.findViewById(R.id.edtTransferDate)).setText(date);
        pick((AutoCompleteTextView) transfer.findViewById(R.id.edtTransferTo), "Cash");
        transfer.findViewById(R.id.btnSave).performClick();
        assertEquals("an amount of only a decimal point is asked for again",
                "Please Enter Transfer/Withdrawal Amount!", ShadowToast.getTextOfLatestToast());
        ((TextView) transfer.findViewById(R.id.edtTransferAmount)).setText("300");
        transfer.findViewById(R.id.btnSave).performClick();
        idle();
        // Withdrawing 300 moves it from the bank to cash: 1000 - 300 = 700 in the bank and 0 + 300
        // = 300 in Cash.
        assertEquals(700, db().getCashBankBalance(bankId), 0.001);
        assertEquals(300, db().getCashBankBalance(cashId), 0.001);
        bankScreen = launch(BankTransactionActivity.class, statement);
        assertEquals("a transfer shows no party", View.GONE,
                rowView(bankScreen, R.id.transaction_recycler_view, 0).findViewById(R.id.transactionPartyText).getVisibility());

        // cash in hand shows the 300; deposit 100 of it into the bank
        CashInHandActivity cash = launch(CashInHandActivity.class, drawerEntry(R.id.cashInHandButton));
        // The balance text is passed as the failure message so a mismatch shows what was
        // displayed.
        assertTrue(text(cash, R.id.tvBalance), text(cash, R.id.tvBalance).contains("300"));
        cash.findViewById(R.id.btnDeposit).performClick();
        idle();
        Dialog deposit = ShadowDialog.getLatestDialog();
        ((TextView) deposit.findViewById(R.id.etDepositAmount)).setText(".");
        ((TextView) deposit.findViewById(R.id.etDepDate)).setText(date);
        pick((AutoCompleteTextView) deposit.findViewById(R.id.acDepAccount), "HDFC");
        deposit.findViewById(R.id.btnConfirmDep).performClick();
        assertEquals("Please Enter Deposit Amount!", ShadowToast.getTextOfLatestToast());
        ((TextView) deposit.findViewById(R.id.etDepositAmount)).setText("100");
        deposit.findViewById(R.id.btnConfirmDep).performClick();
        idle();
        assertEquals("Cash Deposited to Bank Successfully.", ShadowToast.getTextOfLatestToast());
        // Depositing 100 moves part of it back: cash 300 - 100 = 200 and bank 700 + 100 = 800.
        assertEquals(200, db().getCashBalance(), 0.001);
        assertEquals(800, db().getCashBankBalance(bankId), 0.001);
    }


    @Test
    public void chequeDepositLocksThePurchaseAndResetUnlocksIt() {
        signIn();
        // The product is saved first so the purchase has an item to add.
        saveProduct("Rice", 100, 8);
        // a purchase paid by cheque leaves an OPEN cheque
        AddPurchaseActivity bill = launch(AddPurchaseActivity.class);
        // Reuses the purchase tests' helpers to fill the bill header and one item line.
        PurchaseJobsTest.fillHeader(bill, "P-1", "Supplier A");
        PurchaseJobsTest.addItem(bill, 1, "1");
        ((Spinner) bill.findViewById(R.id.payment_mode_spinner)).setSelection(1); // Cheque
        setText(bill, R.id.paid_amount_edit, "118");
        setText(bill, R.id.payment_ref_no_edit, "CHQ-7");
        bill.findViewById(R.id.save_button).performClick();
        int purchaseId = (int) queryDouble("SELECT purchase_id FROM purchase_master_tbl");
        // Paying by cheque with a reference number stores an OPEN cheque with that number and the
        // paid amount, 118.
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM cheque_tbl WHERE status = 'OPEN' AND cheque_no = 'CHQ-7' AND amount = 118"), 0);

        // deposit it into Cash from the cheque list
        ViewChequeActivity cheques = launch(ViewChequeActivity.class, drawerEntry(R.id.chequeButton));
        // On an OPEN cheque the action button of the row opens the deposit screen; on a deposited
        // cheque, further down, it opens a reset dialog instead.
        rowView(cheques, 0).findViewById(R.id.action_button).performClick();
        DepositeChequeActivity deposit = launch(DepositeChequeActivity.class, nextStarted(cheques));
        setText(deposit, R.id.dateInput, db().getCurrentFinancialYear().getStartDate());
        pick((AutoCompleteTextView) deposit.findViewById(R.id.accountInput), "Cash");
        deposit.findViewById(R.id.saveButton).performClick();
        // Saving the deposit returns to the cheque list, marks the cheque DEPOSITED and writes one
        // CHEQUE movement.
        assertEquals(ViewChequeActivity.class.getName(), nextStarted(deposit).getComponent().getClassName());
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM cheque_tbl WHERE status = 'DEPOSITED'"), 0);
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM transaction_movement WHERE reference_object = 'CHEQUE'"), 0);

        // the purchase is now locked: EDIT and DELETE only explain why
        Intent edit = new Intent(context(), AddPurchaseActivity.class).putExtra("PURCHASE_EDIT_ID", purchaseId);
        bill = launch(AddPurchaseActivity.class, edit);
        // While the cheque is deposited, the EDIT click does not unlock the form, so the label
        // stays EDIT; the delete dialog's positive button leaves the purchase row in place.
        bill.findViewById(R.id.save_button).performClick();
        assertEquals("EDIT", text(bill, R.id.save_button));
        bill.findViewById(R.id.cancel_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM purchase_master_tbl"), 0);

        // reset the cheque from the list: OPEN again, its movement gone, the purchase editable
        cheques = launch(ViewChequeActivity.class);
        rowView(cheques, 0).findViewById(R.id.action_button).performClick();
        // Confirming resets the cheque, after which EDIT unlocks the purchase form and the label
        // turns to SAVE.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionPositive).performClick();
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM cheque_tbl WHERE status = 'OPEN'"), 0);
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM transaction_movement WHERE reference_object = 'CHEQUE'"), 0);
        bill = launch(AddPurchaseActivity.class, edit);
        bill.findViewById(R.id.save_button).performClick();
        assertEquals("SAVE", text(bill, R.id.save_button));
    }

    /** Chooses the dropdown account whose name starts with name, as a tap on it would. */
    static void pick(AutoCompleteTextView field, String name) {
        // Walks the adapter in order and takes the first account whose name starts with name, so a
        // prefix is enough.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (((CashBankModel) field.getAdapter().getItem(i)).getCash_bank_name().startsWith(name)) {
                // The text is set before calling the listener, as after a real tap, and the index
                // is passed as both position and id.
                field.setText(name);
                field.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        // Fails the test when no account matches, instead of leaving the field unset.
        throw new AssertionError("no entry " + name);
    }
}
