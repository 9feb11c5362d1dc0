package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

// Database helper: saves settings, reads sales-return GST details and the
// current financial year, looks up ledger ids, and saves expenses with their
// items, ledger and payment entries.
public class DatabaseHelper extends SQLiteOpenHelper{

    private Context context;
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String TABLE_PRINTERS = "printers_tbl";
    public static final String COMPANY_TABLE = "company_tbl";


/**
 * Upserts one setting by name: updates setting_value if a row with that name exists, otherwise
 * inserts a new row. Each write runs in its own transaction, and the database is closed before
 * returning.
 */
public boolean saveSetting(String setting_name, String setting_value) {
        boolean isSaved = true;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM setting_tbl " +
                " WHERE setting_name = ? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(setting_name)});
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try {
                        db.beginTransaction();
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("setting_value", setting_value);
                        // Updates every row with this name, so duplicate names all receive the
                        // same value.
                        long update = db.update("setting_tbl", updateValues, " setting_name=?", new String[]{setting_name});
                        if (update != -1) {
                            db.setTransactionSuccessful();
                        } else {
                            isSaved = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                } else {
                    try {
                        db.beginTransaction();
                        ContentValues mValues = new ContentValues();
                        mValues.put("setting_name", setting_name);
                        mValues.put("setting_value", setting_value);
                        long insert = db.insert("setting_tbl", null, mValues);
                        if (insert != -1) {
                            db.setTransactionSuccessful();
                        } else {
                            isSaved = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }else{
            try {
                db.beginTransaction();
                ContentValues mValues = new ContentValues();
                mValues.put("setting_name", setting_name);
                mValues.put("setting_value", setting_value);
                long insert = db.insert("setting_tbl", null, mValues);
                if (insert != -1) {
                    db.setTransactionSuccessful();
                } else {
                    isSaved = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return isSaved;
    }

/**
 * Builds GST rows for sales returns (credit notes) in the default company and current financial
 * year. Only parties that are not "Unregistered/Consumer" and have a non-empty GST number are
 * included, and only lines with gst_per above 0. The first half of the UNION takes returns whose
 * state differs from the company state. The second half takes returns with the same state, no
 * state, or "Select State".
 */
public List<GstInvoiceDetail> getSalesReturnGstDetails(String from_period, String to_period) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<GstInvoiceDetail> gstInvoiceDetails = new ArrayList<GstInvoiceDetail>();

        // The inter-state part compares against converted dates, the intra-state part against the raw period strings
        String query = "SELECT p.party_gst_number, p.party_name, "+
                " s.return_invoice_no, s.invoice_date, " +
                " 'C' as note_type, sd.gst_per, s.states, IFNULL(sc.merge, '') as merge, " +
                " IFNULL(c.company_state, '') as company_state, s.total_amount, " +
                " IFNULL(SUM(sd.taxable_amount),0)  as taxable, IFNULL(SUM(sd.cess_amount),0) as cess " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name  "+
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id "+
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "+
                " WHERE p.party_gst_type <> 'Unregistered/Consumer' AND p.party_gst_number not null " +
                " AND p.party_gst_number <> '' AND sd.gst_per > 0  "+
                " AND s.invoice_date >= date(?) "+
                " AND s.invoice_date <= date(?) "+
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "+
                " AND s.states not null AND s.states <> 'Select State' "+
                " AND s.states <> IFNULL(c.company_state, 'Select State') " +
                " GROUP BY s.return_invoice_no, sd.gst_per " +
                " UNION ALL " +
                " SELECT p.party_gst_number, p.party_name, s.return_invoice_no, s.invoice_date, 'C' as note_type, " +
                " sd.gst_per, s.states, IFNULL(sc.merge, '') as merge," +
                " IFNULL(c.company_state, '') as company_state, s.total_amount , "+
                " IFNULL(SUM(sd.taxable_amount),0)  as taxable, IFNULL(SUM(sd.cess_amount),0) as cess  "+
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_state_code_tbl sc ON s.states = sc.state_name  " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "+
                " WHERE p.party_gst_type <> 'Unregistered/Consumer' AND p.party_gst_number not null " +
                " AND p.party_gst_number <> '' AND sd.gst_per > 0 "+
                " AND s.invoice_date >= date(?) "+
                " AND s.invoice_date <= date(?) "+
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) "+
                " AND (s.states ==  IFNULL(c.company_state, 'Select State') OR s.states == 'Select State' "+
                " OR s.states is null)  "+
                " GROUP BY s.return_invoice_no, sd.gst_per";
                        // The four arguments fill the placeholders in order: the first two go to
                        // the first SELECT and the last two to the second SELECT.
                        Cursor cursor = db.rawQuery(query, new String[]{
                                String.valueOf(FormatUtils.toIsoDate(from_period)),
                                String.valueOf(FormatUtils.toIsoDate(to_period)),
                                String.valueOf(from_period),
                                String.valueOf(to_period)});
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            // Produces one entry per (return invoice, GST rate). For example, a return with lines
            // at 5% and 12% gives two entries, each with the taxable and cess sums for its rate.
            // Both entries repeat the invoice's full total_amount.
            GstInvoiceDetail gstInvoiceDetail = new GstInvoiceDetail();

            gstInvoiceDetail.setGstnumber(cursor.getString(0));
            gstInvoiceDetail.setParty_name(cursor.getString(1));
            gstInvoiceDetail.setInvoice_no(cursor.getString(2));
            gstInvoiceDetail.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(3)));
            // The state comes from the merge column of gst_state_code_tbl, which is '' when the
            // state has no match there, not from the raw states column. Columns 4, 6 and 8 are not
            // read.
            gstInvoiceDetail.setState(cursor.getString(7));
            // These two values are fixed for every row this method returns.
            gstInvoiceDetail.setReverse_charge("N");
            gstInvoiceDetail.setTransaction_type("Regular");
            gstInvoiceDetail.setInvoice_amount(cursor.getDouble(9));
            gstInvoiceDetail.setGst_per(cursor.getDouble(5));
            gstInvoiceDetail.setTaxable_value(cursor.getDouble(10));
            gstInvoiceDetail.setCess_amount(cursor.getDouble(11));

            gstInvoiceDetails.add(gstInvoiceDetail);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return gstInvoiceDetails;
    }

/**
 * Returns the most recent year flagged is_current, with its dates converted for display. If there
 * is no such row, or the query throws, an empty FinancialYear with unset dates is returned.
 */
public FinancialYear getCurrentFinancialYear(){
        FinancialYear financialYear = new FinancialYear();
        SQLiteDatabase db = this.getReadableDatabase();
        try{

            Cursor cursor = db.rawQuery("SELECT * FROM financial_year_tbl " +
                    " WHERE is_current = 1 " +
                    " ORDER BY year_id DESC " +
                    " LIMIT 1 ", null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    // Columns 2 and 3 are read as the stored start and end dates.
                    financialYear.setStartDate(FormatUtils.toDisplayDate(cursor.getString(2)));
                    financialYear.setEndDate(FormatUtils.toDisplayDate(cursor.getString(3)));
                }
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return financialYear;
    }

    /**
     * Runs on the caller's database and never closes it, so it can be used inside an open
     * transaction. Returns 0 when no ledger row matches.
     */
    public int getLedgerId(SQLiteDatabase db, String ledgerFor, String referenceObject,
                                  int referenceId, int companyId, int financialYearId){
        int ledgerId = 0;

        // The three numeric ids are written into the SQL as quoted literals. Only ledgerFor and
        // referenceObject are bound as parameters.
        Cursor cursor = db.rawQuery("SELECT ledger_id FROM ledger_tbl " +
                " WHERE ledger_for= ? AND reference_object = ? " +
                " AND  reference_id = '"+referenceId+"' AND company_id = '"+ companyId +"' "+
                " AND financial_year_id = '"+ financialYearId +"' LIMIT 1",
                new String[]{String.valueOf(ledgerFor), String.valueOf(referenceObject)});
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    ledgerId = cursor.getInt(0);
                }
            }
            finally {
                cursor.close();
            }
        }
        return ledgerId;
    }


