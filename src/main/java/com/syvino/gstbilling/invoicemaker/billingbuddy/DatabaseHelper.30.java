package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper  extends SQLiteOpenHelper {


    public static final String COMPANY_TABLE = "company_tbl";

    public static final String SALES_ORDER_DETAILS_TABLE = "sales_order_details_tbl";

    public static final String PRODUCT_TABLE = "product_tbl";


    private android.content.Context context;


    /**
     * Rewrites a saved purchase bill as one SQLite transaction. It removes the stock and detail
     * rows of the original items, updates the master row, writes each line and its stock entry,
     * then writes the party ledger row and either the cheque row or the cash movement row. The
     * SaleBill fields carry the purchase values: sale_id is the purchase_id and return_invoice_no
     * is the invoice number.
     */
    public boolean updatePurchaseBill(SaleBill s , List<SaleProductDetails> productDetails,
                                      List<SalesBillItem> originalSalesBillItemList) {
        ContentValues values;
        boolean success = true;
        Company company = getCompany(0);
        int effective_financial_year_id;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // Of the years flagged current, the one with the highest year_id is used. Every row
            // written below is stamped with it.
            effective_financial_year_id = queryInt(db,
                    "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // Later rows read s.getParty_id(), so the resolved id is stored back on the bill
            // before anything uses it.
            int partyId = getOrCreateParty(db , s.getParty_name(), company.getCompany_id());
            s.setParty_id(partyId);
            Party party = loadParty(db , partyId);
            boolean isIGST = false;
            // IGST applies only when both the party's state and the bill's state are real values
            // (not null, empty or "Select State") and they differ. If either is missing, the bill
            // is treated as intra-state and uses CGST plus SGST.
            if((party.getParty_state() != null && !party.getParty_state().equals("") && !party.getParty_state().equals("Select State")) &&
                    ( s.getState() != null && !s.getState().equals("") && !s.getState().equals("Select State")))
                isIGST = !party.getParty_state().equals(s.getState());
            // The duplicate check runs only when the invoice number was edited. An unchanged
            // number would find this bill's own row.
            if(!s.getOld_return_invoice_no().equals(s.getReturn_invoice_no()) &&
                    invoiceNumberExists(db, s.getReturn_invoice_no() , company.getCompany_id(),
                            effective_financial_year_id,  s.getParty_id())){
                // Nothing has been written yet. The finally block still ends the transaction and
                // closes the database.
                Toast.makeText(context, "Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }else {
                // Each original item's PURCHASE stock rows and its purchase detail row are deleted
                // before the new lines are written.
                if (originalSalesBillItemList.size() > 0) {
                    for (SalesBillItem sale : originalSalesBillItemList) {
                        success = db.delete("stock_transaction",
                                " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction "
                                        + " WHERE reference_object = 'PURCHASE' AND reference_id = "
                                        + s.getSale_id()
                                        + "  AND product_id = "
                                        + sale.getProduct_id()
                                        + " )", null) != -1;


                        // Returning before setTransactionSuccessful makes endTransaction in
                        // finally roll back every write made so far in this call.
                        if (!success) {
                            return false;
                        } else {
                            success = db.delete("purchase_details_tbl", " purchase_detail_id =  ? ", new String[]{String.valueOf(sale.getSale_detail_id())}) != -1;
                            if (!success)
                                return false;
                        }
                    }
                }


                values = new ContentValues();
                values.put("invoice_no", s.getReturn_invoice_no());
                values.put("company_id", company.getCompany_id());
                values.put("party_id", s.getParty_id());
                values.put("invoice_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                values.put("invoice_notes", s.getInvoice_notes());
                values.put("taxable_amount", s.getTaxable_amount());
                // Only one tax regime is stored. For example, a bill with IGST 180 stores sgst 0,
                // cgst 0 and igst 180. An intra-state bill stores its CGST and SGST and sets IGST
                // to 0.
                values.put("sgst_tax_amount", isIGST ? 0 : s.getSgst_tax_amount());
                values.put("cgst_tax_amount", isIGST ? 0 : s.getCgst_tax_amount());
                values.put("igst_tax_amount", isIGST ? s.getIgst_tax_amount() : 0);
                values.put("discount_amount", s.getDiscount_amount());
                values.put("round_off", s.getRound_off());
                values.put("total_amount", s.getTotal_amount());
                values.put("paid_amount", s.getPaid_amount());
                values.put("states", s.getState());
                values.put("payment_mode", s.getPayment_mode());
                values.put("payment_ref_no", s.getPayment_ref_no());
                values.put("financial_year_id", effective_financial_year_id);

                success = db.update("purchase_master_tbl", values, "purchase_id=?", new String[]{String.valueOf(s.getSale_id())}) != -1;
                if (!success)
                    return false;

                for (SaleProductDetails ssp : productDetails) {
                    values = new ContentValues();

                    values.put("purchase_id", s.getSale_id());
                    values.put("purchase_invoice_no", s.getReturn_invoice_no());
                    values.put("product_id", ssp.getProduct_id());
                    values.put("product_description", ssp.getProduct_description());
                    values.put("product_serial_no", ssp.getProduct_serial_no());
                    values.put("hsn_code", ssp.getHsn_code());
                    values.put("measurement_id", ssp.getMeasurement_id());
                    values.put("measurement", ssp.getMeasurement());
                    values.put("rate", ssp.getSale_rate());
                    values.put("price_inclusive_tax", ssp.getPrice_inclusive_tax());
                    values.put("qty", ssp.getQty());
                    values.put("gst_id", ssp.getGst_id());
                    // At line level the unused regime's rate and amount columns are stored as null
                    // rather than 0.
                    values.put("igst_per", isIGST ? ssp.getIgst_per() : null);
                    values.put("igst", isIGST ? ssp.getIgst() : null);
                    values.put("cgst_per", isIGST ? null : ssp.getCgst_per());
                    values.put("cgst", isIGST ? null : ssp.getCgst());
                    values.put("sgst_per", isIGST ? null : ssp.getSgst_per());
                    values.put("sgst", isIGST ? null : ssp.getSgst());
                    values.put("discount_per", ssp.getDiscount_per());
                    values.put("discount_per_unit", ssp.getDiscount_per_unit());
                    values.put("discount_amount", ssp.getDiscount_amount());
                    values.put("cess_per", ssp.getCess_per());
                    values.put("cess_amount", ssp.getCess_amount());
                    values.put("total_amount", ssp.getTotal_amount());
                    values.put("taxable_amount", ssp.getTaxable_amount());
                    values.put("gst_per", ssp.getGst_per());
                    values.put("gst_amount", ssp.getGst_amount());
                    values.put("gst_eligibility", ssp.getGst_eligible());
                    values.put("financial_year_id", effective_financial_year_id);

                    // A detail id above zero takes the update path. Zero or below inserts a new
                    // detail row.
                    if (ssp.getSale_detail_id() > 0) {
                        success = db.update("purchase_details_tbl", values, "purchase_detail_id=?", new String[]{String.valueOf(ssp.getSale_detail_id())}) != -1;
                    } else {
                        success = db.insert("purchase_details_tbl", null, values) != -1;
                    }

                    if (!success)
                        return false;

                    // Each line gets one CR stock entry that credits its quantity to both
                    // display_qty and actual_qty, priced at the line rate.
                    values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "PURCHASE");
                    values.put("reference_id", s.getSale_id()); //ref id  - purchase
                    values.put("product_id", ssp.getProduct_id());
                    values.put("transaction_desc", "Purchase");
                    values.put("transaction_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                    values.put("display_qty", ssp.getQty());
                    values.put("actual_qty", ssp.getQty());
                    values.put("amount_type", "CR");
                    values.put("price_unit", ssp.getSale_rate());
                    values.put("financial_year_id", effective_financial_year_id);

                    if (ssp.getSale_detail_id() > 0) {
                        // The stock row is matched by purchase id and product id, so each product
                        // is expected to appear only once per purchase.
                        success = db.update("stock_transaction", values, " stock_transaction_id= (SELECT "
                                        + "stock_transaction_id FROM stock_transaction WHERE " +
                                        "reference_object = 'PURCHASE'" +
                                        " AND reference_id = " + s.getSale_id() +
                                        " AND product_id = " + ssp.getProduct_id() + " )"
                                , null) != -1;
                    } else {
                        // On insert the stock_transaction_id is supplied here from
                        // getNextStockTransactionId rather than left to the insert.
                        values.put("stock_transaction_id", getNextStockTransactionId(db));
                        success = db.insert("stock_transaction", null, values) != -1;
                    }

                    if (!success)
                        return false;
                }


                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("ledger_for", "PARTY");
                values.put("reference_object", "PURCHASE");
                values.put("reference_id", s.getSale_id());//ref id  - purchase table
                values.put("entry_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                values.put("transaction_desc", "Purchase");
                values.put("reference_number", s.getReturn_invoice_no());
                values.put("party_id", s.getParty_id());
                values.put("amount_type", "DR");
                values.put("total_amount", s.getTotal_amount());
                values.put("paid_amount", s.getPaid_amount());
                // Balance is what remains unpaid. For example, a total of 1000 with 400 paid gives
                // 600.
                values.put("balance", s.getTotal_amount() - s.getPaid_amount());
                values.put("financial_year_id", effective_financial_year_id);
                // There is one party ledger row per purchase, company and financial year. It is
                // updated when found and inserted otherwise.
                int ledger_id = getLedgerId(db, "PARTY", "PURCHASE", s.getSale_id(), company.getCompany_id(), effective_financial_year_id);

                if (ledger_id > 0) {
                    success = db.update("ledger_tbl", values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)}) != -1;
                } else {
                    success = db.insert("ledger_tbl", null, values) != -1;
                }

                if (!success)
                    return false;

                // Both ids are looked up before branching because each payment branch needs both
                // of them.
                int transaction_id = getTransactionId(db, "PURCHASE", s.getSale_id());
                int cheque_id = findChequeId(db, "PURCHASE", s.getSale_id());

                // Mode 2 is the cheque path. Any other mode is stored directly as bank_cash_id in
                // the movement row.
                if (s.getPayment_mode() == 2) { // if payment made with cheque


                    // A cheque payment keeps an existing movement row but clears its bank_cash_id.
                    // If no movement row exists, none is inserted here.
                    if (transaction_id > 0) { //update existing row, clearing its bank/cash id
                        values = new ContentValues();
                        values.putNull("bank_cash_id");
                        values.put("company_id", company.getCompany_id());
                        values.put("reference_object", "PURCHASE");
                        values.put("reference_id", s.getSale_id()); //ref id  - purchase
                        values.put("party_id", s.getParty_id());
                        values.put("transaction_desc", "Purchase");
                        values.put("transaction_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                        values.put("amount_type", "DR");
                        values.put("total_amount", s.getTotal_amount());
                        values.put("paid_amount", s.getPaid_amount());
                        values.put("balance", s.getTotal_amount() - s.getPaid_amount());
                        values.put("financial_year_id", effective_financial_year_id);

                        success = db.update("transaction_movement", values, "transaction_id=?", new String[]{String.valueOf(transaction_id)}) != -1;

                        if (!success)
                            return false;
                    }

                    values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "PURCHASE");
                    values.put("reference_id", s.getSale_id()); //ref id  - purchase
                    values.put("party_id", s.getParty_id());
                    values.put("received_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                    values.put("status", "OPEN");
                    values.put("cheque_no", s.getPayment_ref_no());
                    // The cheque amount is the paid amount, not the bill total.
                    values.put("amount", s.getPaid_amount());
                    values.put("financial_year_id", effective_financial_year_id);

                    if (cheque_id > 0) {
                        success = db.update("cheque_tbl", values, "cheque_id=?", new String[]{String.valueOf(cheque_id)}) != -1;
                    } else {
                        success = db.insert("cheque_tbl", null, values) != -1;
                    }

                    if (!success)
                        return false;


                } else { //payment made with cash for e.g.

                    // Switching away from cheque deletes the cheque row so the bill has no stale
                    // cheque.
                    if (cheque_id > 0) { //then remove the existing row
                        success = db.delete("cheque_tbl", " cheque_id = ? "
                                , new String[]{String.valueOf(cheque_id)}) != -1;

                        if (!success)
                            return false;
                    }

                    values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "PURCHASE");
                    values.put("reference_id", s.getSale_id()); //ref id  - purchase
                    values.put("party_id", s.getParty_id());
                    values.put("bank_cash_id", s.getPayment_mode());
                    values.put("transaction_desc", "Purchase");
                    values.put("transaction_date", FormatUtils.toIsoDate(s.getInvoice_date()));
                    values.put("amount_type", "DR");
                    values.put("total_amount", s.getTotal_amount());
                    values.put("paid_amount", s.getPaid_amount());
                    values.put("balance", s.getTotal_amount() - s.getPaid_amount());
                    values.put("financial_year_id", effective_financial_year_id);

                    if (transaction_id > 0) {
                        success = db.update("transaction_movement", values, " transaction_id = ?", new String[]{String.valueOf(transaction_id)}) != -1;
                    } else {
                        success = db.insert("transaction_movement", null, values) != -1;
                    }

                    if (!success)
                        return false;


                }


                // This is the only place the transaction is marked successful. Every other exit
                // rolls back.
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Aggregates sales for the default company between two dates, both inclusive. COUNT without
     * GROUP BY always yields exactly one row, even when no invoice matches.
     */
    public java.util.List<EachTransaction> getSalesSummary(String fromDate, String toDate) {
        List<EachTransaction> allItems = new ArrayList<>();
        android.database.sqlite.SQLiteDatabase db = this.getReadableDatabase();
        try {

            // date() on both sides compares by calendar day, so a time part stored in invoice_date
            // does not exclude the last day.
            String sql = "SELECT COUNT(*) AS rCount, SUM(total_amount) as tAmount, SUM(paid_amount) as pAmount,  SUM(total_amount) - SUM(paid_amount)  AS tBalance," +
                    "'CR' AS amount_type " +
                    "  FROM sales_master_tbl " +
                    " WHERE date(invoice_date) >= date(?)  "
                    + "  AND date(invoice_date) <= date(?)   "
                    + "  AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)  ";


            Cursor cursor = db.rawQuery(sql, new String[]{
                    String.valueOf(FormatUtils.toIsoDate(fromDate)),
                    String.valueOf(FormatUtils.toIsoDate(toDate))});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    EachTransaction p = new EachTransaction();
                    // The transaction_id field holds the invoice count, not an id.
                    p.setTransaction_id(cursor.getInt(0));
                    p.setTotal(cursor.getDouble(1));
                    p.setPaid(cursor.getDouble(2));

                    p.setBalance(cursor.getDouble(3));

                    // amount_type is always the literal 'CR' for this summary.
                    p.setTransaction_type(cursor.getString(4));

                    allItems.add(p);
                    cursor.moveToNext();
                }

                cursor.close();
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return allItems;
    }




    /**
     * Returns up to 20 expenses, newest id first, for the current financial year and the default
     * company. An id of 0 returns the first page. Any other id returns the next page of ids below
     * it.
     */
    public List<Expense> getExpenses(int expense_id){

        List<Expense> allItems = new ArrayList<>();
        String sql;
        Cursor cursor = null;
        android.database.sqlite.SQLiteDatabase db = this.getReadableDatabase();
        try {
            sql =  "select e.*, p.party_name from expense_tbl e "
                    + " LEFT JOIN party_tbl p ON e.party_id = p.party_id "
                    + " WHERE ";

            // Paging uses the last id shown instead of an offset, so rows added meanwhile do not
            // shift pages.
            if(expense_id != 0 ){// only expenses older than the given one
                sql += "e.expense_id < " + expense_id;
                sql += "  AND e.financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 ) ";
            }else{
                sql += "e.financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1 ) ";
            }

            sql +=   " AND e.company_id = " + "(SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)";

            sql += " ORDER BY e.expense_id DESC" + " LIMIT 20 ";

            cursor = db.rawQuery(sql,null);

            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    Expense e = new Expense();
                    // The column indexes follow expense_tbl's column order because of e.*.
                    // party_name at index 20 requires e.* to expand to exactly 20 columns. A
                    // column added to or removed from expense_tbl moves it.
                    e.setExpense_id(cursor.getInt(0));
                    e.setExpense_no(cursor.getString(1));

                    e.setIsgst(cursor.getInt(4));
                    e.setParty_name(cursor.getString(20));

                    e.setExpense_date(FormatUtils.toDisplayDate(cursor.getString(3)));
                    e.setTotal_amount(cursor.getDouble(17));
                    e.setPaid_amount(cursor.getDouble(18));
                    e.setExpense_notes(cursor.getString(8));
                    allItems.add(e);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released even when reading throws.
            if (cursor != null) cursor.close();
            db.close();
        }
        return allItems;
    }


}
