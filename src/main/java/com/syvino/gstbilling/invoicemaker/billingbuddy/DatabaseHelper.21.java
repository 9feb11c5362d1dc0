package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.Iterator;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public final static String PRODUCT_TABLE = "product_tbl";
    public final static String EXPENSE_TABLE = "expense_tbl";
    private Context context;

    // Saves an edited expense with its items, ledger entry, bank/cash movement and cheque in one transaction.
    public boolean saveExpense(Expense expense, List<ExpenseItemDetails> expenseItemList, List<ExpenseItemList> expenseItemDeletedList){
        Company company = getCompany(0);
        boolean isIGST = false;
        if (company.getCompany_state()!=null && !company.getCompany_state().equals("") &&
                !company.getCompany_state().equals("Select State") && expense.getStates()!=null
                && !expense.getStates().equals("") && !expense.getStates().equals("Select State")){
            // IGST applies only when both states are real values and they differ. If either state
            // is empty or "Select State", isIGST stays false and the expense is taxed as CGST plus
            // SGST.
            isIGST = company.getCompany_state().equals(expense.getStates()) ? false : true;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        double cgstAmount = 0;
        double sgstAmount = 0;
        double igst = 0;
        try {
            // Every "return false" below exits before setTransactionSuccessful, so endTransaction
            // in the finally block rolls back all writes already made through db in this call.
            db.beginTransaction();
            int activeYearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            if (expense.getIsgst()==1){
                // This runs inside the transaction, so anything it writes through db is undone if
                // a later step returns false.
                int partyId = getOrCreateParty(db, expense.getParty_name(), company.getCompany_id());
                expense.setParty_id(partyId);
            }

            if (!(expense.getOld_expense_no().equals(expense.getExpense_no()))){
                // The duplicate check runs only when the number was changed, and it is scoped to
                // this company and the active financial year. Keeping the same number never
                // conflicts with itself.
                boolean isAvailable = expenseNumberExists(db, expense.getExpense_no(), company.getCompany_id(), activeYearId);
                if (isAvailable){
                    Toast.makeText(context, "Expense Number Already Exists!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Remove the expense items that were deleted from the list
            if (expenseItemDeletedList.size() > 0){
                for (ExpenseItemList itemList : expenseItemDeletedList){
                    long delete = db.delete("expense_details_tbl", " expense_detail_id =  ? ", new String[]{String.valueOf(itemList.getExpense_item_detail_id())});
                    if (delete == -1){
                        return false;
                    }
                }
            }

            ContentValues values = new ContentValues();
            values.put("expense_no", expense.getExpense_no());
            values.put("company_id", company.getCompany_id());
            values.put("expense_date", FormatUtils.toIsoDate(expense.getExpense_date()));
            values.put("isgst", expense.getIsgst());
            values.put("expense_category_id", expense.getExpense_category_id());
            if (expense.getIsgst()==1 && expense.getParty_id()>0) {
                values.put("party_id", expense.getParty_id());
            }else {
                values.putNull("party_id");
            }
            values.put("states", expense.getStates());
            values.put("expense_notes", expense.getExpense_notes());
            values.put("expense_payment_mode", expense.getExpense_payment_mode());
            values.put("expense_payment_ref_no", expense.getExpense_payment_ref_no());
            values.put("taxable_amount", expense.getTaxable_amount());
            // Only one tax scheme is stored. For an intrastate expense, SGST and CGST keep their
            // amounts and IGST is written as 0. For an interstate expense, only IGST keeps its
            // amount.
            sgstAmount = isIGST ? 0 : expense.getSgst_tax_amount();
            values.put("sgst_tax_amount", sgstAmount);
            cgstAmount = isIGST ? 0 : expense.getCgst_tax_amount();
            values.put("cgst_tax_amount", cgstAmount);
            igst = isIGST ? expense.getIgst_tax_amount() : 0;
            values.put("igst_tax_amount", igst);
            values.put("discount_amount", expense.getDiscount_amount());
            values.put("round_off", expense.getRound_off());
            values.put("total_amount", expense.getTotal_amount());
            values.put("paid_amount", expense.getPaid_amount());

            long update = db.update(EXPENSE_TABLE, values, "expense_id =?", new String[]{String.valueOf(expense.getExpense_id())});
            if (update != -1){
                for (ExpenseItemDetails details : expenseItemList){
                    ContentValues itemValue = new ContentValues();
                    itemValue.put("expense_id", expense.getExpense_id());
                    itemValue.put("expense_no", expense.getExpense_no());
                    itemValue.put("item_id", details.getItem_id());
                    itemValue.put("rate", details.getRate());
                    itemValue.put("price_inclusive_tax", details.getPrice_inclusive_tax());
                    itemValue.put("qty", details.getQty());
                    itemValue.put("gst_id", details.getGst_id());
                    // The per-item tax columns follow the same split as the header, but the unused
                    // scheme is stored as null rather than 0.
                    itemValue.put("igst_per", isIGST ? (details.getIgst_per()) : null);
                    itemValue.put("igst", isIGST ? (details.getIgst()) : null);
                    itemValue.put("cgst_per", isIGST ? null : (details.getCgst_per()));
                    itemValue.put("cgst", isIGST ? null : (details.getCgst()));
                    itemValue.put("sgst_per", isIGST ? null : (details.getSgst_per()));
                    itemValue.put("sgst", isIGST ? null : (details.getSgst()));
                    itemValue.put("gst_eligibility", details.getGst_eligibility());
                    itemValue.put("discount_per", details.getDiscount_per());
                    itemValue.put("discount_amount", details.getDiscount_amount());
                    itemValue.put("taxable_amount", details.getTaxable_amount());
                    itemValue.put("gst_amount", details.getGst_amount());
                    itemValue.put("total_amount", details.getTotal_amount());
                    // Items with a positive detail id already exist and are updated. Items with an
                    // id of zero or less are new and are inserted.
                    long itemResult = details.getExpense_detail_id() > 0
                            ? db.update("expense_details_tbl", itemValue, " expense_detail_id =?", new String[]{String.valueOf(details.getExpense_detail_id())})
                            : db.insert("expense_details_tbl", null, itemValue);
                    if (itemResult == -1){
                        return false;
                    }
                }
            }else{
                return false;
            }

            // The ledger row mirrors the expense only while it is a GST expense with a positive
            // party. An existing row is updated in that case and deleted otherwise. A new row is
            // inserted only in that case.
            int ledgerId = getLedgerId(db, "PARTY", "EXPENSE", expense.getExpense_id(), company.getCompany_id(), activeYearId);
            if (ledgerId>0){
                if (expense.getIsgst() > 0 && expense.getParty_id()>0) {
                    ContentValues tValues = new ContentValues();
                    tValues.put("entry_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    tValues.put("transaction_desc", "Expense");
                    tValues.put("ledger_for", "PARTY");
                    tValues.put("reference_object", "EXPENSE");
                    tValues.put("reference_id", expense.getExpense_id());
                    tValues.put("reference_number", expense.getExpense_no());
                    tValues.put("party_id", expense.getParty_id());
                    tValues.put("amount_type", "DR");
                    tValues.put("total_amount", expense.getTotal_amount());
                    tValues.put("paid_amount", expense.getPaid_amount());
                    // Balance is the unpaid part. For example, a total of 1180 with 1000 paid
                    // gives a balance of 180.
                    tValues.put("balance", (expense.getTotal_amount() - expense.getPaid_amount()));
                    // company_id is written only on insert, so updating an existing row keeps its
                    // original company.
                    long ldResult = db.update("ledger_tbl", tValues, "ledger_id = ?", new String[]{String.valueOf(ledgerId)});
                    if (ldResult == -1) {
                        return false;
                    }
                }else {
                    long delete = db.delete("ledger_tbl", " ledger_id =  ? ", new String[]{String.valueOf(ledgerId)});
                    if (delete == -1){
                        return false;
                    }
                }
            }else {
                if (expense.getIsgst() > 0 && expense.getParty_id()>0) {
                    ContentValues tValues = new ContentValues();
                    tValues.put("company_id", company.getCompany_id());
                    tValues.put("entry_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    tValues.put("transaction_desc", "Expense");
                    tValues.put("ledger_for", "PARTY");
                    tValues.put("reference_object", "EXPENSE");
                    tValues.put("reference_id", expense.getExpense_id());
                    tValues.put("reference_number", expense.getExpense_no());
                    tValues.put("party_id", expense.getParty_id());
                    tValues.put("amount_type", "DR");
                    tValues.put("total_amount", expense.getTotal_amount());
                    tValues.put("paid_amount", expense.getPaid_amount());
                    tValues.put("balance", (expense.getTotal_amount() - expense.getPaid_amount()));
                    long insert1 = db.insert("ledger_tbl", null, tValues);
                    if (insert1 == -1) {
                        return false;
                    }
                }
            }

            // Both ids are read before branching because either payment mode may need to update or
            // remove the row left by a previous mode.
            int transactionId = getTransactionId(db, "EXPENSE", expense.getExpense_id());
            int chequeId = findChequeId(db, "EXPENSE", expense.getExpense_id());
            // Payment mode 2 is recorded through cheque_tbl. An existing movement row is kept, but
            // its bank_cash_id is cleared.
            if (expense.getExpense_payment_mode() == 2) {
                if (transactionId>0) {
                    ContentValues tmValues = new ContentValues();
                    tmValues.putNull("bank_cash_id");
                    long d = db.update("transaction_movement", tmValues, "transaction_id=?", new String[]{String.valueOf(transactionId)});
                    if (d == -1){
                        return false;
                    }
                }
            }else {
                // Any other mode drops a cheque recorded earlier for this expense. The mode value
                // itself is then stored as bank_cash_id.
                if (chequeId>0){
                    long delete = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(chequeId)});
                    if (delete == -1){
                        return false;
                    }
                }
                ContentValues tmValues = new ContentValues();
                tmValues.put("company_id", company.getCompany_id());
                tmValues.put("reference_object", "EXPENSE");
                tmValues.put("reference_id", expense.getExpense_id());
                tmValues.put("party_id", expense.getParty_id());
                // A party is attached only to GST expenses with a positive party id. Otherwise the
                // column is set to null.
                if (expense.getIsgst() == 1 && expense.getParty_id()>0) {
                    tmValues.put("party_id", expense.getParty_id());
                }else {
                    tmValues.putNull("party_id");
                }
                tmValues.put("bank_cash_id", expense.getExpense_payment_mode());
                tmValues.put("transaction_desc", "Expense");
                tmValues.put("transaction_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                tmValues.put("amount_type", "DR");
                tmValues.put("total_amount", expense.getTotal_amount());
                tmValues.put("paid_amount", expense.getPaid_amount());
                tmValues.put("balance", (expense.getTotal_amount() - expense.getPaid_amount()));
                tmValues.put("financial_year_id", activeYearId);
                if (transactionId>0){
                    long updated = db.update("transaction_movement", tmValues, " transaction_id = ?", new String[]{String.valueOf(transactionId)});
                    if (updated == -1){
                        return false;
                    }
                }else {
                    long insert = db.insert("transaction_movement", null, tmValues);
                    if (insert == -1){
                        return false;
                    }
                }
            }

            // The cheque row records the paid amount, not the total. It uses the payment reference
            // number as cheque_no and is written with status OPEN.
            if (expense.getExpense_payment_mode() == 2) {
                ContentValues cValues = new ContentValues();
                cValues.put("company_id", company.getCompany_id());
                cValues.put("reference_object", "EXPENSE");
                cValues.put("reference_id", expense.getExpense_id());
                if (expense.getIsgst() == 1 && expense.getParty_id()>0) {
                    cValues.put("party_id", expense.getParty_id());
                }else {
                    cValues.putNull("party_id");
                }
                cValues.put("received_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                cValues.put("status", "OPEN");
                cValues.put("cheque_no", expense.getExpense_payment_ref_no());
                cValues.put("amount", expense.getPaid_amount());
                cValues.put("financial_year_id", activeYearId);

                if (chequeId>0) {
                    long updated = db.update("cheque_tbl", cValues, "cheque_id=?", new String[]{String.valueOf(chequeId)});
                    if (updated == -1){
                        return false;
                    }
                }else {
                    long insert = db.insert("cheque_tbl", null, cValues);
                    if (insert == -1){
                        return false;
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();
            db.close();
        }
        // Reached only after a logged exception; the transaction has been rolled back
        return  true;
    }
}