    public boolean saveExpense(Expense expense, List<ExpenseItemDetails> expenseItemDetails){
        boolean isSaved =  false;

        Company company = getCompany(0);

        // Stays false unless both the company state and the expense state are real values (not
        // null, empty or "Select State"). An unknown state is therefore treated as intra-state,
        // taxed as SGST plus CGST.
        boolean isInterState = false;
        if(company.getCompany_state() != null && !company.getCompany_state().equals("") &&
                !company.getCompany_state().equals("Select State") && expense.getStates() != null &&
                !expense.getStates().equals("") && !expense.getStates().equals("Select State")){
            isInterState = !company.getCompany_state().equals(expense.getStates());
        }

        SQLiteDatabase db = this.getWritableDatabase();

        try{
            db.beginTransaction();
            // Uses the same rule as getCurrentFinancialYear: the highest year_id flagged
            // is_current. All rows written below carry this id.
            int financialYearId = queryInt(db, "SELECT * FROM financial_year_tbl " +
                    "WHERE is_current = 1 " +
                    "ORDER BY year_id DESC " +
                    "LIMIT 1");
            // Runs inside the transaction and before the duplicate-number check, so a rejected
            // duplicate also rolls back the party write.
            if(expense.getIsgst() == 1){
                expense.setParty_id(getOrCreateParty(db, expense.getParty_name(), company.getCompany_id()));
            }
            // Expense numbers only need to be unique within one company and one financial year.
            if(expenseNumberExists(db, expense.getExpense_no(), company.getCompany_id(), financialYearId)){
                Toast.makeText(context, "Expense Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("expense_no", expense.getExpense_no());
            contentValues.put("company_id", company.getCompany_id());
            // Dates are stored in ISO form so SQL date() comparisons and ordering work. They are
            // converted back with toDisplayDate when read.
            contentValues.put("expense_date", FormatUtils.toIsoDate(expense.getExpense_date()));
            contentValues.put("isgst", expense.getIsgst());
            contentValues.put("expense_category_id", expense.getExpense_category_id());
            if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                contentValues.put("party_id", expense.getParty_id());
            }else{
                contentValues.putNull("party_id");
            }
            contentValues.put("states",expense.getStates());
            contentValues.put("expense_notes",expense.getExpense_notes());
            contentValues.put("expense_payment_mode",expense.getExpense_payment_mode());
            contentValues.put("expense_payment_ref_no",expense.getExpense_payment_ref_no());
            contentValues.put("taxable_amount",expense.getTaxable_amount());
            // Only one tax side is kept. Inter-state stores IGST with SGST and CGST set to 0, and
            // intra-state does the reverse. The expense's own tax fields are left unchanged.
            contentValues.put("sgst_tax_amount",(isInterState)?0 : expense.getSgst_tax_amount());
            contentValues.put("cgst_tax_amount",(isInterState)?0 : expense.getCgst_tax_amount());
            contentValues.put("igst_tax_amount",(isInterState)? expense.getIgst_tax_amount() : 0 );
            contentValues.put("discount_amount",expense.getDiscount_amount());
            contentValues.put("round_off",expense.getRound_off());
            contentValues.put("total_amount",expense.getTotal_amount());
            contentValues.put("paid_amount",expense.getPaid_amount());
            contentValues.put("financial_year_id", financialYearId);

            long expense_id = db.insert ("expense_tbl", null, contentValues);
            if (expense_id != -1){
                for(ExpenseItemDetails expenseItemDetail : expenseItemDetails){
                    ContentValues itemContentValues = new ContentValues();

                    itemContentValues.put("expense_id", expense_id);
                    itemContentValues.put("expense_no", expense.getExpense_no());
                    itemContentValues.put("item_id", expenseItemDetail.getItem_id());
                    itemContentValues.put("rate", expenseItemDetail.getRate());
                    itemContentValues.put("price_inclusive_tax", expenseItemDetail.getPrice_inclusive_tax());
                    itemContentValues.put("qty", expenseItemDetail.getQty());
                    itemContentValues.put("gst_id", expenseItemDetail.getGst_id());
                    itemContentValues.put("gst_per", expenseItemDetail.getGst_per());
                    itemContentValues.put("igst_per", (isInterState) ? expenseItemDetail.getIgst_per() : null);
                    itemContentValues.put("igst", (isInterState) ? expenseItemDetail.getIgst() : null);
                    itemContentValues.put("cgst_per", (isInterState) ? null : expenseItemDetail.getCgst_per());
                    itemContentValues.put("cgst", (isInterState) ? null : expenseItemDetail.getCgst());
                    itemContentValues.put("sgst_per", (isInterState) ? null : expenseItemDetail.getSgst_per());
                    itemContentValues.put("sgst", (isInterState) ? null : expenseItemDetail.getSgst());
                    itemContentValues.put("gst_eligibility", expenseItemDetail.getGst_eligibility());
                    itemContentValues.put("discount_per", expenseItemDetail.getDiscount_per());
                    itemContentValues.put("discount_amount", expenseItemDetail.getDiscount_amount());
                    itemContentValues.put("taxable_amount", expenseItemDetail.getTaxable_amount());
                    itemContentValues.put("gst_amount", expenseItemDetail.getGst_amount());
                    itemContentValues.put("total_amount", expenseItemDetail.getTotal_amount());
                    itemContentValues.put("financial_year_id", financialYearId);

                    // Any failed item insert aborts the whole save through the rollback described
                    // above.
                    long expense_detail_id = db.insert ("expense_details_tbl", null, itemContentValues);
                    if (expense_detail_id == -1){
                        return false;
                    }
                }
                // Party ledger entry, only for GST expenses with a party
                if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                    ContentValues ledgerContentValues = new ContentValues();
                    ledgerContentValues.put("company_id", company.getCompany_id());
                    ledgerContentValues.put("entry_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    ledgerContentValues.put("transaction_desc", "Expense");
                    ledgerContentValues.put("ledger_for", "PARTY");
                    ledgerContentValues.put("reference_object", "EXPENSE");
                    ledgerContentValues.put("reference_id", expense_id);
                    ledgerContentValues.put("reference_number", expense.getExpense_no());
                    if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                        ledgerContentValues.put("party_id", expense.getParty_id());
                    }else{
                        ledgerContentValues.putNull("party_id");
                    }
                    ledgerContentValues.put("amount_type","DR");
                    ledgerContentValues.put("total_amount", expense.getTotal_amount());
                    ledgerContentValues.put("paid_amount", expense.getPaid_amount());
                    // The outstanding amount is total minus paid. For example, total 1180 and paid
                    // 1000 give a balance of 180. A paid amount above the total gives a negative
                    // balance.
                    ledgerContentValues.put("balance", expense.getTotal_amount() - expense.getPaid_amount());
                    ledgerContentValues.put("financial_year_id", financialYearId);

                    long ledger_id = db.insert ("ledger_tbl", null, ledgerContentValues);
                    if (ledger_id == -1){
                        return false;
                    }
                }
                // Payment mode 2 is a cheque; any other mode is a bank/cash account id
                if(expense.getExpense_payment_mode() == 2){
                    ContentValues chequeContentValues = new ContentValues();
                    chequeContentValues.put("company_id", company.getCompany_id());
                    chequeContentValues.put("reference_object", "EXPENSE");
                    chequeContentValues.put("reference_id", expense_id);
                    if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                        chequeContentValues.put("party_id", expense.getParty_id());
                    }else{
                        chequeContentValues.putNull("party_id");
                    }
                    chequeContentValues.put("received_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    // New cheque rows start as "OPEN" and record the paid amount, not the total.
                    chequeContentValues.put("status", "OPEN");
                    chequeContentValues.put("cheque_no", expense.getExpense_payment_ref_no());
                    chequeContentValues.put("amount", expense.getPaid_amount());
                    chequeContentValues.put("financial_year_id", financialYearId);

                    long cheque_id = db.insert ("cheque_tbl", null, chequeContentValues);
                    if (cheque_id == -1){
                        return false;
                    }
                }else{
                    ContentValues paymentContentValues = new ContentValues();
                    paymentContentValues.put("company_id", company.getCompany_id());
                    paymentContentValues.put("reference_object", "EXPENSE");
                    paymentContentValues.put("reference_id", expense_id);
                    if(expense.getIsgst() == 1 && expense.getParty_id() > 0){
                        paymentContentValues.put("party_id", expense.getParty_id());
                    }else{
                        paymentContentValues.putNull("party_id");
                    }
                    // Here the payment mode value itself is stored as the bank/cash account id.
                    paymentContentValues.put("bank_cash_id", expense.getExpense_payment_mode());
                    paymentContentValues.put("transaction_desc", "Expense");
                    paymentContentValues.put("transaction_date", FormatUtils.toIsoDate(expense.getExpense_date()));
                    paymentContentValues.put("amount_type", "DR");
                    paymentContentValues.put("total_amount", expense.getTotal_amount());
                    paymentContentValues.put("paid_amount", expense.getPaid_amount());
                    paymentContentValues.put("balance", expense.getTotal_amount() - expense.getPaid_amount());
                    paymentContentValues.put("financial_year_id", financialYearId);
                    long payment_id = db.insert ("transaction_movement", null, paymentContentValues);
                    if (payment_id == -1){
                        return false;
                    }
                }

                // Reached only when every insert succeeded. Only then is the transaction
                // committed.
                db.setTransactionSuccessful();

                isSaved = true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            isSaved = true;
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return isSaved;
    }

}
