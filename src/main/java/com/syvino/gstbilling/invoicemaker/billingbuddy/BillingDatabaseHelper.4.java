package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseCategoryModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItemList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingDatabaseHelper extends SQLiteOpenHelper {

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    private Context context;
    public static final String deliveryChallanMasterTable = "delivery_challan_master_tbl";

    /**
     * Loads one expense with its party, category and item lines. The query is expected to return a
     * row for the given id.
     */
    public Expense getExpense(int expense_id) {
        Expense expense = new Expense();
        ArrayList<ExpenseItemList> expenseItemLists = new ArrayList<>();
        String expense_query = "select ex.*, p.*, ec.* from expense_tbl ex "
                + " LEFT JOIN party_tbl p ON ex.party_id = p.party_id "
                + " LEFT JOIN expense_category_tbl ec ON ex.expense_category_id = ec.expense_category_id "
                + " WHERE ex.expense_id = " + expense_id;

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(expense_query, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        // Columns are read by position, so they follow the table's column order, not its names.
        expense.setExpense_id(cursor.getInt(0));
        expense.setExpense_no(cursor.getString(1));
        expense.setCompany_id(cursor.getInt(2));
        expense.setExpense_date(FormatUtils.toDisplayDate(cursor.getString(3)));
        expense.setIsgst(cursor.getInt(4));
        expense.setExpense_category_id(cursor.getInt(5));
        expense.setParty_id(cursor.getInt(6));
        expense.setStates(cursor.getString(7));
        expense.setExpense_notes(cursor.getString(8));
        expense.setExpense_payment_mode(cursor.getInt(9));
        expense.setExpense_payment_ref_no(cursor.getString(10));
        expense.setTaxable_amount(cursor.getDouble(11));
        expense.setSgst_tax_amount(cursor.getDouble(12));
        expense.setCgst_tax_amount(cursor.getDouble(13));
        expense.setIgst_tax_amount(cursor.getDouble(14));
        expense.setDiscount_amount(cursor.getDouble(15));
        expense.setRound_off(cursor.getDouble(16));
        expense.setTotal_amount(cursor.getDouble(17));
        expense.setPaid_amount(cursor.getDouble(18));

        Party party = new Party();
        // These indices assume expense_tbl fills columns 0-19 of "ex.*, p.*, ec.*", party_tbl
        // fills 20-39 and the category columns start at 40. Adding or removing a column in either
        // table shifts every index below.
        party.setParty_id(cursor.getInt(20));
        party.setParty_name(cursor.getString(23));
        party.setParty_phone(cursor.getString(24));
        party.setParty_gst_number(cursor.getString(26));
        party.setParty_address(cursor.getString(27));
        expense.setParty(party);

        ExpenseCategoryModel category = new ExpenseCategoryModel();
        category.setCategory_id(cursor.getInt(40));
        category.setCategory_name(cursor.getString(41));
        category.setExpense_type(cursor.getInt(42));
        expense.setCategory(category);
        cursor.close();

        String details_query = "SELECT sdm.*, et.item_name, et.has_code"
                + " FROM expense_details_tbl sdm "
                + " LEFT JOIN expense_item_tbl et ON sdm.item_id = et.expense_item_id "
                + " WHERE sdm.expense_id = " + expense_id;

        Cursor details_cursor = sqLiteDatabase.rawQuery(details_query, null);
        details_cursor.moveToFirst();
        // With no detail rows, moveToFirst leaves the cursor after the last row and the expense
        // gets an empty item list.
        while (!details_cursor.isAfterLast()) {
            ExpenseItemList expenseItemList = new ExpenseItemList();
            expenseItemList.setExpense_item_detail_id(details_cursor.getInt(0));
            expenseItemList.setItem_id(details_cursor.getInt(3));
            // sdm.* fills columns 0-21, so the two joined item columns land at 22 and 23. A schema
            // change to expense_details_tbl moves them.
            expenseItemList.setItem_name(details_cursor.getString(22));
            expenseItemList.setHsn_code(details_cursor.getString(23));
            expenseItemList.setQty(details_cursor.getDouble(6));
            expenseItemList.setRate(details_cursor.getDouble(4));
            expenseItemList.setIncluding_gst(details_cursor.getInt(5) == 1);
            if (details_cursor.getInt(5) == 1
                    && details_cursor.getDouble(8) > 0) {
                // When the rate includes GST, the tax is backed out to get the pre-tax price, so a
                // rate of 118 at 18% gives 118 / 1.18 = 100. A GST percent of 0 or less keeps the
                // rate as the base price.
                expenseItemList.setBase_price(
                        details_cursor.getDouble(4)
                                / ((details_cursor.getDouble(8) / 100.00) + 1));
            } else {
                expenseItemList.setBase_price(details_cursor.getDouble(4));
            }
            expenseItemList.setTaxable_amount(details_cursor.getDouble(18));
            expenseItemList.setDiscount_per(details_cursor.getDouble(16));
            expenseItemList.setDiscount_amount(details_cursor.getDouble(17));
            expenseItemList.setGst_id(details_cursor.getInt(7));
            expenseItemList.setGst_per(details_cursor.getDouble(8));
            expenseItemList.setGst_amount(details_cursor.getDouble(19));
            expenseItemList.setGst_eligibility(details_cursor.getInt(15));
            expenseItemList.setTotal_amount(details_cursor.getDouble(20));
            expenseItemLists.add(expenseItemList);
            details_cursor.moveToNext();
        }

        expense.setExpensesDetails(expenseItemLists);
        details_cursor.close();
        // Both cursors share this handle, so it is closed only after the details have been read.
        sqLiteDatabase.close();
        return expense;
    }

    /**
     * Returns the first column of the first row, or 0 when the query returns no rows. The database
     * is closed afterwards.
     */
    public int getIntFromQuery(String query) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        int value = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        sqLiteDatabase.close();
        return value;
    }

    /**
     * Saves a purchase order header, its line items, a party ledger entry and either a cheque or a
     * cash/bank movement as one transaction. Returns false on a duplicate order number or a failed
     * insert.
     */
    public boolean savePurchaseOrder(SaleBill bill, List<SaleProductDetails> sale_details) {
        Company company = getCompany(0);
        // IGST applies when both states are known and differ
        boolean isigst = false;
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State") && bill.getState() != null && !bill.getState().equals("") && !bill.getState().equals("Select State")) {
            isigst = !company.getCompany_state().equals(bill.getState());
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // The newest current financial year tags every row written below.
            int financialYear = queryInt(db,
                    "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // The party is resolved inside the transaction and before the duplicate check. A party
            // created here is rolled back when the order number already exists.
            bill.setParty_id(getOrCreateParty(db, bill.getParty_name(), company.getCompany_id()));

            // Order numbers must be unique per company within the current financial year.
            if (purchaseOrderExists(db, bill.getInvoice_no(), company.getCompany_id(), financialYear)) {
                Toast.makeText(context, "Purchase Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("order_no", bill.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", bill.getParty_id());
            values.put("order_date",
                    FormatUtils.toIsoDate(bill.getInvoice_date()));
            values.put("due_date",
                    FormatUtils.toIsoDate(bill.getDue_date()));
            values.put("purchase_order_notes", bill.getInvoice_notes());
            values.put("taxable_amount", bill.getTaxable_amount());
            // Only one tax scheme is stored on the header: SGST and CGST for an in-state order, or
            // IGST alone for an inter-state one. The other side is forced to 0.
            values.put("sgst_tax_amount", isigst ? 0.0 : bill.getSgst_tax_amount());
            values.put("cgst_tax_amount", isigst ? 0.0 : bill.getCgst_tax_amount());
            values.put("igst_tax_amount", isigst ? bill.getIgst_tax_amount() : 0.0);
            values.put("discount_amount", bill.getDiscount_amount());
            values.put("round_off", bill.getRound_off());
            values.put("total_amount", bill.getTotal_amount());
            values.put("paid_amount", bill.getPaid_amount());
            values.put("states", bill.getState());
            values.put("payment_mode", bill.getPayment_mode());
            values.put("payment_ref_no", bill.getPayment_ref_no());
            values.put("financial_year_id", financialYear);
            long invoiceId = db.insert("purchase_order_master_tbl", null, values);

            // Returning without setTransactionSuccessful makes endTransaction roll back every row
            // inserted so far, so a failed insert never leaves a partial order.
            if (invoiceId == -1) {
                return false;
            }

            for (SaleProductDetails s : sale_details) {
                ContentValues values2 = new ContentValues();
                values2.put("purchase_order_id", invoiceId);
                values2.put("purchase_order_no", bill.getInvoice_no());
                values2.put("product_id", s.getProduct_id());
                values2.put("product_description", s.getProduct_description());
                values2.put("product_serial_no", s.getProduct_serial_no());
                values2.put("hsn_code", s.getHsn_code());
                values2.put("measurement_id", s.getMeasurement_id());
                values2.put("measurement", s.getMeasurement());
                values2.put("rate", s.getSale_rate());
                values2.put("price_inclusive_tax", s.getPrice_inclusive_tax());
                values2.put("qty", s.getQty());
                values2.put("gst_id", s.getGst_id());
                // On the line items the tax fields that do not apply are stored as NULL rather
                // than 0.
                values2.put("igst_per", isigst ? s.getIgst_per() : null);
                values2.put("igst", isigst ? s.getIgst() : null);
                values2.put("cgst_per", isigst ? null : s.getCgst_per());
                values2.put("cgst", isigst ? null : s.getCgst());
                values2.put("sgst_per", isigst ? null : s.getSgst_per());
                values2.put("sgst", isigst ? null : s.getSgst());
                values2.put("discount_per", s.getDiscount_per());
                values2.put("discount_per_unit", s.getDiscount_per_unit());
                values2.put("discount_amount", s.getDiscount_amount());
                values2.put("cess_per", s.getCess_per());
                values2.put("cess_amount", s.getCess_amount());
                values2.put("total_amount", s.getTotal_amount());
                values2.put("taxable_amount", s.getTaxable_amount());
                values2.put("gst_per", s.getGst_per());
                values2.put("gst_amount", s.getGst_amount());
                values2.put("financial_year_id", financialYear);
                if (db.insert("purchase_order_details_tbl", null, values2) == -1) {
                    return false;
                }
            }

            ContentValues values3 = new ContentValues();
            values3.put("company_id", company.getCompany_id());
            values3.put("entry_date",
                    FormatUtils.toIsoDate(bill.getInvoice_date()));
            values3.put("transaction_desc", "Purchase Order");
            values3.put("ledger_for", "PARTY");
            values3.put("reference_object", "PURCHASEORDER");
            values3.put("reference_id", invoiceId);
            values3.put("reference_number", bill.getInvoice_no());
            values3.put("party_id", bill.getParty_id());
            values3.put("amount_type", "CR");
            values3.put("total_amount", bill.getTotal_amount());
            values3.put("paid_amount", bill.getPaid_amount());
            // The outstanding balance is total minus paid, so a total of 1000 with 400 paid leaves
            // 600.
            values3.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
            values3.put("financial_year_id", financialYear);
            if (db.insert("ledger_tbl", null, values3) == -1) {
                return false;
            }

            // Payment mode 2 records an OPEN cheque for the paid amount. Any other mode value is
            // stored directly as bank_cash_id in transaction_movement.
            if (bill.getPayment_mode() == 2) {
                ContentValues values4 = new ContentValues();
                values4.put("company_id", company.getCompany_id());
                values4.put("reference_object", "PURCHASEORDER");
                values4.put("reference_id", invoiceId);
                values4.put("party_id", bill.getParty_id());
                values4.put("received_date",
                        FormatUtils.toIsoDate(bill.getInvoice_date()));
                values4.put("status", "OPEN");
                values4.put("cheque_no", bill.getPayment_ref_no());
                values4.put("amount", bill.getPaid_amount());
                values4.put("financial_year_id", financialYear);
                if (db.insert("cheque_tbl", null, values4) == -1) {
                    return false;
                }
            } else {
                ContentValues values5 = new ContentValues();
                values5.put("company_id", company.getCompany_id());
                values5.put("reference_object", "PURCHASEORDER");
                values5.put("reference_id", invoiceId);
                values5.put("party_id", bill.getParty_id());
                values5.put("bank_cash_id", bill.getPayment_mode());
                values5.put("transaction_desc", "Purchase Order");
                values5.put("transaction_date",
                        FormatUtils.toIsoDate(bill.getInvoice_date()));
                values5.put("amount_type", "DR");
                values5.put("total_amount", bill.getTotal_amount());
                values5.put("paid_amount", bill.getPaid_amount());
                values5.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
                values5.put("financial_year_id", financialYear);
                if (db.insert("transaction_movement", null, values5) == -1) {
                    return false;
                }
            }
            // This is the only commit point. The finally block always ends the transaction and
            // closes the database.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            boolean status = true;
            return status;
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
